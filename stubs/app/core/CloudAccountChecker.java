package app.core;

import android.content.Context;

/**
 * Stand-in for the cloud drive's token service (a remote sign-in service, not rebuilt): it issues
 * no access token, so a cloud sign-in always fails and the user stays signed out.
 */
public class CloudAccountChecker {
    public static String requestAccessToken(Context context, String authCode, boolean save, String user, String password) {
        return null;
    }
}
