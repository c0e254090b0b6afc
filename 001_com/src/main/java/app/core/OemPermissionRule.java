/*
 * Overlay-permission rule that applies only where DeviceUtils.isOppo is true; it picks the overlay
 * window type by SDK level and reports every package as allowed. The string arrays list vendor
 * safety-center packages and permission activities, each array starting with its package name.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.fenlerex.screen.recorder.utils.DeviceUtils;

class OemPermissionRule extends OverlayPermissionChecker {
    private static final String[] oppoSafeComponents = {
            "com.oppo.safe",
            "com.oppo.safe.permission.PermissionSettingsActivity",
    };
    private static final String[] colorSafeComponents = {
            "com.color.safecenter",
            "com.color.safecenter.permission.PermissionManagerActivity",
    };
    private static final String[] colorOsSafeComponents = {
            "com.coloros.safecenter",
            "com.coloros.safecenter.permission.singlepage.PermissionSinglePageActivity",
            "com.coloros.safecenter.permission.PermissionManagerActivity",
    };
    private static final String[] colorOsSecurityComponents = {
            "com.coloros.securitypermission",
            "com.coloros.securitypermission.permission.singlepage.PermissionTabActivity",
    };

    OemPermissionRule(String name) {
        super(name);
    }

    @Override
    public int getOverlayWindowType(Context context) {
        // From Android O (API 26) apps must use TYPE_APPLICATION_OVERLAY for overlay windows;
        // older releases take TYPE_SYSTEM_ALERT.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    @Override
    public boolean isSupported() {
        return DeviceUtils.isOppo();
    }

    @Override
    public boolean isAllowedForPackage(Context context, String pkg) {
        // Returns true for any context and package without checking, so on supported devices this
        // rule never denies a package.
        return true;
    }
}
