package com.pelvorix.android.pop;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.app.NotificationManagerCompat;

import com.pelvorix.android.pop.app.ReportAliveReceiver;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorHelper;
import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;
import com.pelvorix.android.scanner.service.FileMonitorService;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.KAWorker;

import app.core.NewFileMonitor;
import app.core.NotificationHelper;
import app.core.SceneManager;

import java.util.List;

/**
 * The Application: the process-wide context the program reaches through getInstance(), and the
 * place where the work that waits for the privacy agreement and the storage permission starts.
 */
public class FexApplication extends Application {

    private static FexApplication instance;

    /** Whether the new-file log reads the file index instead of the media store. */
    public static boolean useFileIndex = false;

    /** The reduced mode that shows no floating windows unless the user allowed them. */
    public boolean restricted = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int startedActivities;
    private boolean privacyAccepted;
    private boolean permissionGranted;

    public static FexApplication getInstance() {
        return instance;
    }

    public static Application getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // the feature locks, with their state from the lock database
        UnlockManager.getInstance().init();
        // the video editor's host: its context, premium check, payment provider and file chooser
        VideoEditorHelper.init(this);
        // the channels the app's notifications post on (from Android 8 a notification needs its channel)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance(this).createChannels();
        }
        if (AppSettings.getInstance().isPrivacyAgreed()) {
            onPrivacyAccepted();
        }
    }

    /** Starts what may run only once the user agreed to the privacy terms. Runs once. */
    public void onPrivacyAccepted() {
        if (privacyAccepted) {
            return;
        }
        privacyAccepted = true;
        // the usage statistics: the daily report, the 12-hour alive alarm and the keep-alive worker
        StatisticsManager.scheduleDailyReport();
        ReportAliveReceiver.scheduleAlive(this);
        KAWorker.schedulePeriodicWork(this);
        // the scene triggers: new files, low battery and the minute tick
        SceneManager.getInstance().registerDefaultScenes();
        // casting: the cast control point on a phone, the renderer on a TV
        com.pelvorix.android.dlna.CastManager.getInstance().init(this);
    }

    /**
     * Starts what needs the storage permission: the monitor that indexes new files and the alerts
     * it feeds. Runs once.
     */
    public void onPermissionGranted() {
        if (permissionGranted) {
            return;
        }
        permissionGranted = true;
        NewFileMonitor.init();
        FileMonitorService.startMonitor(this);
        ESMediaStoreContentJob.scheduleJob(this, true);
    }

    /** True once the privacy terms were accepted in this process. */
    public boolean isReady() {
        return privacyAccepted;
    }

    /** True when a password guards the hide list. */
    public boolean isLocked() {
        return AppSettings.getInstance().getString("hide_list_password") != null;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == Process.myPid()) {
                    return getPackageName().equals(p.processName);
                }
            }
        }
        return true;
    }

    /** The skin (light, dark or a custom theme) the app's views take their colours from. */
    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }

    public ThemeManager getAppTheme() {
        return getThemeManager();
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static List<ApplicationInfo> getInstalledApps(int flags) {
        return instance.getPackageManager().getInstalledApplications(flags);
    }

    public static List<ApplicationInfo> getInstalledApplications(int flags) {
        return getInstalledApps(flags);
    }
}
