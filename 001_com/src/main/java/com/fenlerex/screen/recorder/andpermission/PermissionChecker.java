package com.fenlerex.screen.recorder.andpermission;

import android.content.Context;
import android.content.pm.PackageManager;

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
}
