/*
 * Decides whether and when to show a status-bar notification for a newly found file, then builds
 * its custom view and logs shows and clicks. A call to notifyNewFile filters the file and may park
 * it in pendingFile. Otherwise it posts a ShowTask, which may load a thumbnail through
 * ThumbnailTarget before calling buildAndShow. That call fills the RemoteViews, picks a message
 * through buildMessage, sometimes after an app-folder scan, and posts the notification. The last
 * show time, kept in FeatureSettings, and a timer of notifyIntervalMs limit how often it shows. A
 * screen-on broadcast or the timer then shows the newest parked file.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.ui.notification.ProgressNotification;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NewFileNotifier {
    /**
     * Passed as the "input" value in the bundle that createLogIntent builds for the log screen.
     */
    public static String sourceTag = "notificationbar";
    private ProgressNotification notifier;
    String style = "01";
    /**
     * Compared against the size in whole KB, so with the size filter on only files above 1024 KB
     * pass.
     */
    private double largeFileThresholdKb = 1024;
    /**
     * Five minutes, used both as the throttle window in wasShownRecently and as the delay of
     * timeoutTask.
     */
    private long notifyIntervalMs = 300000;
    /**
     * Percent bounds on free storage that buildMessage compares against; both may be overridden
     * from FeatureSettings in the constructor.
     */
    private int percentFirst = 10;
    private int percentSecond = 30;
    private RemoteViews remoteViews;
    /**
     * Runs after notifyIntervalMs from the last show, so a file parked during the throttle window
     * still gets shown.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onShowTimeout();
        }
    };
    /**
     * Number of files held back since the last show; only pendingFile, the newest of them, is ever
     * shown.
     */
    private int pendingCount = 0;
    private CopySubTask currentScan;
    private FileEntity pendingFile;
    private BroadcastReceiver actionReceiver;
    private Handler handler = CommonUtils.getMainHandler();
    private FexApplication app = FexApplication.getInstance();
    private Runnable pendingTask;
    private ScreenReceiver screenReceiver;

    /**
     * Only ACTION_SCREEN_ON triggers anything; screen-off and user-present are still received and
     * only recorded in lastAction.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override

        public void onReceive(Context context, Intent intent) {
            this.lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(this.lastAction)) {
                NewFileNotifier.this.onShowTimeout();
            }
        }
    }

    public interface MessageCallback {
        void onResult(CharSequence msg, int textIndex);
    }

    private static NewFileNotifier instance;

    /**
     * Private so that getInstance is the only way in, which keeps the screen receiver registered
     * just once for the app.
     */
    private NewFileNotifier() {
        FeatureSettings settings = FeatureSettings.getInstance();
        style = settings.getString("key_new_file_notificationbar_style", style);
        percentFirst = settings.getInt("key_new_file_notificationbar_percent_first", percentFirst);
        percentSecond = settings.getInt("key_new_file_notificationbar_percent_second", percentSecond);
        registerScreenReceiver();
    }

    /**
     * Rejects null and zero-byte entries always; the 1 MB check applies only when ignoreType is
     * false and the user enabled the size filter. Example: 2,097,152 bytes gives 2048 KB, which
     * passes; 1,048,576 bytes gives exactly 1024 KB, which fails.
     */
    private boolean isEligible(FileEntity entity, boolean ignoreType) {
        if (entity == null || entity.getSize() == 0) {
            return false;
        }
        if (!ignoreType && isSizeFilterOn()) {
            long sizeKb = entity.getSize() / 1024L;
            return sizeKb > largeFileThresholdKb;
        }
        return true;
    }

    /**
     * True for category 1 entries whose group name contains DCIM or SCREENSHOTS in any letter
     * case; an empty group name gives false.
     */
    private boolean isCameraImage(FileEntity entity) {

        String group = entity.getGroupName();
        if (TextUtils.isEmpty(group)) {
            return false;
        }
        group = group.toUpperCase();
        return entity.getCategory() == 1 && (group.contains("DCIM".toUpperCase()) || group.contains("Screenshots".toUpperCase()));
    }

    /**
     * -1 means nothing has been shown yet. Example: a show 200,000 ms ago is still inside the
     * 300,000 ms window.
     */
    private boolean wasShownRecently() {
        long lastTime = FeatureSettings.getInstance().getLong("SP_KEY_NOTIFICATION_SHOW_TIME", -1);
        long now = System.currentTimeMillis();
        return lastTime != -1 && now - lastTime <= notifyIntervalMs;
    }

    /**
     * Every style but "01" counts as custom; this picks the alternate icon set and turns on
     * thumbnail loading in ShowTask.
     */
    final boolean isCustomStyle(String style) {
        return !"01".equals(style);
    }

    /**
     * The size filter is on only when the stored multi-select setting contains the "1MB" item; an
     * absent set means off.
     */
    private boolean isSizeFilterOn() {
        Set<String> checkedItems = FeatureSettings.getInstance().getStringSet("new_file_notificationbar_setting");
        if (checkedItems == null) {
            return false;
        }
        return checkedItems.contains("1MB");
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class.
     */
    public static NewFileNotifier getInstance() {
        if (instance == null) {
            synchronized (NewFileNotifier.class) {
                if (instance == null) {
                    instance = new NewFileNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Unknown style values, including "01", fall back to the first layout.
     */
    private int getLayoutId() {
        int layoutId;
        switch (style) {
            case "02":
                layoutId = R.layout.new_file_notification_style2;
                break;

            case "03":
                layoutId = R.layout.new_file_notification_style3;
                break;

            case "04":
                layoutId = R.layout.new_file_notification_style4;
                break;

            case "05":
                layoutId = R.layout.new_file_notification_style_new;
                break;

            default:
                layoutId = R.layout.new_file_notification_style1;
                break;
        }
        return layoutId;
    }

    /**
     * Single-letter type code sent in the click intent and in the show and click statistics;
     * categories without a case, such as 4, report "d".
     */
    private String getTypeCode(FileEntity entity) {
        String type;
        switch (entity.getCategory()) {
            case 1:
                type = ("i");
                break;

            case 2:
                type = ("m");
                break;

            case 3:
                type = ("v");
                break;

            case 5:
                type = ("c");
                break;

            case 6:
                type = ("a");
                break;

            default:
                type = ("d");
        }
        return type;
    }

    /**
     * Builds a fresh ProgressNotification and RemoteViews on every show, so the apply methods and
     * showNotification must run after this.
     */
    private void createNotification() {
        notifier = new ProgressNotification(app, false, true);
        notifier.setAutoCancel(true);
        notifier.setSmallIcon(R.drawable.new_fox_small_icon);
        int notifyId = notifier.getId();
        // The delete intent carries this notification's id so the receiver cancels only the
        // notification it was built for.
        Intent deleteIntent = createActionIntent("com.pelvorix.fenlerex.explorer.newfile.notification.cancelordel.action");
        deleteIntent.putExtra("notification_id", notifyId);
        notifier.setDeleteIntent(deleteIntent, false);
        notifier.setPriority(1);
        String tickerText = app.getString(R.string.new_file_notification_ticker_text);
        notifier.setTicker(tickerText);
        int layoutId = getLayoutId();
        remoteViews = new RemoteViews(app.getPackageName(), layoutId);
    }

    /**
     * Entry point for each new file. When the notification is still visible, ignoreType shows at
     * once. A show within the last interval parks the file, and otherwise the file is shown and
     * the parked count cleared. When nothing is visible, the file goes straight to scheduleShow,
     * which may still park it.
     */
    public void notifyNewFile(final FileEntity entity, boolean ignoreType) {
        if (!isEligible(entity, ignoreType)) {
            return;
        }
        if (notifier != null && notifier.isVisible()) {
            if (ignoreType) {
                pendingCount = 0;
                scheduleShow(entity);
                return;
            }
            if (wasShownRecently()) {
                pendingFile = entity;
                pendingCount++;
                return;
            }
            pendingCount = 0;
            scheduleShow(entity);
            return;
        }
        scheduleShow(entity);
    }

    /**
     * Called from timeoutTask and on screen-on; it does nothing unless at least one file was
     * parked since the last show.
     */
    private void onShowTimeout() {
        if (pendingCount > 0) {
            pendingCount = 0;
            FileEntity fileEntity = pendingFile;
            if (fileEntity != null) {
                scheduleShow(fileEntity);
            }
        }
    }

    /**
     * Parked files are skipped when the screen is off, except camera files, which still go ahead.
     */
    private void scheduleShow(FileEntity entity) {
        // With the screen off, keep the file until the screen comes on again
        if (!isScreenOn() && !NewFileMonitor.isCameraFile(entity)) {
            pendingFile = entity;
            pendingCount++;
            return;
        }
        // The timer, the stored show time and the cancel of any queued ShowTask all happen before
        // posting. A rapid second file therefore replaces the first within the 10 ms delay instead
        // of showing twice.
        rescheduleTimeout();
        saveShowTime();
        cancelPendingShow();
        pendingTask = new ShowTask(this, entity);
        CommonUtils.getMainHandler().postDelayed(pendingTask, 10);
    }

    private void cancelPendingShow() {
        Handler handler = CommonUtils.getMainHandler();
        Runnable runnable = pendingTask;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void rescheduleTimeout() {
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, notifyIntervalMs);
    }

    /**
     * Registered lazily and at most once, on first show; a failed registration is only printed.
     */
    private void registerActionReceiver() {
        if (actionReceiver == null) {
            actionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    int notifyId = intent.getIntExtra("notification_id", -1);
                    if (action.equals("com.pelvorix.fenlerex.explorer.newfile.notification.cancelordel.action")) {
                        // The id check ignores broadcasts left over from an earlier notifier that
                        // this one has replaced.
                        if (notifier != null && !notifier.isCancelled() && notifier.getId() == notifyId) {
                            notifier.cancel();
                        }
                    } else if (action.equals("com.pelvorix.fenlerex.explorer.newfile.notification.click.action")) {
                        if (notifier != null && !notifier.isCancelled() && notifier.getId() == notifyId) {
                            notifier.cancel();
                        }
                        // A click also dismisses the "lib_log" card and opens the log screen
                        // through the splash activity before logging the style, type and text
                        // option read back from the intent.
                        CardRegistry cardRegistry = CardRegistry.getInstance();
                        cardRegistry.onCardDismissed("lib_log");
                        context.startActivity(createLogIntent());
                        StatisticsManager.getInstance().logClassSafe("act2");
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventValue", "click");
                            jsonObject.put("style", intent.getStringExtra("style"));
                            jsonObject.put("type", intent.getStringExtra("type"));
                            jsonObject.put("text", intent.getIntExtra("text", 0));
                            StatisticsManager.getInstance().logRawEvent("newfile_noti_click", jsonObject);
                            Analytics.getInstance().logEvent("newfile_noti_click", intent.getStringExtra("type") + "/" + intent.getStringExtra("path"), true);
                            Logger.log("notificationreport", "click style:" + intent.getStringExtra("style") + " type:" + intent.getStringExtra("type") + " text:" + intent.getIntExtra("text", 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.pelvorix.fenlerex.explorer.newfile.notification.cancelordel.action");
            filter.addAction("com.pelvorix.fenlerex.explorer.newfile.notification.click.action");
            try {
                FexApplication.getInstance().registerReceiver(actionReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered from the constructor through the application context, so it lives as long as the
     * singleton.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            FexApplication.getInstance().registerReceiver(screenReceiver, intentFilter);
        }
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) FexApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }


    /**
     * Only styles "01" and "02" get the default header text; the other layouts keep whatever their
     * layout defines.
     */
    private void applyHeaderText(String style, RemoteViews remoteViews) {
        if ("01".equals(style) || "02".equals(style)) {
            remoteViews.setTextViewText(R.id.title_text, app.getString(R.string.new_file_notification_default_header_text));
        }
    }

    /**
     * Chooses a drawable by category, using the alternate set for custom styles. A category 1 file
     * under a custom style uses the loaded thumbnail instead, when one is given and not recycled.
     */
    private void applyIcon(FileEntity entity, RemoteViews remoteViews, Bitmap bitmap) {
        int iconRes;
        boolean useStyle23 = isCustomStyle(style);
        switch (entity.getCategory()) {
            case 1:
                iconRes = useStyle23 ? R.drawable.notification_fileicon_style23_img : R.drawable.notification_fileicon_img;
                break;

            case 2:
                iconRes = useStyle23 ? R.drawable.notification_fileicon_style23_music : R.drawable.notification_fileicon_music;
                break;

            case 3:
                iconRes = useStyle23 ? R.drawable.notification_fileicon_style23_video : R.drawable.notification_fileicon_video;
                break;

            case 5:
                iconRes = useStyle23 ? R.drawable.notification_fileicon_style23_file : R.drawable.notification_fileicon_file;
                break;

            case 6:
                iconRes = useStyle23 ? R.drawable.notification_fileicon_style23_app : R.drawable.notification_fileicon_apk;
                break;

            default:
                iconRes = useStyle23 ? R.drawable.notification_fileicon_style23_other : R.drawable.notification_fileicon_other;
                break;
        }
        if (bitmap != null && !bitmap.isRecycled() && 1 == entity.getCategory() && useStyle23) {
            try {
                // If rounding throws, the unrounded bitmap is still used.
                Bitmap rounded = DensityUtils.toRounded(bitmap);
                bitmap = rounded;
            } catch (Exception e) {
                e.printStackTrace();
            }
            remoteViews.setImageViewBitmap(R.id.icon, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.icon, iconRes);
        }
    }

    /**
     * Only style "04" shows a clock. Minutes are zero-padded and hours are not, so 9:05 shows as
     * "9:05" and 14:07 as "14:07".
     */
    private void applyClock(String style, RemoteViews remoteViews) {
        if ("04".equals(style)) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            remoteViews.setTextViewText(R.id.new_file_notification_style3_time, hour + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)));
        }
    }

    /**
     * Style "05" always shows its fixed default text and ignores the message built for the file.
     */
    private void applySummary(CharSequence message, RemoteViews remoteViews) {
        if ("05".equals(style)) {
            remoteViews.setTextViewText(R.id.new_file_notification_description, app.getString(R.string.str_if_notification_default));
        } else {
            remoteViews.setTextViewText(R.id.new_file_notification_description, message);
        }
    }

    private void applyFileInfo(FileEntity fileEntity, RemoteViews remoteViews) {
        String typeName = getTypeLabel(fileEntity);
        String fileSize = FileUtils.formatSize(fileEntity.getSize());
        remoteViews.setTextViewText(R.id.new_file_notification_title, typeName);
        remoteViews.setTextViewText(R.id.new_file_notification_name, fileSize);
    }

    /**
     * The click intent carries the id, style, type code, text option and path that the click
     * receiver reads back.
     */
    private void showNotification(FileEntity entity, int textOption) {
        int notifyId = notifier.getId();
        Intent clickIntent = createActionIntent("com.pelvorix.fenlerex.explorer.newfile.notification.click.action");
        clickIntent.putExtra("notification_id", notifyId);
        clickIntent.putExtra("style", style);
        clickIntent.putExtra("type", getTypeCode(entity));
        clickIntent.putExtra("text", textOption);
        clickIntent.putExtra("path", entity.getPath());
        notifier.setContentIntent(clickIntent, false);
        // Registered before update so the receiver is in place before the notification can be
        // tapped or dismissed.
        registerActionReceiver();
        notifier.setCustomContentView(remoteViews);
        notifier.update();
        // Clearing the parked file keeps onShowTimeout from showing a file that is already on
        // screen.
        pendingFile = null;
        StatisticsManager.getInstance().logClassSafe("act5");

        try {
            JSONObject data = new JSONObject();
            data.put("eventValue", "show");
            data.put("style", style);
            data.put("type", getTypeCode(entity));
            data.put("text", textOption);
            StatisticsManager.getInstance().logRawEvent("newfile_noti_show", data);
            Logger.log("notificationreport", "show style:" + style + " type:" + getTypeCode(entity) + " text:" + textOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The 0.5 rounds on the later int cast. Example: density 3 and 45 dp give 135.5, which becomes
     * 135.
     */
    public float dpToPx(float dp) {
        float density = app.getResources().getDisplayMetrics().density;
        return density * dp + 0.5f;
    }

    /**
     * The fill order is fixed, but the show happens only in the callback, which may fire later
     * from the app-folder scan.
     */
    final void buildAndShow(final FileEntity entity, Bitmap bitmap) {
        createNotification();
        applyFileInfo(entity, remoteViews);
        applyIcon(entity, remoteViews, bitmap);
        applyClock(style, remoteViews);
        applyHeaderText(style, remoteViews);
        buildMessage(entity, new MessageCallback() {
            @Override
            public void onResult(CharSequence message, int textOption) {
                applySummary(message, remoteViews);
                showNotification(entity, textOption);
            }
        });
    }

    private void saveShowTime() {
        long now = System.currentTimeMillis();
        FeatureSettings.getInstance().putLong("SP_KEY_NOTIFICATION_SHOW_TIME", now);
    }

    // Shows the path relative to "/sdcard" when it lies on a known storage root
    private String getDisplayPath(FileEntity entity) {
        // Only the first matching root is replaced, but String.replace removes every occurrence of
        // it. Example: with root /storage/emulated/0, the path /storage/emulated/0/DCIM/a.jpg
        // becomes /sdcard/DCIM/a.jpg. A null path is returned as null.
        String path = entity.getPath();
        for (String storagePath : PathUtils2.getStoragePaths()) {
            if (path != null && path.contains(storagePath)) {
                String suffix = path.replace(storagePath, "");
                path = "/sdcard" + suffix;
                break;
            }
        }
        return path;
    }

    private Intent createActionIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    /**
     * Every branch calls the callback exactly once with a text option code (1 to 7), except when
     * the callback is null. Checks run in order: APK, low free share, high free share, then the
     * mid range by category. Example: with defaults 10 and 30, 25% free and a video file gives
     * option 3.
     */
    private void buildMessage(FileEntity entity, MessageCallback callback) {
        if (callback == null) {
            return;
        }
        if (entity.getCategory() == 6) {
            String apkMessage = app.getString(R.string.str_new_file_notification_apk_des);
            callback.onResult(apkMessage, 2);
            return;
        }
        // computeUsedPercent returns the available share of the file's volume, so below
        // percentFirst means little free space.
        int storagePercent = computeUsedPercent(entity.getPath());
        if (storagePercent < percentFirst) {
            String lowStorage = app.getString(R.string.str_new_file_notification_storage_low_des);
            String lowMessage = String.format(lowStorage, percentFirst);
            callback.onResult(lowMessage, 5);
            return;
        }
        // Above percentSecond the group name is tried as a package name. An installed app gets an
        // async folder summary (option 6), and anything else gets the shortened path (option 7).
        if (storagePercent > percentSecond) {
            PackageInfo installedApp = getPackageInfo(entity.getGroupName());
            if (installedApp != null) {
                showAppFolder(entity, installedApp, callback);
                return;
            }
            String displayPath = getDisplayPath(entity);
            callback.onResult(displayPath, 7);
            return;
        }
        // Computed only for the 10 to 30 percent range; it is how many more files of this size fit
        // in the default path's free space.
        long projectedFree = estimateFreeSpace(entity);
        if (isCameraImage(entity)) {
            int resId = projectedFree != -1 ? R.string.str_new_file_notification_thumbnail_des : R.string.str_other_files;
            String thumbMessage = app.getString(resId);
            CharSequence formatted = formatSizeText(projectedFree, thumbMessage);
            callback.onResult(formatted, 1);
            return;
        }
        if (entity.getCategory() == 6) {
            String apkMessage = app.getString(R.string.str_new_file_notification_apk_des);
            callback.onResult(apkMessage, 2);
            return;
        }
        if (entity.getCategory() == 3) {
            int resId = projectedFree != -1 ? R.string.str_new_file_notification_video_des : R.string.str_other_files;
            String videoMessage = app.getString(resId);
            CharSequence formatted = formatSizeText(projectedFree, videoMessage);
            callback.onResult(formatted, 3);
            return;
        }
        if (entity.getCategory() == 2) {
            int resId = projectedFree != -1 ? R.string.str_new_file_notification_audio_des : R.string.str_other_files;
            String audioMessage = app.getString(resId);
            CharSequence formatted = formatSizeText(projectedFree, audioMessage);
            callback.onResult(formatted, 4);
            return;
        }
        String displayPath = getDisplayPath(entity);
        callback.onResult(displayPath, 7);
    }

    /**
     * Template filled with an entry of the filetyppe array. The index does not follow the category
     * number, for example category 3 uses entry 1 and category 6 uses entry 3. Unmapped categories
     * use the "other files" string.
     */
    private String getTypeLabel(FileEntity entity) {
        String template = app.getString(R.string.new_file_notification_title);
        String[] types = app.getResources().getStringArray(R.array.filetyppe);
        String type;
        switch (entity.getCategory()) {
            case 1:
                type = types[0];
                break;

            case 2:
                type = types[2];
                break;

            case 3:
                type = types[1];
                break;

            case 4:
                type = types[4];
                break;

            case 5:
                type = types[5];
                break;

            case 6:
                type = types[3];
                break;

            default:
                type = app.getString(R.string.str_other_files);
                break;
        }
        return String.format(template, type);
    }

    private Intent createLogIntent() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show_file_log");
        bundle.putBoolean("showAd", true);
        bundle.putBoolean("showSetting", true);
        bundle.putString("input", sourceTag);
        Intent intent = new Intent(app, NewSplashActivity.class);
        intent.addFlags(335544320);
        intent.putExtra("key_extra_bundle", bundle);
        return intent;
    }

    /**
     * An empty app label is shown as "app"; the size is formatted from bytes.
     */
    private String formatSummary(String name, int count, long size) {
        String template = app.getString(R.string.str_new_file_notification_apk_summary);
        if (TextUtils.isEmpty(name)) {
            name = "app";
        }
        return String.format(template, name, count, FileUtils.formatSize(size));
    }

    /**
     * Lists the app folders, keeps the files of the one whose package matches, and scans them for
     * a count and total size. The result arrives in onFinish with option 6. If listing fails or
     * finds nothing, it falls back to the path with option 7.
     */
    private void showAppFolder(FileEntity entity, PackageInfo packageInfo, MessageCallback callback) {
        final String appName = AppUtils.getAppLabel(app.getPackageManager(), packageInfo.applicationInfo);
        LocalFile folder = new LocalFile();
        folder.setPath("appfolder://");
        FileObjectFilter.AcceptAllFilter filter = new FileObjectFilter.AcceptAllFilter();
        List<FileObject> targets = new ArrayList<>();
        try {
            FileLister lister = new FileLister();
            List<FileObject> groups = lister.listFiles(folder, filter, null);
            if (groups != null) {
                for (FileObject group : groups) {
                    AppCategory category = (AppCategory) group;
                    if (category.appInfo.packageName.equals(packageInfo.packageName)) {
                        targets.addAll(lister.listFiles(category, filter, null));
                    }
                }
            }
        } catch (FileSystemException e) {
            e.printStackTrace();
        }
        if (targets.size() == 0) {
            String displayPath = getDisplayPath(entity);
            callback.onResult(displayPath, 7);
            return;
        }
        // Stored in currentScan because onFinish reads its totals from there; a later call
        // replaces it.
        currentScan = new CopySubTask(targets, FileSystemManager.getDefaultSystem(), true) {
            @Override
            protected void onFinish() {
                super.onFinish();
                if (callback != null && currentScan != null) {
                    CopySubTask.Node progress = currentScan.getTotals();
                    String message = "";
                    if (progress != null) {
                        message = formatSummary(appName, progress.visitCount, progress.totalLength);
                    }
                    callback.onResult(message, 6);
                }
            }
        };
        currentScan.setScanFlags(CopySubTask.MODE_SIMPLE);
        currentScan.start();
    }

    /**
     * The group name is used as the package name; a lookup failure is printed and gives null.
     */
    private PackageInfo getPackageInfo(String packageName) {
        PackageInfo info = null;
        try {
            info = app.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Wraps the first %1$s of the description in a colored font tag, then fills it with the count
     * and the template text and parses it as HTML. Example: "A %1$s B" becomes "A <font
     * color='#ef5028'>%1$s</font> B" before formatting. Without the placeholder or on any
     * exception the raw description is returned.
     */
    private CharSequence formatSizeText(long size, String template) {
        String text = app.getString(R.string.str_new_file_notification_desc);
        try {
            String placeholder = "%1$s";
            int index = text.indexOf(placeholder);
            if (index != -1) {
                String textStr = text.substring(0, index);
                textStr += "<font color='#ef5028'>" + placeholder + "</font>";
                textStr += text.substring(index + placeholder.length());
                CharSequence formatted = Html.fromHtml(String.format(textStr, size, template));
                return formatted;
            } else {
                return text;
            }
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Stats arrays hold total blocks, available blocks and block size at indexes 0, 1 and 2.
     * Example: 250 of 1000 blocks available gives 25. The result is truncated toward zero.
     */
    private int computeUsedPercent(String path) {
        long[] stats = FileUtils.getStorageStats(path);
        final int BLOCK_SIZE_INDEX = 2;
        final int AVAILABLE_BLOCKS_INDEX = 1;
        final int TOTAL_BLOCKS_INDEX = 0;
        float available = (float) stats[AVAILABLE_BLOCKS_INDEX] * stats[BLOCK_SIZE_INDEX];
        float total = (float) stats[TOTAL_BLOCKS_INDEX] * stats[BLOCK_SIZE_INDEX];
        float usedRatio = available / total;
        return (int) (100 * usedRatio);
    }

    /**
     * Example: 1,000,000,000 free bytes and a 4,000,000-byte file give 250; the caller's
     * isEligible check keeps the size non-zero.
     */
    private long estimateFreeSpace(FileEntity entity) {
        long[] stats = FileUtils.getStorageStats(AppPaths.getDefaultPath());
        final int BLOCK_SIZE_INDEX = 2;
        final int AVAILABLE_BLOCKS_INDEX = 1;
        return (stats[AVAILABLE_BLOCKS_INDEX] * stats[BLOCK_SIZE_INDEX]) / entity.getSize();
    }
}
