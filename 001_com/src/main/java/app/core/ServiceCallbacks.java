/*
 * Binder interface with three remote calls (onConnectRequest, onInitialized, onResult), each of
 * which may throw RemoteException.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceCallbacks extends IInterface {
    void onConnectRequest(ServiceRequest request, ServiceResponseCallbacks callbacks) throws RemoteException;

    void onInitialized(com.google.android.gms.common.internal.j accessor, int id, boolean flag) throws RemoteException;

    void onResult(int code) throws RemoteException;
}
