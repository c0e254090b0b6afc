/*
 * Overlay permission checker that applies only where DeviceUtils.isMeizu is true. It chooses the
 * overlay window type from the SDK level and asks the system permission manager, through
 * reflection, whether this package holds a permission.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.view.WindowManager;

import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.PermissionOps;

import java.lang.reflect.Method;

class MeizuPermissionChecker extends OverlayPermissionChecker {
    MeizuPermissionChecker(String permission) {
        super(permission);
    }

    /**
     * From Android O onward, apps must use TYPE_APPLICATION_OVERLAY for overlays. M through N_MR1
     * use TYPE_SYSTEM_ALERT.
     */
    @Override
    public int getOverlayWindowType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Only below M: TYPE_TOAST when the reflective overlay check passes, otherwise
        // TYPE_SYSTEM_ALERT.
        if (OverlayPermissionChecker.checkOverlayByReflection(context)) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    @Override
    public boolean isSupported() {
        return DeviceUtils.isMeizu();
    }

    @Override
    public boolean isAllowedForPackage(Context context, String permission) {
        // isGranted is called with the permission's op code, the package name, and this process's
        // pid and uid. Any failure, such as a missing class or method, is printed and treated as
        // not granted.
        try {
            Class<?> flymePermissionManagerClass = Class.forName("meizu.security.FlymePermissionManager");
            Method isGrantedMethod = flymePermissionManagerClass.getMethod("isGranted", int.class, String.class, int.class, int.class);
            return (Boolean) isGrantedMethod.invoke(flymePermissionManagerClass, PermissionOps.getOpCode(permission), context.getPackageName(), Process.myPid(), Process.myUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
