/*
 * Static permission helpers used by the requesters and callers. hasPermission decides whether a
 * runtime check applies using a table of minimum SDK levels. On matching devices it checks through
 * app ops; otherwise it uses PermissionChecker. The special overlay and write-settings permissions
 * have their own Settings-based checks. Other helpers read rationale flags and grant arrays, check
 * storage and location, look up raw app-op modes by reflection, and open the app's settings page.
 */
package com.zenberix.runtime;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.lang.reflect.Method;

/**
 * 权限检查
 */

public final class PermissionUtils {

    /**
     * Cached after the first successful reflective lookup. A failed lookup leaves it null, so the
     * next call tries again.
     */
    private static Method checkOpMethod;

    /**
     * Maps a permission to the first SDK level at which it needs a runtime check. Permissions
     * absent from this map are always checked.
     */
    private static final SimpleArrayMap<String, Integer> permissionMinSdk
            = new SimpleArrayMap<>(8);

    static {

        permissionMinSdk.put(Manifest.permission.USE_SIP, Build.VERSION_CODES.GINGERBREAD);

        permissionMinSdk.put(Manifest.permission.ADD_VOICEMAIL, Build.VERSION_CODES.ICE_CREAM_SANDWICH);

        permissionMinSdk.put(Manifest.permission.READ_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);

        permissionMinSdk.put(Manifest.permission.WRITE_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);

        permissionMinSdk.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                Build.VERSION_CODES.JELLY_BEAN);

        permissionMinSdk.put(Manifest.permission.BODY_SENSORS, Build.VERSION_CODES.KITKAT_WATCH);

        permissionMinSdk.put(Manifest.permission.SYSTEM_ALERT_WINDOW,
                Build.VERSION_CODES.M);
        permissionMinSdk.put(Manifest.permission.WRITE_SETTINGS, Build.VERSION_CODES.M);
    }

    /**
     * Checks runtime app op. If SDK version is < KITKAT this method always returns -1.
     *
     * @param context The context of the application.
     * @param op      The op to check.
     * @return The app op mode, or -1 if it could not be checked.
     */

    public static int checkAppOp(@NonNull Context context, int op) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return -1;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return -1;
        }

        try {
            if (checkOpMethod == null) {
                // Looks up the hidden three-argument checkOp by reflection. Any failure here or
                // during invoke is caught, and the method returns -1.
                checkOpMethod = AppOpsManager.class.getDeclaredMethod(
                        "checkOp", int.class, int.class, String.class);
            }
            if (checkOpMethod != null) {
                return (Integer) checkOpMethod.invoke(appOpsManager, op,
                        Binder.getCallingUid(), context.getPackageName());
            }
        } catch (Exception e) {
            // do nothing
        }
        return -1;
    }

    @NonNull
    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * 是否具有悬浮窗权限
     *
     * @return true：具有；false：没有，
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M the method returns true, because the permission cannot be withheld there.
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, getStoragePermissions());
    }

    public static boolean hasLocationPermission(Context context) {
        // Below M this is true unconditionally; only fine location is checked, not coarse.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets whether a given permission is granted by a package.
     *
     * @param context    The context of the application.
     * @param permission The permission to check.
     * @return Whether the permission is granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        // For example, READ_CALL_LOG maps to JELLY_BEAN, so on an older SDK no check runs and the
        // result is true. CAMERA is not in the table, so it is always checked.
        if (!isRuntimeCheckRequired(permission)) {
            return true;
        }
        //小米的权限居然用 AppOps 来管理？
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return hasPermissionByAppOp(context, permission);
        }
        try {
            return PermissionChecker.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * 取APP权限
     */
    private static boolean hasPermissionByAppOp(Context context, String permission) {
        boolean isOpenAppPermission = true;
        String opp = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app op cannot be checked that way and is treated as granted.
        if (opp == null) {
            return isOpenAppPermission;
        }
        // noteOp records an access as well as returning the mode. The permission counts as granted
        // only if the mode is MODE_ALLOWED and the ordinary check also passes.
        int noteCode = AppOpsManagerCompat.noteOp(context, opp
                , android.os.Process.myUid(), context.getPackageName());

        return noteCode == AppOpsManagerCompat.MODE_ALLOWED
                && PermissionChecker.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets whether all given permissions are granted by a package.
     *
     * @param context     The context of the application.
     * @param permissions The permissions to check.
     * @return Whether the permissions are granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first missing permission; an empty argument list returns true.
        for (final String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasWriteSettingsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isSpecialPermission(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                || Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    /**
     * 判断是否需要运行时权限检查
     */
    private static boolean isRuntimeCheckRequired(String permission) {
        // SimpleArrayMap.get returns null for an absent key, which sends the permission to a
        // runtime check.
        Integer minSdk = permissionMinSdk.get(permission);
        if (minSdk == null) {
            return true;
        }
        return Build.VERSION.SDK_INT >= minSdk;
    }

    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String perm : permissions) {
            // Returns true as soon as any single permission needs rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static boolean allGranted(int... grantResults) {
        // An empty array counts as not granted, unlike hasPermissions, which returns true for no
        // input.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
