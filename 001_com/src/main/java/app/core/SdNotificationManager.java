/*
 * Keeps one ongoing status-bar notification that shows storage usage for the primary storage path
 * and at most one other volume. A call to update starts a pooled background task that measures
 * each volume and skips the refresh when the primary percentage and the volume count match the
 * previous run. Otherwise it queries a category count and posts to the main thread, which builds
 * the custom view and posts the notification. The updating flag, the last-state fields and the
 * lazily created builder are shared between those threads and the public entry points. Enabling,
 * disabling and clicking also log statistics events.
 */
package app.core;

import com.zenberix.runtime.PermissionUtils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.notification.ProgressNotification;
import com.pelvorix.android.ui.topclassify.ClassifyStatsLoader;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.impl.usb.UsbFsManager;
import com.pelvorix.fs.util.FileUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdNotificationManager {

    /**
     * Created lazily by getInstance and never replaced afterwards; reset clears its state but
     * keeps the object.
     */
    private static SdNotificationManager instance = null;
    private Context context;
    private NotificationManagerCompat notificationManager;
    private ProgressNotification notificationBuilder;
    /**
     * True while a refresh is in flight, from the moment updateNotification claims it until the
     * main-thread post or the early return clears it.
     */
    private boolean updating;
    /**
     * Rounded percentage of the primary volume at the last posted refresh; zero means no refresh
     * is remembered, which disables the skip check.
     */
    private int lastPercent;
    /**
     * Number of storage items at the last posted refresh; zero also disables the skip check.
     */
    private int lastCount;
    /**
     * Category count from the last refresh, passed to the view in buildAndShow.
     */
    private int lastCategoryValue;

    public static String mainChannelId = "com.pelvorix.sdcard.notification.main";
    public static String analysisChannelId = "com.pelvorix.sdcard.notification.analysis";

    // Small icons indexed by the usage percentage (0..100)
    private final int[] progressIcons = new int[] {
            2131232875, 2131232876, 2131232888, 2131232899, 2131232910, 2131232921, 2131232932,
            2131232943, 2131232954, 2131232965, 2131232877, 2131232879, 2131232880, 2131232881, 2131232882, 2131232883,
            2131232884, 2131232885, 2131232886, 2131232887, 2131232889, 2131232890, 2131232891, 2131232892, 2131232893,
            2131232894, 2131232895, 2131232896, 2131232897, 2131232898, 2131232900, 2131232901, 2131232902, 2131232903,
            2131232904, 2131232905, 2131232906, 2131232907, 2131232908, 2131232909, 2131232911, 2131232912, 2131232913,
            2131232914, 2131232915, 2131232916, 2131232917, 2131232918, 2131232919, 2131232920, 2131232922, 2131232923,
            2131232924, 2131232925, 2131232926, 2131232927, 2131232928, 2131232929, 2131232930, 2131232931, 2131232933,
            2131232934, 2131232935, 2131232936, 2131232937, 2131232938, 2131232939, 2131232940, 2131232941, 2131232942,
            2131232944, 2131232945, 2131232946, 2131232947, 2131232948, 2131232949, 2131232950, 2131232951, 2131232952,
            2131232953, 2131232955, 2131232956, 2131232957, 2131232958, 2131232959, 2131232960, 2131232961, 2131232962,
            2131232963, 2131232964, 2131232966, 2131232967, 2131232968, 2131232969, 2131232970, 2131232971, 2131232972,
            2131232973, 2131232974, 2131232975, 2131232878
    };

    private SdNotificationManager() {
        initContext(FexApplication.getAppContext());
        updating = false;
        lastPercent = 0;
        lastCount = 0;
        lastCategoryValue = 0;
    }

    /**
     * The stat array is scaled by its third element: used bytes are (first minus second) times
     * third, and total bytes are first times third. For example, {1000, 400, 4096} gives 2,457,600
     * used and 4,096,000 total bytes.
     */
    private void addStorageItem(@NonNull List<StorageItem> result, @NonNull String path, boolean internal) {
        StorageItem item = new StorageItem();
        item.path = path;

        String name = AppFlags.getDisplayName(path);
        if (TextUtils.isEmpty(name) && PathUtils2.isUsbPath(path)) {
            if (UsbFsManager.getDevice(path) != null) {
                name = UsbFsManager.getDevice(path).getName();
            }
        }
        item.name = name;
        long[] stat = FileUtils.getStorageStat(path);
        long usedBytes = stat[0] - stat[1];
        usedBytes *= stat[2];
        long totalBytes = stat[0] * stat[2];
        item.usedSize = FileUtils.formatSize(usedBytes);
        item.totalSize = FileUtils.formatSize(totalBytes);
        // Non-negative totals are divided by 1024 before the int cast, so the progress bar works
        // in KiB and large volumes fit in an int; with the example above, progress is 2400 and max
        // is 4000.
        int progress = (int) (totalBytes >= 0 ? usedBytes / 1024 : usedBytes);
        int max = (int) (totalBytes >= 0 ? totalBytes / 1024 : totalBytes);
        item.progress = progress;
        item.max = max;

        // A non-positive progress gives 0 without dividing; the result is then clamped to 0..100
        // and rounded, so the example's 2400 of 4000 stores percent 60.
        float percent = progress <= 0 ? 0 : (1.0f * progress / max) * 100;
        percent = percent < 0 ? 0 : percent;
        percent = percent > 100 ? 100 : percent;
        item.percent = Math.round(percent);

        DecimalFormat df = new DecimalFormat("#.##%");
        StringBuffer des = new StringBuffer();
        if (percent > 0 && percent <= 0.01f) {
            des.append(0.01f);
        } else {
            if (percent > 10) {
                des.append(Math.round(percent));
            } else {
                des.append(df.format(percent));
            }
        }
        des.toString();
        result.add(item);
    }

    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(R.id.notification_sdcard_view_id);
        }
    }

    private void showNotification(int layoutId, @NonNull RemoteViews contentView) {
        // The builder is created once with its fixed flags and reused on later calls; reset sets
        // it to null so the next show rebuilds it.
        if (null == this.notificationBuilder) {
            this.notificationBuilder = new ProgressNotification(context, false, true);
            this.notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            this.notificationBuilder.setOngoing(true);
            this.notificationBuilder.setAutoCancel(false);
            this.notificationBuilder.setSmallIcon(R.drawable.notification_storage_meter_part);
        }

        // Overrides the default small icon with the one chosen from the usage percentage on every
        // post.
        this.notificationBuilder.setSmallIcon(layoutId);
        this.notificationBuilder.setCustomContentView(contentView);
        Notification notification = this.notificationBuilder.build();
        if (notificationManager != null) {
            // The fixed id makes each post replace the same notification, and cancelNotification
            // removes it with that same id.
            notificationManager.notify(R.id.notification_sdcard_view_id, notification);
            StatisticsManager.getInstance().logEventValue("sdnoti_show", "show");
        }
    }

    /**
     * The primary path is always added first, so updateNotification can read index 0 as the
     * primary volume.
     */
    private List<StorageItem> buildStorageItems() {
        List<StorageItem> result = new ArrayList<>();
        List<String> allSpacePaths = new ArrayList<>();

        String sdcardPath = PathUtils2.getSdcardPath();
        allSpacePaths.add(sdcardPath);
        addStorageItem(result, sdcardPath, true);

        List<String> externalPaths = PathUtils2.getStoragePaths();
        for (String path : externalPaths) {
            // The size check admits only one extra path. Invalid, already listed or excluded paths
            // are skipped. With two valid external volumes, only the first is added, giving two
            // items.
            if (allSpacePaths.size() < 2 && PathUtils2.isValidStoragePath(path) && !allSpacePaths.contains(path) && !PathUtils2.isExcludedPath(path)) {
                allSpacePaths.add(path);
                addStorageItem(result, path, false);
            }
        }

        return result;
    }

    public static SdNotificationManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized(SdNotificationManager.class) {
                if (instance == null) {
                    instance = new SdNotificationManager();
                }
            }
        }

        return instance;
    }

    private void initContext(Context context) {
        this.context = context;
        // The manager is created only once and only when a context exists; while it is null,
        // showing and cancelling do nothing.
        if (this.context != null && null == notificationManager) {
            this.notificationManager = NotificationManagerCompat.from(this.context);
        }
    }

    private synchronized void updateNotification() {
        // Calls made while a refresh is running are dropped, not queued.
        if (this.updating) {
            return;
        }

        this.updating = true;
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                final List<StorageItem> items = SdNotificationManager.this.buildStorageItems();
                final StorageItem primaryItem = items.get(0);
                // Percentages are ints, so a difference below 1 means equal. For example, last 60,
                // new 60, last count 2 and current count 2 returns early; after reset, lastPercent
                // is 0, so the refresh always proceeds.
                if (SdNotificationManager.this.lastPercent != 0 && Math.abs(primaryItem.percent - SdNotificationManager.this.lastPercent) < 1) {
                    if (SdNotificationManager.this.lastCount != 0 && SdNotificationManager.this.lastCount == items.size()) {
                        // 和上次同状态，不用更新
                        SdNotificationManager.this.updating = false;
                        return;
                    }
                }

                SdNotificationManager.this.lastPercent = primaryItem.percent;

                // Queries the count for key 20165 from the start time given by getStartTime(1); an
                // absent entry stores 0.
                long startTime = ClassifyStatsLoader.getStartTime(1);
                Map<Integer, Long> param = new HashMap<>();
                param.put(20165, startTime);
                Map<Integer, Integer> categoryCntMap = ScanIndex.getInstance().queryCategoryCounts(
                        param, AppSettings.getInstance().getCategoryQueryOption());
                if (categoryCntMap.get(20165) != null) {
                    SdNotificationManager.this.lastCategoryValue = categoryCntMap.get(20165);
                } else {
                    SdNotificationManager.this.lastCategoryValue = 0;
                }

                // The percentage is copied into a final local for the main-thread runnable, and
                // updating is cleared only after buildAndShow runs there.
                final int percent = SdNotificationManager.this.lastPercent;
                SdNotificationManager.this.lastCount = items.size();
                CommonUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        SdNotificationManager.this.buildAndShow(items, percent);
                        SdNotificationManager.this.updating = false;
                    }
                });
            }
        });
    }

    /**
     * Logs a click only when the category_from extra equals sd_notification; a null intent or a
     * missing or empty extra is ignored.
     */
    public static void handleClickIntent(Intent intent) {
        if (null == intent) {
            return;
        }

        String from = intent.getStringExtra("category_from");
        if (TextUtils.isEmpty(from)) {
            return;
        }

        if (from.equals("sd_notification")) {
            StatisticsManager.getInstance().logEventValue("sdnoti_set_click", "click");
        }
    }

    private void buildAndShow(@Nullable List<StorageItem> items, int percent) {
        // A null or empty list posts nothing.
        if (null == items || items.isEmpty()) {
            return;
        }

        initContext(FexApplication.getAppContext());
        SdNotificationView view = new SdNotificationView(this.context, items);
        view.setCategoryValue(lastCategoryValue);
        // Clamps the icon index to 0..100, so 130 uses index 100 and -5 uses index 0.
        int index = percent;

        if (percent < 0) {
            index = 0;
        } else if (percent > 100) {
            index = 100;
        }

        this.showNotification(
                this.progressIcons[index],
                view.views
        );
    }

    /**
     * Zeroing the last-state fields makes the next update post again instead of matching the old
     * state.
     */
    public void reset() {
        cancelNotification();

        notificationBuilder = null;
        lastPercent = 0;
        lastCount = 0;
        lastCategoryValue = 0;
    }

    public void clear() {
        reset();
    }

    public void disable() {
        reset();

        StatisticsManager.getInstance().logEventValue("sdnoti_off", "set");
    }

    public boolean isAccessGranted() {
        return PermissionUtils.hasStoragePermissions(FexApplication.getInstance());
    }

    /**
     * Differs from enableManually only in the value logged with the event.
     */
    public void enableFromCms() {
        update();

        StatisticsManager.getInstance().logEventValue("sdnoti_on", "cms");
    }

    public void enableManually() {
        update();

        StatisticsManager.getInstance().logEventValue("sdnoti_on", "man");
    }

    public void update() {
        updateNotification();
    }

    /**
     * Refreshes only when storage permissions are held; otherwise nothing happens.
     */
    public void updateIfGranted() {
        if (isAccessGranted()) {
            update();
        }
    }
}
