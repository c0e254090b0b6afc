package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The second settings store ("settings2" preferences): flags and counters of the newer features
 * (new-file notices, auto backup, the cleaner, the recent-files log, reminders).
 */
public class FeatureSettings {

    private static FeatureSettings instance;

    private final Context app;
    private final SharedPreferences prefs;

    private FeatureSettings(Context context) {
        app = context;
        prefs = context.getSharedPreferences("settings2", Context.MODE_PRIVATE);
    }

    /** The settings of the running application (a new application, e.g. in a test, gets its own). */
    public static synchronized FeatureSettings getInstance() {
        FexApplication app = FexApplication.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FeatureSettings(app);
        }
        return instance;
    }

    // ---- plain values ----

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public Set<String> getStringSet(String key) {
        return prefs.getStringSet(key, null);
    }

    /** A null set removes the key. */
    public void putStringSet(String key, Set<String> set) {
        if (set == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putStringSet(key, set).apply();
        }
    }

    /** Writes pending changes to disk at once. */
    public void save() {
        prefs.edit().commit();
    }

    // ---- start ----

    public boolean isFullScreenRationaleEnabled() {
        return prefs.getBoolean("show_permission_rationale", true);
    }

    public void setShowPermissionRationale(boolean show) {
        putBoolean("show_permission_rationale", show);
    }

    public int getSplashType() {
        return prefs.getInt("splash_type", 0);
    }

    public boolean isAdFree() {
        return prefs.getBoolean("ad_free", true);
    }

    public boolean isTestMode() {
        return prefs.getBoolean("test_mode", false);
    }

    // ---- new-file notices ----

    public boolean isNewFileNotifyEnabled() {
        return prefs.getBoolean("key_new_file_notify_setting", true);
    }

    public void setNewFileNotifyEnabled(boolean enabled) {
        putBoolean("key_new_file_notify_setting", enabled);
    }

    public boolean isNewFileFloatEnabled() {
        return prefs.getBoolean("key_new_file_float_setting", true);
    }

    public void setNewFileFloatEnabled(boolean enabled) {
        putBoolean("key_new_file_float_setting", enabled);
    }

    /** True once the user changed the floating-window setting. */
    public boolean isNewFileFloatSetByUser() {
        return prefs.getBoolean("key_new_file_float_by_user", false);
    }

    public void markFloatSettingChanged() {
        prefs.edit().putBoolean("key_new_file_float_by_user", true)
                .putLong("key_float_setting_time", System.currentTimeMillis()).apply();
    }

    public void markNotifySettingChanged() {
        putLong("key_notify_setting_time", System.currentTimeMillis());
    }

    public long getLastNewFileShowTime() {
        return prefs.getLong("last_new_file_show_time", 0L);
    }

    public void setShowFileNotifyCard(boolean show) {
        putBoolean("show_file_notify_card", show);
    }

    public long getLastCheckTime() {
        return prefs.getLong("last_check_time", 0L);
    }

    public void refreshCheckTime() {
        putLong("last_check_time", System.currentTimeMillis());
    }

    // ---- recent-files log ----

    public boolean isLogHintShown() {
        return prefs.getBoolean("log_hint_shown", false);
    }

    public void setLogHintShown(boolean shown) {
        putBoolean("log_hint_shown", shown);
    }

    public List<String> getHiddenFolders() {
        Set<String> set = prefs.getStringSet("log_hidden_folders", null);
        return set == null ? new ArrayList<String>() : new ArrayList<>(set);
    }

    public Set<String> getLogAppFilter() {
        return prefs.getStringSet("log_app_filter", new HashSet<String>());
    }

    public Set<String> getSelectedApkNames() {
        return getLogAppFilter();
    }

    public void setLogApkPackages(Set<String> packages) {
        putStringSet("log_app_filter", packages);
    }

    /** The file type of each log entry type mapped to the icon it shows. */
    public Map<Integer, Integer> getIconMap() {
        Map<Integer, Integer> map = new HashMap<>();
        try {
            JSONObject o = new JSONObject(prefs.getString("log_file_type_map", "{}"));
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(Integer.valueOf(k), o.getInt(k));
            }
        } catch (JSONException | NumberFormatException e) {
            // a damaged value reads as empty
        }
        return map;
    }

    public void setLogFileTypeMap(HashMap<Integer, Integer> map) {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<Integer, Integer> e : map.entrySet()) {
                o.put(String.valueOf(e.getKey()), e.getValue());
            }
        } catch (JSONException e) {
            // keys are never null
        }
        putString("log_file_type_map", o.toString());
    }

    public List<LogChooseFileTypeItem> getLogFileTypes() {
        List<LogChooseFileTypeItem> list = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(prefs.getString("log_file_types", "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                list.add(new LogChooseFileTypeItem(o.getInt("type"), o.getInt("icon"),
                        o.optString("text", null), true));
            }
        } catch (JSONException e) {
            // a damaged value reads as empty
        }
        return list;
    }

    public List<LogChooseFileTypeItem> getFileTypeFilter() {
        return getLogFileTypes();
    }

    public void setLogFileTypeItems(List<LogChooseFileTypeItem> items) {
        JSONArray a = new JSONArray();
        try {
            for (LogChooseFileTypeItem item : items) {
                a.put(new JSONObject().put("type", item.type).put("icon", item.icon).put("text", item.textId));
            }
        } catch (JSONException e) {
            return;
        }
        putString("log_file_types", a.toString());
    }

    public boolean isFloatReminderShown() {
        return prefs.getBoolean("float_reminder_shown", false);
    }

    public void setFloatReminderShown() {
        putBoolean("float_reminder_shown", true);
    }

    public int getFloatReminderCount() {
        return prefs.getInt("float_reminder_count", 0);
    }

    public void increaseFloatReminderCount() {
        putInt("float_reminder_count", getFloatReminderCount() + 1);
    }

    public boolean isNotificationReminderShown() {
        return prefs.getBoolean("notification_reminder_shown", false);
    }

    public void setNotificationReminderShown() {
        putBoolean("notification_reminder_shown", true);
    }

    public int getNotificationReminderCount() {
        return prefs.getInt("notification_reminder_count", 0);
    }

    public void increaseNotificationReminderCount() {
        putInt("notification_reminder_count", getNotificationReminderCount() + 1);
    }

    // ---- auto backup ----

    public int getBackupState(int type) {
        return prefs.getInt("backup_state_" + type, 0);
    }

    public void setBackupState(int type, int state) {
        putInt("backup_state_" + type, state);
    }

    public boolean isImageBackupEnabled() {
        return prefs.getBoolean("backup_enabled_1", false);
    }

    public void setImageBackupEnabled(boolean enabled) {
        putBoolean("backup_enabled_1", enabled);
    }

    public boolean isVideoBackupEnabled() {
        return prefs.getBoolean("backup_enabled_2", false);
    }

    public void setVideoBackupEnabled(boolean enabled) {
        putBoolean("backup_enabled_2", enabled);
    }

    public boolean isMusicBackupEnabled() {
        return prefs.getBoolean("backup_enabled_3", false);
    }

    public void setMusicBackupEnabled(boolean enabled) {
        putBoolean("backup_enabled_3", enabled);
    }

    public boolean isFileBackupEnabled() {
        return prefs.getBoolean("backup_enabled_4", false);
    }

    public void setFileBackupEnabled(boolean enabled) {
        putBoolean("backup_enabled_4", enabled);
    }

    public long getImageBackupSize() {
        return prefs.getLong("backup_size_1", 0L);
    }

    public long getVideoBackupSize() {
        return prefs.getLong("backup_size_2", 0L);
    }

    public long getMusicBackupSize() {
        return prefs.getLong("backup_size_3", 0L);
    }

    public long getFileBackupSize() {
        return prefs.getLong("backup_size_4", 0L);
    }

    /** Adds the size of a file the type's backup copied to its backed-up size. */
    public void addBackupSize(int type, long size) {
        putLong("backup_size_" + type, prefs.getLong("backup_size_" + type, 0L) + size);
    }

    public boolean isWifiOnly() {
        return prefs.getBoolean("backup_wifi_only", true);
    }

    public boolean isBackupWhenOpening() {
        return prefs.getBoolean("backup_when_opening", false);
    }

    public void setBackupWhenOpening(boolean enabled) {
        putBoolean("backup_when_opening", enabled);
    }

    public int getBackupIntervalIndex() {
        return prefs.getInt("backup_interval_index", 0);
    }

    public void setBackupIntervalIndex(int index) {
        putInt("backup_interval_index", index);
    }

    public void setBackupInterval(long interval) {
        putLong("backup_interval", interval);
    }

    public boolean needShowBackupGuide() {
        return !prefs.getBoolean("backup_guide_shown", false);
    }

    public void setBackupGuideShown() {
        putBoolean("backup_guide_shown", true);
    }

    /** Whether the explorer may still show the automatic-backup banner (it shows once). */
    public boolean isAutoBackupBannerEnabled() {
        return prefs.getBoolean("auto_backup_banner", true);
    }

    public void setAutoBackupBannerEnabled(boolean enabled) {
        putBoolean("auto_backup_banner", enabled);
    }

    // ---- cleaner and analysis ----

    public void setLastJunkSize(long size) {
        putLong("last_junk_size", size);
    }

    public void setPendingJunkSize(long size) {
        putLong("pending_junk_size", size);
    }

    public void addCleanedSize(long size) {
        putLong("cleaned_size", prefs.getLong("cleaned_size", 0L) + size);
    }

    public void setLastCleanTime(long time) {
        putLong("last_clean_time", time);
    }

    public void updateLastCleanTime() {
        setLastCleanTime(System.currentTimeMillis());
    }

    public void setAnalyzeClickTime(long time) {
        putLong("analyze_click_time", time);
    }

    // ---- tips and unlock prompts ----

    public boolean isVideoEditorTipEnabled() {
        return !prefs.getBoolean("video_editor_tip_shown", false);
    }

    public void markVideoEditorTipShown() {
        putBoolean("video_editor_tip_shown", true);
    }

    public boolean isRefreshPending() {
        return prefs.getBoolean("refresh_pending", false);
    }

    public void clearRefreshPending() {
        putBoolean("refresh_pending", false);
    }

    // NetworkStateReceiver asks these before it restarts the backup of folders (4), pictures (1),
    // music (3) and videos (2): each tells whether that type's backup is switched on

    public boolean isFtpServerEnabled() {
        return isFileBackupEnabled();
    }

    public boolean isHttpServerEnabled() {
        return isImageBackupEnabled();
    }

    public boolean isSftpServerEnabled() {
        return isMusicBackupEnabled();
    }

    public boolean isWebDavServerEnabled() {
        return isVideoBackupEnabled();
    }
}
