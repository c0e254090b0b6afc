/*
 * Chooses the overlay window type for the running Android release and checks whether the app may
 * show such a window. Android O and later use TYPE_APPLICATION_OVERLAY, and N_MR1 uses
 * TYPE_SYSTEM_ALERT. Older releases use TYPE_TOAST when the background-popup check passes and
 * TYPE_SYSTEM_ALERT otherwise.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.fenlerex.screen.recorder.utils.DeviceUtils;

class OverlayPermissionChecker implements OverlayChecker {
    // The argument is not used.
    OverlayPermissionChecker(String s) {}

    @Override
    public boolean canDrawOverlays(Context context) {
        // The check matches the chosen type: the overlay flag for alert or overlay windows, the
        // popup check for toast windows, and true for any other type.
        int windowType = getOverlayWindowType(context);
        if (windowType == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                || windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
            return checkOverlayByFlag(context);
        } else if (windowType == WindowManager.LayoutParams.TYPE_TOAST) {
            return checkOverlayByReflection(context);
        }
        return true;
    }

    @Override
    public int getOverlayWindowType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This branch and the fallback below choose alike, so all releases before N_MR1 share
            // one rule.
            if (checkOverlayByReflection(context)) {
                return WindowManager.LayoutParams.TYPE_TOAST;
            }
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        if (checkOverlayByReflection(context)) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isAllowedForPackage(Context context, String packageName) {
        return true;
    }

    /**
     * Any exception from the device check counts as no permission.
     */
    public static boolean checkOverlayByFlag(Context context) {
        try {
            return DeviceUtils.canDrawOverlays(context);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only a ReflectiveOperationException is mapped to false; other exceptions propagate.
     */
    public static boolean checkOverlayByReflection(Context context) {
        try {
            return DeviceUtils.isBackgroundPopupAllowed(context);
        } catch (ReflectiveOperationException e1) {
            return false;
        }
    }
}
