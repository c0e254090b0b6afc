/*
 * Watches file creation and modification events from ScanResultStore and sends each one to a
 * floating window, to a notification-bar notifier, or to both. Each route is filtered by
 * per-category toggles, by an optional group-name set and, for modifications, by named and unnamed
 * flags. A lazily created singleton loads its flags from FeatureSettings in its constructor and
 * then registers the listener, so init() or getInstance() must run before any event is handled.
 * Setters such as setEnabled and setNewFileNotify save the user's choice and update the in-memory
 * flags; setFloating passes the change to the float controller on the main thread. reportDaily
 * sends statistics events, each guarded by its own DailyCounter.
 */
package app.core;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.pop.utils.NetworkUtils;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.floatingwindows.FloatViewController;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.DailyCounter;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TaskExecutor;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFileMonitor {
    /**
     * Only builds the singleton, which loads the settings and registers the file listener as a
     * side effect.
     */
    public static void init() {
        getInstance();
    }

    // 是否启用浮窗
    private boolean enabled;
    // 是否监测命名文件
    private boolean notifyNamedEnabled;
    // 是否监测匿名文件
    private boolean notifyUnnamedEnabled;
    // 浮窗延时
    private int delayHours;
    // 每个分类是否显示提醒
    private SparseBooleanArray typeEnabledMap = new SparseBooleanArray();
    /**
     * Uses the same category keys as typeEnabledMap, but is filled from a different settings key
     * by loadNotificationBarSettings and gates the notification-bar path.
     */
    private SparseBooleanArray notificationTypeMap = new SparseBooleanArray();
    /**
     * Each counter guards one block of reportDaily. A block runs while its count is below 1 and
     * then increments the counter.
     */
    private DailyCounter keepAliveFlag;
    private DailyCounter floatOpenedFlag;
    private DailyCounter splashAdFlag;
    private DailyCounter dailyReportFlag;
    // 是否在floating window中启用
    private boolean floatingEnabled;
    /**
     * Copied from the stored notify switch in initState and changed by setNewFileNotify.
     * dispatchFileEvent checks it.
     */
    private boolean notifyEnabled;
    private static NewFileMonitor instance;

    /**
     * Runs on a pooled background thread. It gathers screen size, tablet and TV flags and whether
     * two packages are installed, then logs them as one device_screen_info event. Any exception is
     * only printed and never reaches the caller.
     */
    private void reportDeviceInfo() {
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                try {
                    FexApplication context = FexApplication.getInstance();
                    double inches = ScreenUtils.getScreenInches(context);
                    boolean isTablet = ScreenUtils.isTablet(inches);

                    boolean isOnAndroidTv = CommonUtils.isOnRealAndroidTv();
                    boolean isOnTv = CommonUtils.isTvMode();
                    boolean hasGooglePlay = AppUtils.isAppInstalled("com.android.vending");
                    boolean hasFaceBook = AppUtils.isAppInstalled("com.facebook.katana");

                    boolean isMonitor = CommonUtils.isMonitor(context);
                    JSONObject json = new JSONObject();
                    json.put("isTablet", isTablet ? 1 : 0);
                    json.put("inches", inches);
                    json.put("isOnRealAndroidTv", isOnAndroidTv);
                    json.put("isOnTv", isOnTv);
                    json.put("hasGooglePlay", hasGooglePlay);
                    json.put("hasFaceBook", hasFaceBook);
                    json.put("isMonitor", isMonitor);
                    StatisticsManager.getInstance().logEventQuiet("device_screen_info", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void reportKeepAlive() {
        StatisticsManager.getInstance().logClassWithValue("act6", "keepalive_daily");
    }

    private void probeGooglePlay() {
        AppUtils.isAppInstalled("com.android.vending");
    }

    /**
     * 报告new file float 打开比例
     */
    private void reportNewFileFloat() {
        // Chooses the event name and eventValue from three flags. If float and notify are both
        // off, the event is newfile_float_not_opened, and eventValue is setting when the user set
        // it, otherwise success or fail from the stored fetch flag. If either is on, the event is
        // newfile_float_opened and eventValue is setting or cms. openType is then 2 when both are
        // on, 1 for float only and 0 for notify only.
        boolean regulation = FeatureSettings.getInstance().isNewFileFloatEnabled();
        boolean clip = FeatureSettings.getInstance().isNewFileNotifyEnabled();
        boolean settings = FeatureSettings.getInstance().isNewFileFloatSetByUser();

        String openType = null;
        String open = "newfile_float_opened";
        String eventValue = "setting";

        if (!regulation && !clip) {
            if (!settings) {
                boolean cmsGetSuccess = FeatureSettings.getInstance().getBoolean("key_new_file_notify_cms_get_success", false);
                if (cmsGetSuccess) {
                    eventValue = "success";
                } else {
                    eventValue = "fail";
                }
            }

            open = "newfile_float_not_opened";
        } else {
            if (!settings) {
                eventValue = "cms";
            }

            if (regulation && clip) {
                openType = "2";
            } else if (regulation) {
                openType = "1";
            } else {
                openType = "0";
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("eventValue", eventValue);
            // openType stays null on the not-opened path, so that event carries no openType field.
            if (!TextUtils.isEmpty(openType)) {
                object.put("openType", openType);
            }

            StatisticsManager.getInstance().logRawEvent(open, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the splash type is 1. It counts one of two channel-specific events when the
     * stored channel matches one of them, and logs nothing for an empty or any other channel.
     */
    private void reportSplashAd() {
        int splashType = FeatureSettings.getInstance().getSplashType();
        String splashChannel = FeatureSettings.getInstance().getString("splash_ad_channel", "");
        if (splashType == 1) {
            if(!TextUtils.isEmpty(splashChannel)){
                if("ogury".equals(splashChannel)){
                    StatisticsManager.getInstance().logCount("splash_ad_open_og");
                }else if("duad".equals(splashChannel)){
                    StatisticsManager.getInstance().logCount("splash_ad_open_du");
                }
            }
        }
    }

    /**
     * Logs splash_ad_open only when the splash type is 1. A JSON failure is only printed.
     */
    private void reportSplashOpen() {
        int splashType = FeatureSettings.getInstance().getSplashType();
        if (splashType == 1) {
            JSONObject object = new JSONObject();
            try {
                object.put("eventValue", "splash_ad_open");
                StatisticsManager.getInstance().logRawEvent("splash_ad_open", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked creation under the class lock. The first caller also runs initState and the
     * listener registration inside the constructor.
     */
    public static NewFileMonitor getInstance() {
        if (instance == null) {
            synchronized (NewFileMonitor.class) {
                if (instance == null) {
                    instance = new NewFileMonitor();
                }
            }
        }
        return instance;
    }

    private NewFileMonitor() {
        // State is loaded before the listener is registered, so the first callback already sees
        // filled category maps and flags.
        initState();
        registerLogListener();
    }

    private void registerLogListener() {
        ScanResultStore.getInstance().addListener(new FileLogListener() {

            // Feeds ProgressTracker for every created file, even while the monitor is disabled.
            // The float path also requires the group name to be in new_file_apk_from_setting when
            // that set is non-empty, while a null or empty set lets every group through. The
            // notification path ignores that set; for example, with the set {"DCIM"} a file in
            // group Download gets no float but can still be notified. The notification refresh at
            // the end always runs.
            @Override
            public void onFileCreated(FileEntity fe) {
                ProgressTracker.getInstance().update(fe.getSize(), System.currentTimeMillis());

                if (isEnabled()) {
                    Set<String> apkSet = FeatureSettings.getInstance().getStringSet("new_file_apk_from_setting");
                    boolean enabled = apkSet == null || apkSet.size() <= 0 || apkSet.contains(fe.getGroupName());
                    if (enabled) {
                        if (isTypeEnabled(fe.getCategory())) {
                            Logger.e("--newFile--","onCreateLog:" + fe.getPath());
                            showCreatedFloat(fe, isCameraFile(fe));
                        }
                    }
                    if (isNotificationBarTypeEnabled(fe.getCategory())) {
                        Logger.e("--newFile--","onCreateLog:" + fe.getPath());
                        notifyCreated(fe, isCameraFile(fe));
                    }
                }
                SdNotificationManager.getInstance().updateIfGranted();
            }

            // Unlike creation, both paths also require the named or unnamed flag that matches
            // whether the group name is empty. A failed check returns from the whole method, which
            // skips the later path and the final notification refresh. With both flags false, as
            // initState leaves them, any modified file whose category is on in either map returns
            // at that point.
            @Override
            public void onFileModified(FileEntity fe) {
                if (isEnabled()) {
                    if (isTypeEnabled(fe.getCategory())) {
                        if (TextUtils.isEmpty(fe.getGroupName())) {
                            if (!isNotifyUnnamedEnabled()) {
                                return;
                            }
                        } else {
                            if (!isNotifyNamedEnabled()) {
                                return;
                            }
                        }
                        Logger.e("--newFile--","onModifyLog:" + fe.getPath());
                        showModifiedFloat(fe, isCameraFile(fe));
                    }
                }

                if (isEnabled()) {
                    if (isNotificationBarTypeEnabled(fe.getCategory())) {
                        if (TextUtils.isEmpty(fe.getGroupName())) {
                            if (!isNotifyUnnamedEnabled()) {
                                return;
                            }
                        } else {
                            if (!isNotifyNamedEnabled()) {
                                return;
                            }
                        }
                        Logger.e("--newFile--","onModifyLog:" + fe.getPath());
                        notifyModified(fe, isCameraFile(fe));
                    }
                }
                SdNotificationManager.getInstance().updateIfGranted();
            }
        });
    }

    private void initState() {
        // When the 14-day window has expired and no notify setting was ever saved, the stored
        // float switch is turned off before floatingEnabled is read from it, so the in-memory flag
        // reflects that reset.
        if (isSettingExpired() && !FeatureSettings.getInstance().contains("key_new_file_notify_setting")) {
            FeatureSettings.getInstance().setNewFileFloatEnabled(false);
        }

        enabled = true;
        notifyNamedEnabled = false;
        notifyUnnamedEnabled = false;
        delayHours = 0;

        floatingEnabled = FeatureSettings.getInstance().isNewFileFloatEnabled();
        notifyEnabled = FeatureSettings.getInstance().isNewFileNotifyEnabled();
        loadNotifySettings();

        // The keep-alive counter is created with an extra argument of 6, while the other three use
        // only a name.
        keepAliveFlag = new DailyCounter("keep_alive", 6);
        floatOpenedFlag = new DailyCounter("new_file_float_opened");
        splashAdFlag = new DailyCounter("splash_ad_opened");
        dailyReportFlag = new DailyCounter("daily_report");

        loadNotificationBarSettings();
    }

    /**
     * True only for category 1 files whose group name contains DCIM or Screenshots as a substring.
     * For example, group Camera/DCIM with category 1 is true, the same group with category 2 is
     * false, and a null group name is false.
     */
    public static boolean isCameraFile(FileEntity fe) {
        String[] cameraFolders = {"DCIM", "Screenshots"};
        String groupName;
        for (String folder: cameraFolders) {
            groupName = fe.getGroupName();
            if (groupName != null && groupName.contains(folder) && fe.getCategory() == 1) {
                return true;
            }
        }
        return false;
    }

    private void notifyModified(FileEntity entry, boolean isCameraFile) {
        dispatchFileEvent(entry, 1, isCameraFile);
    }

    private void notifyCreated(FileEntity entry, boolean isCameraFile) {
        dispatchFileEvent(entry, 0, isCameraFile);
    }

    /**
     * Gate for the float path. Besides a named entry and the enabled and floatingEnabled flags,
     * more than delayHours must have passed since the stored last show time. Example: delayHours 2
     * gives 7,200,000 ms, so an event one hour after the last show is dropped. The controller is
     * called on the main thread, with type 0 for a creation and 1 for a modification.
     */
    private void showFloatWindow(FileEntity entry, final int type, final boolean isCameraFile) {
        long lastNewFileShowTime = FeatureSettings.getInstance().getLastNewFileShowTime();
        long now = System.currentTimeMillis();
        if (entry == null
                || TextUtils.isEmpty(entry.getName())
                || !enabled
                || !floatingEnabled
                || now - lastNewFileShowTime <= delayHours * 3600000) {
            return;
        }

        final FileEntity file = entry;
        CommonUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                FloatViewController.getInstance().addFile(file, type, isCameraFile);
            }
        });
    }

    private void showModifiedFloat(FileEntity entry, boolean isCameraFile) {
        showFloatWindow(entry, 1, isCameraFile);
    }

    private void showCreatedFloat(FileEntity entry, boolean isCameraFile) {
        showFloatWindow(entry, 0, isCameraFile);
    }

    /**
     * Gate for the notification path. It drops null or unnamed entries, and drops everything while
     * enabled or notifyEnabled is off.
     */
    private void dispatchFileEvent(FileEntity entry, int type, boolean isCameraFile) {
        if (entry == null
                || TextUtils.isEmpty(entry.getName())
                || !enabled
                || !notifyEnabled) {
            return;
        }

        NewFileNotifier.getInstance().notifyNewFile(entry, isCameraFile);
    }

    /**
     * Saves the float switch as on and marks the setting changed, clears the delay, and turns
     * floating on, which posts a flush of pending floats. It then fires the scene-changed
     * callback.
     */
    public void enable() {
        FeatureSettings.getInstance().markFloatSettingChanged();
        FeatureSettings.getInstance().setNewFileFloatEnabled(true);
        getInstance().setDelayHours(0);
        getInstance().setFloatingEnabled(true);
        fireSceneChanged();
    }

    /**
     * Always saves the value, marks it changed and clears the delay. For true it then continues
     * into enable, which also fires the scene-changed callback. For false, setFloatingEnabled
     * posts a reset of the float controller.
     */
    public void setEnabled(boolean set) {
        FeatureSettings.getInstance().setNewFileFloatEnabled(set);
        FeatureSettings.getInstance().markFloatSettingChanged();
        setDelayHours(0);
        setFloatingEnabled(set);
        if (set) {
            enable();
        }
    }

    /**
     * Saves the notify switch, marks both the float and notify settings as changed and updates
     * notifyEnabled. The scene callback fires only when turning the switch on.
     */
    public void setNewFileNotify(boolean set) {
        FeatureSettings.getInstance().setNewFileNotifyEnabled(set);
        FeatureSettings.getInstance().markFloatSettingChanged();
        FeatureSettings.getInstance().markNotifySettingChanged();
        setNotifyEnabled(set);
        if (set) {
            fireSceneChanged();
        }
    }

    /**
     * Because each block increments its counter after running, repeated calls while a counter is
     * at 1 or more send nothing again.
     */
    public void reportDaily() {
        if (keepAliveFlag.getCount() < 1) {
            reportKeepAlive();
            probeGooglePlay();
            reportDeviceInfo();
            keepAliveFlag.increment();
        }

        if (floatOpenedFlag.getCount() < 1) {
            reportNewFileFloat();
            floatOpenedFlag.increment();
        }

        if (splashAdFlag.getCount() < 1) {
            // The counter is incremented before the delayed post, so a second call during the
            // 2-second delay does not queue another splash report.
            splashAdFlag.increment();
            CommonUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportSplashOpen();
                    reportSplashAd();
                }
            }, 2000L);
        }

        if (dailyReportFlag.getCount() < 1) {
            // Root mode and premium state are sent as 1 or 0 in two separate events. A JSON
            // failure in either is only printed, and the counter is still incremented.
            boolean root = AppSettings.getInstance().isRootMode();
            int rootValue = root ? 1 : 0;

            try {
                JSONObject objectRoot = new JSONObject();
                objectRoot.put("su", rootValue);
                StatisticsManager.getInstance().logRawEvent("esuen", objectRoot);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            boolean premiumEnabled = PremiumManager.getInstance().isFeatureEnabled();
            int value = premiumEnabled ? 1 : 0;
            try {
                JSONObject objectPre = new JSONObject();
                objectPre.put("premium", value);
                StatisticsManager.getInstance().logRawEvent("prstre", objectPre);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dailyReportFlag.increment();
        }
    }

    public void setNotifyEnabled(boolean set) {
        this.notifyEnabled = set;
    }

    /**
     * Maps category names from a string-array resource to category keys 1 to 6. If the lookup
     * throws, a built-in list is used instead. With no saved set, every category is on, while an
     * empty saved set turns every category off. Otherwise key 1 reads index 0, key 2 index 2, key
     * 3 index 1, key 4 index 4, key 5 index 5 and key 6 index 3. With the fallback list this gives
     * 1=img, 2=mus, 3=vid, 4=doc, 5=zip and 6=apk, matching the log labels. The array must hold at
     * least six names.
     */
    public void loadNotificationBarSettings() {
        String[] cachedCategories;
        try {
            Resources resources = FexApplication.getInstance().getResources();
            cachedCategories = resources.getStringArray(2130903060);
        } catch (Exception e) {
            e.printStackTrace();
            cachedCategories = new String[] {"img", "vid", "mus", "apk", "doc", "zip"};
        }
        Set<String> settings = FeatureSettings.getInstance().getStringSet("new_file_notificationbar_setting");
        if (settings == null) {
            notificationTypeMap.put(1, true);
            notificationTypeMap.put(2, true);
            notificationTypeMap.put(3, true);
            notificationTypeMap.put(4, true);
            notificationTypeMap.put(5, true);
            notificationTypeMap.put(6, true);
        } else {
            notificationTypeMap.put(1, settings.contains(cachedCategories[0]));
            notificationTypeMap.put(2, settings.contains(cachedCategories[2]));
            notificationTypeMap.put(3, settings.contains(cachedCategories[1]));
            notificationTypeMap.put(4, settings.contains(cachedCategories[4]));
            notificationTypeMap.put(5, settings.contains(cachedCategories[5]));
            notificationTypeMap.put(6, settings.contains(cachedCategories[3]));
        }
        Logger.e("NewFileNotify", "image: " + notificationTypeMap.get(1) + ", audio: " + notificationTypeMap.get(2) + ", video: " + notificationTypeMap.get(3) + ", text: " + notificationTypeMap.get(4) + ", zip: " + notificationTypeMap.get(5) + ", apk: " + notificationTypeMap.get(6));
    }

    /**
     * Uses the same name-to-key mapping and defaults as loadNotificationBarSettings, but reads
     * new_file_notify_setting into typeEnabledMap, which gates the float path.
     */
    public void loadNotifySettings() {
        String[] cachedCategories;
        try {
            Resources resources = FexApplication.getInstance().getResources();
            cachedCategories = resources.getStringArray(2130903060);
        } catch (Exception e) {
            e.printStackTrace();
            cachedCategories = new String[] {"img", "vid", "mus", "apk", "doc", "zip"};
        }

        Set<String> settings = FeatureSettings.getInstance().getStringSet("new_file_notify_setting");
        if (settings == null) {
            typeEnabledMap.put(1, true);
            typeEnabledMap.put(2, true);
            typeEnabledMap.put(3, true);
            typeEnabledMap.put(4, true);
            typeEnabledMap.put(5, true);
            typeEnabledMap.put(6, true);
        } else {
            typeEnabledMap.put(1, settings.contains(cachedCategories[0]));
            typeEnabledMap.put(2, settings.contains(cachedCategories[2]));
            typeEnabledMap.put(3, settings.contains(cachedCategories[1]));
            typeEnabledMap.put(4, settings.contains(cachedCategories[4]));
            typeEnabledMap.put(5, settings.contains(cachedCategories[5]));
            typeEnabledMap.put(6, settings.contains(cachedCategories[3]));
        }

        Logger.e("NewFileNotify", "image: " + typeEnabledMap.get(1) + ", audio: " + typeEnabledMap.get(2) + ", video: " + typeEnabledMap.get(3) + ", text: " + typeEnabledMap.get(4) + ", zip: " + typeEnabledMap.get(5) + ", apk: " + typeEnabledMap.get(6));
    }

    public void setFloatingEnabled(boolean set) {
        setFloating(set, true);
    }

    /**
     * The flag changes at once. With flush, it posts to the main thread either a flush of pending
     * floats, when turning on while enabled, or a reset of the controller otherwise. The enabled
     * field is read when the runnable runs, not when it is posted.
     */
    public void setFloating(final boolean set, boolean flush) {
        this.floatingEnabled = set;
        if (flush) {
            CommonUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (set && NewFileMonitor.this.enabled) {
                        FloatViewController.getInstance().flushPending();
                    } else {
                        FloatViewController.getInstance().reset();
                    }
                }
            });
        }
    }

    public void setDelayHours(int delayHours) {
        this.delayHours = delayHours;
    }

    public boolean isNotifyNamedEnabled() {
        return notifyNamedEnabled;
    }

    public boolean isNotifyUnnamedEnabled() {
        return notifyUnnamedEnabled;
    }

    /**
     * SparseBooleanArray.get returns false for an unknown key, so any category outside 1 to 6
     * never reaches the notification path. isTypeEnabled has the same default.
     */
    public boolean isNotificationBarTypeEnabled(int type) {
        return notificationTypeMap.get(type);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTypeEnabled(int type) {
        return typeEnabledMap.get(type);
    }

    public boolean isSettingExpired() {
        // 14 天
        long interval = 1209600000L;
        return NetworkUtils.isExpired(interval);
    }

    /**
     * True only when floats are not blocked by the restricted mode, the monitor is enabled, the
     * stored float switch is off and the user has not set it.
     */
    public boolean shouldShowNewFileFloat() {
        if (FexApplication.getInstance().restricted && !AppSettings.getInstance().isFloatAllowed()) {
            return false;
        }

        if (!getInstance().isEnabled()) {
            return false;
        }

        boolean regulation = FeatureSettings.getInstance().isNewFileFloatEnabled();

        if (regulation) {
            return false;
        }

        boolean settings = FeatureSettings.getInstance().isNewFileFloatSetByUser();

        return !settings;
    }

    public interface Callback2 {
        void onSceneChanged();
    }

    private static Callback2 callback;

    /**
     * Does nothing while no callback is set. It synchronizes on the monitor instance, not on the
     * class.
     */
    public synchronized void fireSceneChanged() {
        if (callback != null) {
            callback.onSceneChanged();
        }
    }
}
