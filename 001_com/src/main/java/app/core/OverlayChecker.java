package app.core;

import android.content.Context;

/**
 * One vendor's rules for floating windows: whether it applies to this device, whether overlays may
 * be drawn and which window type they use.
 */
public interface OverlayChecker {

    boolean canDrawOverlays(Context context);

    int getOverlayWindowType(Context context);

    boolean isSupported();

    boolean isAllowedForPackage(Context context, String packageName);
}
