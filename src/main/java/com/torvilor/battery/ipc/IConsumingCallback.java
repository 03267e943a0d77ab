/*
 * Defines the binder callback that carries one consumption load. onDataReceived delivers one
 * marshalled BatterySipper per call, and onCompleted marks the end of the load. Stub is the
 * receiving side: it unpacks incoming transactions, rebuilds and collects the entries, then hands
 * the batch to onNewBatterySippers. ConsumingCallbackProxy is the sending side, and the descriptor
 * and both transaction codes here must match what it writes.
 */
package com.torvilor.battery.ipc;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback through which the consumption service delivers its results.
 */
public interface IConsumingCallback extends IInterface {
    /**
     * asEmpty is true when the load produced no entries to send.
     */
    public void onCompleted(boolean asEmpty) throws RemoteException;

    /**
     * data is the marshalled bytes of a parcel written by BatterySipper.writeToParcel.
     */
    public void onDataReceived(byte[] data) throws RemoteException;

    /**
     * Receiving side. It rebuilds each BatterySipper from its parcel and, at onCompleted, hands the
     * collected list to onNewBatterySippers once, on the main thread.
     */
    public static abstract class Stub extends Binder implements IConsumingCallback {
        static final String DESCRIPTOR = "com.torvilor.battery.ipc.IConsumingCallback";
        static final int TRANSACTION_DATA = 1;
        static final int TRANSACTION_COMPLETED = 2;

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Collects entries until onCompleted swaps in a new list. Every access holds the Stub's
         * own lock, because binder calls may arrive on different threads.
         */
        private List<BatterySipper> pending = new ArrayList<BatterySipper>();

        public Stub() {
            // attachInterface lets queryLocalInterface return this stub in its own process, so
            // asInterface skips the proxy there.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub itself, or a proxy when the binder lives in another process.
         */
        public static IConsumingCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConsumingCallback) {
                return (IConsumingCallback) local;
            }
            return new ConsumingCallbackProxy(binder);
        }

        /**
         * The complete list of one load, largest first.
         */
        public abstract void onNewBatterySippers(List sippers) throws RemoteException;

        @Override
        public void onDataReceived(byte[] data) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(data, 0, data.length);
                // Rewound to 0 so CREATOR reads the unmarshalled bytes from their start.
                parcel.setDataPosition(0);
                BatterySipper sipper = BatterySipper.CREATOR.createFromParcel(parcel);
                synchronized (this) {
                    pending.add(sipper);
                }
            } finally {
                parcel.recycle();
            }
        }

        @Override
        public void onCompleted(boolean asEmpty) throws RemoteException {
            final List<BatterySipper> sippers;
            synchronized (this) {
                // The batch is swapped out under the lock. Entries that arrive for a following
                // load then go into the fresh list and are not mixed into this one.
                sippers = pending;
                pending = new ArrayList<BatterySipper>();
            }
            // Results come on a binder or worker thread; the receiver touches views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onNewBatterySippers(sippers);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_DATA:
                    // enforceInterface checks the token the proxy wrote first. writeNoException is
                    // the counterpart of the proxy's readException.
                    data.enforceInterface(DESCRIPTOR);
                    onDataReceived(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_COMPLETED:
                    data.enforceInterface(DESCRIPTOR);
                    onCompleted(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which also handles its own built-in
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
