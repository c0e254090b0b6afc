/*
 * A binder interface for receiving sign-in related results: sign-out, revoke, sign-in with
 * account, account, token and resolution. Every callback may throw RemoteException.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallback extends IInterface {
    void onSignOutResult(Status status) throws RemoteException;

    void onRevokeResult(Status status) throws RemoteException;

    void onSignInResult(Status status, GoogleSignInAccount account) throws RemoteException;

    void onAccountResult(ParcelableStatusResult result) throws RemoteException;

    void onTokenResult(TokenResult dataBundle) throws RemoteException;

    void onResolution(com.google.android.gms.common.b intentWrapper, ApiResult apiResult) throws RemoteException;
}
