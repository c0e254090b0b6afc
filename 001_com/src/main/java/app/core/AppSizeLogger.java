/*
 * Keeps one process-wide tally of file sizes in two buckets: files whose group name resolves to an
 * installed package, and all others. Callers feed files through recordFileSize, which looks up the
 * group name in the package manager. Each total is cleared separately by its reset method. The
 * same singleton builds and fires an intent that opens a splash activity in a file-log mode, after
 * dismissing a card.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.util.Logger;

public class AppSizeLogger {
    private long appsSize;
    private long unknownSize;
    private FexApplication app;
    public static String unknownFilesLogKey = "loggerLandingSceneNotificationbarUnknownFiles";
    public static String appFilesLogKey = "loggerLandingSceneNotificationbarAppFiles";

    private static AppSizeLogger instance;

    private AppSizeLogger() {
        appsSize = 0;
        unknownSize = 0;
        app = FexApplication.getInstance();
    }

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from each building one.
     */
    public static AppSizeLogger getInstance() {
        if (instance == null) {
            synchronized (AppSizeLogger.class) {
                if (instance == null)
                    instance = new AppSizeLogger();
            }
        }

        return instance;
    }

    /**
     * Any lookup failure, such as a name that no installed package has, becomes null, which
     * recordFileSize reads as an unknown file.
     */
    private PackageInfo findPackageInfo(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = app.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        return packageInfo;
    }

    public void recordFileSize(FileEntity fileEntity) {

        if (fileEntity == null) {
            return;
        }

        Logger.e("filesSizeCount", "file name:" + fileEntity.getName());

        String packageName = fileEntity.getGroupName();
        PackageInfo packageInfo = findPackageInfo(packageName);
        long size = fileEntity.getSize();
        // A zero-size file changes neither total, though the package lookup above has already run.
        if (size == 0) {
            return;
        }
        // Example: a 4096-byte file whose group name is an installed package adds 4096 to
        // appsSize; with no match it adds 4096 to unknownSize.
        if (packageInfo != null) {
            appsSize += size;

            try {
                PackageManager pm = FexApplication.getInstance().getPackageManager();
                String name = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageInfo.packageName, 0));

            } catch (Exception e) {

            }

        } else {
            unknownSize += size;

        }

    }

    private Intent createLogIntent(String input) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show_file_log");
        bundle.putBoolean("showAd", true);
        bundle.putString("input", input);
        Intent intent = new Intent(this.app, NewSplashActivity.class);
        // The intent is started from the application context rather than an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_extra_bundle", bundle);
        return intent;
    }

    public void openLogActivity(String input) {
        CardRegistry.getInstance().onCardDismissed("lib_log");

        FexApplication.getInstance().startActivity(createLogIntent(input));
    }

    public void resetAppsSize() {
        appsSize = 0;
    }

    public void resetUnknownSize() {
        unknownSize = 0;
    }
}
