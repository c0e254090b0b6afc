/*
 * Overlay permission checker for a package that reports itself supported only when
 * DeviceUtils.isLenovo() returns true.
 */
package app.core;

import com.fenlerex.screen.recorder.utils.DeviceUtils;

class LenovoOverlayChecker extends OverlayPermissionChecker {

    LenovoOverlayChecker(String packageName) {
        super(packageName);
    }

    @Override
    public boolean isSupported() {
        return DeviceUtils.isLenovo();
    }
}
