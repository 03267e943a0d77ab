package com.torvilor.battery.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client view of ConsumingService. Its server half is ConsumingServiceStub.
 */
public interface ConsumingConnection extends IInterface {
	String DESCRIPTOR = "com.torvilor.battery.ipc.ConsumingConnection";
	int TRANSACTION_REGISTER = 1;
	int TRANSACTION_REMOVE = 2;

	/**
	 * Registers the callback and starts a load; the result arrives on the callback.
	 */
	void registerConsumingCallback(IConsumingCallback callback) throws RemoteException;

	final class Stub {
		private Stub() {
		}

		/**
		 * The service's own binder when it is local, else a proxy that transacts with it.
		 */
		public static ConsumingConnection asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ConsumingConnection) {
				return (ConsumingConnection) local;
			}
			return new Proxy(binder);
		}

		private static final class Proxy implements ConsumingConnection {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public void registerConsumingCallback(IConsumingCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback == null ? null : callback.asBinder());
					remote.transact(TRANSACTION_REGISTER, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}
	}
}
