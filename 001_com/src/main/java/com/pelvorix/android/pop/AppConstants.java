package com.pelvorix.android.pop;

import android.content.pm.PackageManager;

/**
 * Constants of the app's install: its folders and its version.
 */
public class AppConstants {

    public static final String ROOT_DIR = AppStorage.rootDir;

    public static final String CACHE_PATH = ROOT_DIR + "/cache";

    /** Where work files (e.g. an archive opened for reading) are unpacked. */
    public static final String appDataDir = AppStorage.dataDirectory;

    /** This install's version code, 0 when the package manager does not know it. */
    public static int getVersionCode() {
        FexApplication app = FexApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
