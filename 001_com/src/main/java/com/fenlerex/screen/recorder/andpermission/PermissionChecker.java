package com.fenlerex.screen.recorder.andpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import app.core.PermissionHelper;

/**
 * Tells whether runtime permissions are granted.
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the permissions is not held and the system will no longer ask for it (the
     * user chose "don't ask again"), so only the settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        PermissionHelper helper = new PermissionHelper(context);
        for (String permission : permissions) {
            if (!hasPermission(context, permission) && !helper.checkPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    public static class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public RuntimeRequest request() {
            return new RuntimeRequest(context);
        }
    }
}
