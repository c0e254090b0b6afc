package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;

/**
 * The packages whose processes the memory clean leaves alone: this app, system apps and the apps
 * the user protected.
 */
public class ProcessFilter {
    private static ProcessFilter instance;

    public static synchronized ProcessFilter getInstance() {
        if (instance == null) {
            instance = new ProcessFilter();
        }
        return instance;
    }

    public boolean isExcluded(String packageName) {
        Context context = FexApplication.getInstance();
        if (packageName.equals(context.getPackageName()) || AppSettings.isProtectedApp(context, packageName)) {
            return true;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
