/*
 * Binder stub registered under the descriptor passed to its superclass. It decodes incoming
 * sign-in transactions and hands each one to an abstract SignInCallback method.
 */
package app.core;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.b;
import com.google.android.gms.internal.base.a_2;
import com.google.android.gms.internal.base.c;

public abstract class SignInCallbacksStub extends a_2 implements SignInCallback {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    /**
     * Codes 3, 4, 6, 7, 8 and 9 each build their arguments from data with the listed CREATORs, in
     * the order shown, and call the matching callback. A no-exception reply is then written and
     * true returned. Any other code returns false and leaves reply untouched.
     */
    @Override
    protected final boolean p1(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 3:
                onResolution(c.a(data, b.CREATOR), c.a(data, ApiResult.CREATOR));
                break;
            case 7:
                onSignInResult(c.a(data, Status.CREATOR), c.a(data, GoogleSignInAccount.CREATOR));
                break;
            case 4:
                onSignOutResult(c.a(data, Status.CREATOR));
                break;
            case 9:
                onAccountResult(c.a(data, ParcelableStatusResult.CREATOR));
                break;
            case 8:
                onTokenResult(c.a(data, ParcelableConnectionResult.CREATOR));
                break;
            case 6:
                onRevokeResult(c.a(data, Status.CREATOR));
                break;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
