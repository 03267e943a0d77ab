/*
 * Client-side binder proxy for IConsumingCallback. Each call is written into a fresh Parcel headed
 * by the interface token and sent synchronously with its transaction code. readException then
 * rethrows any exception the receiving Stub reported. Both parcels are recycled in finally, even
 * when the transaction throws.
 */
package com.torvilor.battery.ipc;

import android.os.IBinder;
import android.os.RemoteException;

class ConsumingCallbackProxy implements IConsumingCallback {

    private android.os.IBinder remote;

    ConsumingCallbackProxy(android.os.IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void onCompleted(boolean asEmpty) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(IConsumingCallback.Stub.DESCRIPTOR);
            // The flag travels as an int, 1 or 0. Stub.onTransact reads it back with readInt() !=
            // 0.
            _data.writeInt(asEmpty ? 1 : 0);
            remote.transact(IConsumingCallback.Stub.TRANSACTION_COMPLETED, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onDataReceived(byte[] data) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(IConsumingCallback.Stub.DESCRIPTOR);
            _data.writeByteArray(data);
            remote.transact(IConsumingCallback.Stub.TRANSACTION_DATA, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns the remote binder. RemoteCallbackList keys its registrations on this binder.
        return remote;
    }
}
