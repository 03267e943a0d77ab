/*
 * Turns incoming binder transactions into calls on the hooks a concrete service supplies. The
 * constructor attaches this object under DESCRIPTOR, so in-process clients get it straight from
 * asInterface with no proxy. Each code checks the interface token, unwraps the callback binder,
 * runs the hook and writes the empty exception marker that the proxy's readException expects.
 */
package com.torvilor.battery.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server half of ConsumingConnection. A client's registration registers its callback and starts a
 * load (message 0).
 */
public abstract class ConsumingServiceStub extends Binder implements ConsumingConnection {

	public ConsumingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	protected abstract void sendMessage(int msg);

	public abstract void registerCallback(IConsumingCallback callback) throws RemoteException;

	protected abstract void removeCallback(IConsumingCallback callback) throws RemoteException;

	@Override
	public void registerConsumingCallback(IConsumingCallback callback) throws RemoteException {
		registerCallback(callback);
		// The callback is registered before the load message, so the result has somewhere to go.
		sendMessage(0);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
			case TRANSACTION_REGISTER:
				data.enforceInterface(DESCRIPTOR);
				registerConsumingCallback(IConsumingCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_REMOVE:
				data.enforceInterface(DESCRIPTOR);
				removeCallback(IConsumingCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			default:
				// Unknown codes fall back to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
		}
	}
}
