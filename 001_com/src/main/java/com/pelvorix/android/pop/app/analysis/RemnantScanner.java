package com.pelvorix.android.pop.app.analysis;

import app.core.RemnantPackageData;

import java.util.ArrayList;

/**
 * Finds the folders an uninstalled app left on storage.
 */
public class RemnantScanner {
    public static final String EXTRA_NOTIFICATION_KEY = "notification_key";
    private static RemnantScanner instance;

    public static synchronized RemnantScanner getInstance() {
        if (instance == null) {
            instance = new RemnantScanner();
        }
        return instance;
    }

    public ArrayList<RemnantPackageData.RemnantFolder> findRemnantFolders(String pkg) {
        ArrayList<RemnantPackageData.RemnantFolder> folders = new ArrayList<>();
        for (String path : RemnantPackageData.getInstance().getFolders(pkg)) {
            folders.add(new RemnantPackageData.RemnantFolder(path));
        }
        return folders;
    }

    /** The notification about a package's leftovers was dismissed: what was kept for it is dropped. */
    public void onCanceled(String notificationKey) {
        if (notificationKey != null) {
            removePackage(notificationKey);
        }
    }

    /** Forgets what was known about the package, so it is not reported twice. */
    public void removePackage(String pkg) {
        RemnantPackageData.getInstance().forget(pkg);
    }
}
