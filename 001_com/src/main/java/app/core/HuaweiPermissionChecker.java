package app.core;

import com.fenlerex.screen.recorder.utils.DeviceUtils;

/**
 * Overlay rules for Huawei devices.
 */
class HuaweiPermissionChecker extends OverlayPermissionChecker {

    HuaweiPermissionChecker(String name) {
        super(name);
    }

    @Override
    public boolean isSupported() {
        return DeviceUtils.isHuawei();
    }
}
