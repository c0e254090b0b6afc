/*
 * Client-side proxy for the sign-in service binder, identified by the interface descriptor given
 * to the b base class. Each method writes its arguments into a Parcel in a fixed order and passes
 * it with a numeric transaction code (7, 12 or 9) to p1; the order and codes must match how the
 * service reads them.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.b;
import com.google.android.gms.internal.base.c;

public final class SignInServiceProxy extends b implements ServiceCallbacks {

    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    @Override
    public final void sendIntValue(int value) throws RemoteException {
        Parcel parcel = I();
        parcel.writeInt(value);
        p1(7, parcel);
    }

    @Override
    public final void onConnectRequest(ConnectRequest request, SignInCallback callback) throws RemoteException {
        Parcel parcel = I();
        c.c(parcel, request);
        c.b(parcel, callback);
        p1(12, parcel);
    }

    @Override
    public final void onInitialized(com.google.android.gms.common.internal.j accessor, int i, boolean z) throws RemoteException {
        Parcel parcel = I();
        c.b(parcel, accessor);
        parcel.writeInt(i);
        c.d(parcel, z);
        p1(9, parcel);
    }
}
