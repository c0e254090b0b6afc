package com.pelvorix.android.pop;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixed switches of this build (which entries and tools it shows, which checks it runs), and the
 * display names of the storage roots.
 */
public class AppFlags {

    // checks
    public static final boolean DISABLE_INSTALL_CHECK = false;
    public static boolean checkReady = true;
    public static boolean isRestricted = false;
    public static boolean noticeSuppressed = false;
    public static boolean lowMemory = false;
    public static boolean purgeableDisabled = false;
    public static boolean rootMode = false;
    public static boolean scopedStorage = false;
    public static boolean lightTheme = true;
    public static boolean tvMode = false;

    // entries shown
    public static boolean audioPlayerDisabled = false;
    public static boolean bannerDisabled = false;
    public static boolean cloudDisabled = false;
    public static boolean disableDrag = false;
    public static boolean gestureDisabled = false;
    public static boolean uninstallMonitorDisabled = false;
    public static boolean infoEnabled = true;
    public static boolean limitedNavigation = false;
    public static boolean fileSendEnabled = true;
    public static boolean videoToolsEnabled = true;
    public static boolean showAllFileTypes = true;
    public static boolean showBluetooth = false;
    public static boolean showFileSend = true;
    public static boolean showMedia = true;
    public static boolean hideAppManager = false;
    public static boolean hideConditionalTool = false;
    public static boolean hideOptionalTool = false;
    public static boolean hideSwitchableTool = false;
    public static boolean hideNetDisk = false;
    public static boolean hideNetManager = false;
    public static boolean hideOthers = false;
    public static boolean hideRemote = false;
    public static boolean hideSmb = false;

    /** File type names that may not be chosen as a ringtone. */
    public static List<String> excludedRingtoneTypes = new ArrayList<>();

    /**
     * The name shown for a storage root: the internal storage or an SD card; "" for any other
     * path.
     */
    public static String getDisplayName(String path) {
        if (path == null) {
            return "";
        }
        Context context = FexApplication.getInstance();
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        if (p.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return context.getString(R.string.internal_storage);
        }
        String sd = AppPaths.getSdcardPath();
        if (sd != null && p.equals(sd)) {
            return context.getString(R.string.sd_card);
        }
        return "";
    }

    /** The storage name of a root, else the folder's own name. */
    public static String getPathDisplayName(String path) {
        String name = getDisplayName(path);
        return name.isEmpty() ? new File(path).getName() : name;
    }
}
