package app.core;

import com.fenlerex.screen.recorder.utils.DeviceUtils;

/**
 * Overlay rules for Xiaomi devices (MIUI).
 */
class XiaomiPermissionChecker extends OverlayPermissionChecker {

    XiaomiPermissionChecker(String name) {
        super(name);
    }

    @Override
    public boolean isSupported() {
        return DeviceUtils.isMiui();
    }
}
