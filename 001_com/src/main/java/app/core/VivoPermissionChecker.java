/*
 * Overlay permission checker for one device vendor: isSupported asks DeviceUtils about the device,
 * the window type follows the SDK level, and the per-package check calls the vendor's permission
 * manager through reflection.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.fenlerex.screen.recorder.utils.DeviceUtils;

import java.lang.reflect.Method;

class VivoPermissionChecker extends OverlayPermissionChecker {

    VivoPermissionChecker(String operation) {
        super(operation);
    }

    @Override
    public int getOverlayWindowType(Context context) {
        // From Android O onward overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    @Override
    public boolean isSupported() {
        return DeviceUtils.isVivo();
    }

    @Override
    public boolean isAllowedForPackage(Context context, String packageName) {
        try {
            Class<?> clazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method checkCallingVivoPermission = clazz.getMethod("checkCallingVivoPermission", String.class);
            return (boolean) checkCallingVivoPermission.invoke(clazz, packageName);
        } catch (Exception ex) {
            if (DebugFlags.debugEnabled) {
                ex.printStackTrace();
            }
            // Any reflection failure, such as a missing class or method, is treated as permission
            // granted.
            return true;
        }
    }
}
