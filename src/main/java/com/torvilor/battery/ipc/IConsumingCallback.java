package com.torvilor.battery.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback through which the consumption service delivers its results.
 */
public interface IConsumingCallback extends IInterface {
    /**
     * Sent after all onDataReceived calls. asEmpty is true when no entry survived.
     */
    public void onCompleted(boolean asEmpty) throws RemoteException;

    /**
     * One marshalled BatterySipper parcel.
     */
    public void onDataReceived(byte[] data) throws RemoteException;
}
