/*
 * Checks whether the device's Google Play services can be used and builds Google sign-in options,
 * requesting a server auth code and, when asked, several Drive scopes. signOut runs only when a
 * client is held and then drops it, so a second call does nothing.
 */
package com.pelvorix.android.pop;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import app.core.SignInProvider;

public class GoogleSignInProvider implements SignInProvider{

    private b client;

    @Override
    public void signOut() {
        if(client != null){
            client.p();
            client = null;
        }
    }

    @Override
    public boolean isAvailable(Activity activity) {
        // The activity is available only when the returned code equals ConnectionResult.SUCCESS;
        // every other code counts as unavailable.
        int errorCode = com.google.android.gms.common.e.p().i(activity);
        return errorCode == ConnectionResult.SUCCESS;
    }

    @Override
    public void configureSignIn(boolean enableDriveScope) {
        GoogleSignInOptions.Builder signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.g1)
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
                .b()
                .d();

        // The Drive scopes are added to the same builder only when enableDriveScope is true;
        // otherwise the options carry just the base settings.
        if(enableDriveScope){
            signInOptions.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.metadata"));
        }

        signInOptions.a();
    }

    @Override
    public Intent getSignInIntent(Activity activity) {
        return null;
    }

    @Override
    public SignInResult parseSignInResult(Intent data) {
        return null;
    }
}
