package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import app.core.ConnectionManager;
import app.core.DefaultSortConfig;
import app.core.FileBrowserHost;
import app.core.LoginManager;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's settings, kept in the app's default SharedPreferences (the file the settings screens
 * write), with the defaults the program starts from. Also the store of saved servers, bookmarks
 * and other small lists, each under its own key.
 */
public class AppSettings {

    /** Told when a saved server is added, renamed or removed. */
    public interface ServerChangeListener {
        /** type 0: a saved server; connected: it was found on the network rather than saved. */
        void onServerChanged(String path, boolean connected, int type);
    }

    private static final String SERVER_PREFIX = "server_";
    private static final String ALIAS_PREFIX = "server_alias_";
    private static final String OPTION_PREFIX = "server_option_";
    private static final String ORDER_PREFIX = "server_order_";
    private static final String MOUNT_PREFIX = "mount_name_";
    private static final String EXPANDED_PREFIX = "net_group_expanded_";
    private static final String UUID_PREFIX = "volume_uuid_";
    private static final String PAGE_PREFIX = "page_path_";
    private static final String TRANSFER_TIME_PREFIX = "last_transfer_time_";
    private static final String PROTECTED_APPS = "protected_apps";
    // the apps added in AppListDialog (addProtectedApp) are the list AppCheckUpdateList shows
    private static final String CHECK_UPDATE_APPS = PROTECTED_APPS;
    private static final String DEFAULT_DOCUMENT_EXTS = "txt,doc,docx,xls,xlsx,ppt,pptx,pdf,wps,rtf,epub,odt";

    private static AppSettings instance;

    private final Context app;
    private final SharedPreferences prefs;
    private final List<ServerChangeListener> serverListeners = new CopyOnWriteArrayList<>();
    private boolean showHiddenFiles;
    private DateFormat dateFormat;

    private AppSettings(Context context) {
        app = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadSettings();
    }

    /** The settings of the running application (a new application, e.g. in a test, gets its own). */
    public static synchronized AppSettings getInstance() {
        FexApplication app = FexApplication.getInstance();
        if (instance == null || instance.app != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public static AppSettings get() {
        return getInstance();
    }

    public static AppSettings getSettings() {
        return getInstance();
    }

    /** Reads the values that are cached in memory again from the store. */
    public void loadSettings() {
        showHiddenFiles = prefs.getBoolean("show_hidden_files", false);
        String pattern = prefs.getString("date_format", "yyyy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /** Writes pending changes to disk at once. */
    public void syncSettings() {
        prefs.edit().commit();
    }

    public void flush() {
        syncSettings();
    }

    // ---- plain values ----

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // ---- privacy and start ----

    public boolean isPrivacyAgreed() {
        return prefs.getBoolean("privacy_agreed", false);
    }

    public void setPrivacyAgreed() {
        prefs.edit().putBoolean("privacy_agreed", true).commit();
    }

    /** The user's own go-ahead before the storage permission is asked: the agreed privacy terms. */
    public boolean isPermissionConfirmed() {
        return isPrivacyAgreed();
    }

    public long getProtectStartTime() {
        long ts = prefs.getLong("protect_start_time", 0L);
        if (ts == 0L) {
            ts = System.currentTimeMillis();
            prefs.edit().putLong("protect_start_time", ts).apply();
        }
        return ts;
    }

    public void setLastDailyReportTime(long time) {
        putLong("last_daily_report_time", time);
    }

    public String getUserStatus() {
        return prefs.getString("user_status", "free");
    }

    public String getUserSku() {
        return prefs.getString("user_sku", "");
    }

    public String getLanguage() {
        return prefs.getString("language", "");
    }

    public void setTempModeTime(long time) {
        putLong("temp_mode_time", time);
    }

    public void recordDialogShown() {
        putLong("progress_dialog_shown_count", prefs.getLong("progress_dialog_shown_count", 0L) + 1);
    }

    // ---- browsing ----

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public boolean isShowHidden() {
        return isShowHiddenFiles();
    }

    public void setShowHiddenFiles(boolean show, boolean save) {
        showHiddenFiles = show;
        if (save) {
            putBoolean("show_hidden_files", show);
        }
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public int getSortOrder() {
        return prefs.getInt("sort_order", 0);
    }

    /** The order a folder's entries are listed in: by name, ascending unless sort order 1 is set. */
    public FileBrowserHost getFileComparator(String path) {
        return new DefaultSortConfig(getSortOrder() != 1);
    }

    public boolean isShowSize() {
        return prefs.getBoolean("show_size", true);
    }

    public boolean isMenuTitleShown() {
        return prefs.getBoolean("menu_title_shown", true);
    }

    public boolean isToolbarTwoRows() {
        return prefs.getBoolean("toolbar_two_rows", false);
    }

    public void setToolbarTwoRows(boolean twoRows) {
        putBoolean("toolbar_two_rows", twoRows);
    }

    public boolean isToggleViewEnabled() {
        return prefs.getBoolean("toggle_view", true);
    }

    public boolean isGestureEnabled() {
        return prefs.getBoolean("gesture_enabled", false);
    }

    public void setGestureEnabled(boolean enabled) {
        putBoolean("gesture_enabled", enabled);
    }

    public boolean isExtraOptionsEnabled() {
        return prefs.getBoolean("extra_options_enabled", false);
    }

    public boolean isExtraOptionsUnlocked() {
        return prefs.getBoolean("extra_options_unlocked", false);
    }

    public boolean isRememberChoice() {
        return prefs.getBoolean("remember_choice", false);
    }

    public void setRememberChoice(boolean remember) {
        putBoolean("remember_choice", remember);
    }

    public boolean isHideFinishedNotice() {
        return prefs.getBoolean("hide_finished_notice", false);
    }

    public boolean isAsyncScanEnabled() {
        return prefs.getBoolean("async_scan", true);
    }

    public int getCategoryQueryOption() {
        return showHiddenFiles ? 1 : 0;
    }

    public boolean isRootMode() {
        return prefs.getBoolean("root_mode", false);
    }

    public boolean isRootExplorerEnabled() {
        return prefs.getBoolean("root_explorer", false);
    }

    public boolean isRootPermissionGranted() {
        return prefs.getBoolean("root_granted", false);
    }

    public String getEstoolResourceName() {
        return prefs.getString("estool_resource", null);
    }

    public void setEstoolResourceName(String name) {
        putString("estool_resource", name);
    }

    public boolean isInstallCheckEnabled() {
        return prefs.getBoolean("install_check", true);
    }

    public boolean isShowRemnantFoldersEnabled() {
        return prefs.getBoolean("show_remnant_folders", true);
    }

    public boolean isFloatAllowed() {
        return prefs.getBoolean("float_allowed", false);
    }

    public String getDefaultUrl() {
        return prefs.getString("default_url", "about:blank");
    }

    // ---- pages, home and navigation ----

    /** The path stored for a page key (e.g. "Market" for the home page), or the key itself. */
    public String getStoredPath(String key) {
        return prefs.getString(PAGE_PREFIX + key, key);
    }

    public String getHomePagePath(String def) {
        return prefs.getString(PAGE_PREFIX + "Market", def);
    }

    /** The path the explorer's first window opens (the default window). */
    public void setHomePagePath(String path) {
        prefs.edit().putString(PAGE_PREFIX + "Market", path).apply();
    }

    public String getDefaultValue() {
        return getHomePagePath("#home_page#");
    }

    /** Sets the page back to its own path. */
    public void resetPage(String key) {
        prefs.edit().remove(PAGE_PREFIX + key).apply();
    }

    public String[] getHomeShortcuts() {
        String s = prefs.getString("home_shortcuts", null);
        return TextUtils.isEmpty(s) ? null : s.split(",");
    }

    public void setHomeShortcuts(List<String> types) {
        prefs.edit().putString("home_shortcuts", types == null ? "" : TextUtils.join(",", types))
                .putBoolean("home_shortcuts_customized", true).apply();
    }

    public boolean isHomeShortcutsCustomized() {
        return prefs.getBoolean("home_shortcuts_customized", false);
    }

    public boolean isShowHomeLog() {
        return prefs.getBoolean("show_home_log", true);
    }

    public boolean isLogHeaderShown() {
        return prefs.getBoolean("log_header_shown", true);
    }

    public long getLogStartTime() {
        return prefs.getLong("log_start_time", 0L);
    }

    /** Hides what the recent-files log showed so far. */
    public void clearLog() {
        putLong("log_start_time", System.currentTimeMillis());
    }

    public String getLeftNaviState() {
        return prefs.getString("left_navi_state", null);
    }

    public void setLeftNaviState(Object state) {
        putString("left_navi_state", state == null ? null : state.toString());
    }

    public boolean isAnalyzeEntryClicked() {
        return prefs.getBoolean("analyze_entry_clicked", false);
    }

    public void setAnalyzeEntryClicked(boolean clicked) {
        putBoolean("analyze_entry_clicked", clicked);
    }

    // ---- bookmarks and document extensions ----

    public List<String> getBookmarks() {
        return split(prefs.getString("bookmarks", ""), "\n");
    }

    public void saveBookmarks(List<String> bookmarks) {
        putString("bookmarks", TextUtils.join("\n", bookmarks));
    }

    /** The name the bookmark list gives a path, else the path's last part. */
    public String getBookmarkName(String path) {
        for (String b : getBookmarks()) {
            int i = b.indexOf('|');
            if (i > 0 && b.substring(i + 1).equals(path)) {
                return b.substring(0, i);
            }
        }
        return new File(path).getName();
    }

    public void fillDocumentExts(List<String> items) {
        items.clear();
        items.addAll(split(prefs.getString("document_exts", DEFAULT_DOCUMENT_EXTS), ","));
    }

    public void addDocumentExt(String ext) {
        List<String> exts = new ArrayList<>();
        fillDocumentExts(exts);
        if (!exts.contains(ext)) {
            exts.add(ext);
            putString("document_exts", TextUtils.join(",", exts));
        }
    }

    public void removeDocumentExt(String ext) {
        List<String> exts = new ArrayList<>();
        fillDocumentExts(exts);
        exts.remove(ext);
        putString("document_exts", TextUtils.join(",", exts));
    }

    public void clearDocumentExts() {
        putString("document_exts", "");
    }

    // ---- saved servers (network, adb, cloud) ----

    public void addServerListener(ServerChangeListener l) {
        serverListeners.add(l);
    }

    public void removeServerListener(ServerChangeListener l) {
        serverListeners.remove(l);
    }

    private void notifyServerChanged(String path) {
        for (ServerChangeListener l : serverListeners) {
            l.onServerChanged(path, false, 0);
        }
        // the page that lists servers of this kind shows the change
        String list = FileSystemManager.getServerListPath(path);
        if (list != null) {
            ConnectionManager.getInstance().invalidate(list);
        }
    }

    public void addServer(String path, String alias) {
        addServerWithOrder(path, alias, -1);
    }

    public void addServerPath(String path, String alias, boolean notify) {
        prefs.edit().putString(SERVER_PREFIX + path, path).putString(ALIAS_PREFIX + path, alias).apply();
        if (notify) {
            notifyServerChanged(path);
        }
    }

    public void addServerWithOption(String path, String alias, String option) {
        prefs.edit().putString(OPTION_PREFIX + path, option).apply();
        addServerPath(path, alias, true);
    }

    public void addServerWithOrder(String path, String alias, int order) {
        prefs.edit().putInt(ORDER_PREFIX + path, order).apply();
        addServerPath(path, alias, true);
    }

    public void addNetPath(String path, String user) {
        addServerPath(path, user, true);
    }

    /** Re-announces a changed server; a new user also drops its stored alias. */
    public void updateNetServer(String path, boolean userChanged) {
        if (userChanged) {
            prefs.edit().remove(ALIAS_PREFIX + path).apply();
        }
        notifyServerChanged(path);
    }

    public void removeServer(String path) {
        prefs.edit().remove(SERVER_PREFIX + path).remove(ALIAS_PREFIX + path)
                .remove(OPTION_PREFIX + path).remove(ORDER_PREFIX + path).apply();
        notifyServerChanged(path);
    }

    /** The saved servers' paths, in the order they were given (unordered ones last). */
    public List<String> getServers() {
        List<String> servers = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().equals(SERVER_PREFIX + e.getValue())) {
                servers.add((String) e.getValue());
            }
        }
        servers.sort((a, b) -> Integer.compare(order(a), order(b)));
        return servers;
    }

    private int order(String path) {
        int order = getServerOrder(path);
        return order < 0 ? Integer.MAX_VALUE : order;
    }

    public String getServerAlias(String path) {
        return prefs.getString(ALIAS_PREFIX + path, null);
    }

    public void setServerAlias(String path, String alias) {
        putString(ALIAS_PREFIX + path, alias);
    }

    public String getServerOption(String path) {
        return prefs.getString(OPTION_PREFIX + path, null);
    }

    /** The view mode chosen for a page's path, -1 if none was chosen. */
    public int getViewMode(String path) {
        return prefs.getInt("view_mode_" + path, -1);
    }

    public void setViewMode(String path, int mode) {
        prefs.edit().putInt("view_mode_" + path, mode).apply();
    }

    public int getServerOrder(String path) {
        return prefs.getInt(ORDER_PREFIX + path, -1);
    }

    public String getMountName(String path) {
        return prefs.getString(MOUNT_PREFIX + path, null);
    }

    public void setMountName(String path, String name) {
        putString(MOUNT_PREFIX + path, name);
    }

    public boolean isNetworkGroupExpanded(String path) {
        return prefs.getBoolean(EXPANDED_PREFIX + path, true);
    }

    public void setNetworkGroupExpanded(String path, boolean expanded) {
        putBoolean(EXPANDED_PREFIX + path, expanded);
    }

    /** Saves a user name and password as the current account. */
    public void putAccount(String user, String password) {
        prefs.edit().putString("account_user", user).putString("account_password", password).apply();
    }

    public void notifyAccountChanged() {
        notifyServerChanged(prefs.getString("account_user", null));
    }

    public String getVolumeUuid(String path) {
        return prefs.getString(UUID_PREFIX + path, null);
    }

    public void saveVolumeUuid(String path, String uuid) {
        putString(UUID_PREFIX + path, uuid);
    }

    // ---- downloads, transfer and hotspot ----

    public boolean isNoticeEnabled() {
        return prefs.getBoolean("notice_enabled", true);
    }

    /** The path backups go to, or null before one is chosen. */
    public String getBackupAccountPath() {
        return prefs.getString("backup_account_path", null);
    }

    /** Whether the backup folder chooser starts at the backup root instead of the last folder. */
    public boolean isBrowseFromBackupRoot() {
        return getBackupAccountPath() == null;
    }

    /** The backup target chosen by the user, or null before one is chosen or when it is gone. */
    public FileObject getBackupAccount(Context context) {
        String path = getBackupAccountPath();
        if (path == null) {
            return null;
        }
        try {
            return FileSystemManager.getInstance(context).getFileObject(path);
        } catch (FileSystemException e) {
            return null;
        }
    }

    public void setBackupAccount(FileObject entry) {
        putString("backup_account_path", entry == null ? null : entry.getPath());
    }

    /** The account name signed in to the cloud service with the id, or null. */
    public String getLoginAccount(long serviceId) {
        return prefs.getString("login_account_" + serviceId, null);
    }

    public String getDownloadPath() {
        return prefs.getString("download_path",
                new File(Environment.getExternalStorageDirectory(), "Download").getAbsolutePath());
    }

    /** The saved offline download folder, else the signed-in account's files on the cloud drive; null when nobody is signed in. */
    public String getOfflineDownloadPath() {
        LoginManager login = LoginManager.getInstance();
        return prefs.getString("offline_download_path", login.isLoggedIn() ? login.getUserRootPath() + "/files" : null);
    }

    public String getReceivePath() {
        return prefs.getString("receive_path",
                new File(Environment.getExternalStorageDirectory(), "Download").getAbsolutePath());
    }

    public String getReceiveSavePath() {
        return getReceivePath();
    }

    public void setReceiveSavePath(String path) {
        putString("receive_path", path);
    }

    public void setAskBeforeReceive(boolean ask) {
        prefs.edit().putBoolean("ask_before_receive", ask).putBoolean("first_receive", false).apply();
    }

    public boolean isFirstReceive() {
        return prefs.getBoolean("first_receive", true);
    }

    public long getLastTransferTime(int type) {
        return prefs.getLong(TRANSFER_TIME_PREFIX + type, -1L);
    }

    public String getDeviceName() {
        return prefs.getString("device_name", Build.MODEL);
    }

    public String getReachAddress() {
        return prefs.getString("reach_address", null);
    }

    public boolean isHotspotMode() {
        return prefs.getBoolean("hotspot_mode", false);
    }

    public String getIntranetText() {
        return prefs.getString("intranet_text", "");
    }

    public boolean isCustomApEnabled() {
        return prefs.getBoolean("custom_ap_enabled", false);
    }

    public void setCustomApEnabled(boolean enabled) {
        putBoolean("custom_ap_enabled", enabled);
    }

    public String getCustomApName() {
        return prefs.getString("custom_ap_name", null);
    }

    public void setCustomApName(String name) {
        putString("custom_ap_name", name);
    }

    public String getCustomApPassword() {
        return prefs.getString("custom_ap_password", null);
    }

    public void setCustomApPassword(String password) {
        putString("custom_ap_password", password);
    }

    public boolean isCustomHotspotEnabled() {
        return isCustomApEnabled();
    }

    public String getCustomHotspotSsid() {
        return getCustomApName();
    }

    public String getCustomHotspotPassword() {
        return getCustomApPassword();
    }

    // ---- unlocks and media tools ----

    public boolean isNoMediaPending() {
        return prefs.getBoolean("nomedia_pending", false);
    }

    public void setNoMediaPending(boolean pending) {
        putBoolean("nomedia_pending", pending);
    }

    public void setNoMediaEnabled(boolean enabled) {
        prefs.edit().putBoolean("nomedia_enabled", enabled).putBoolean("nomedia_pending", false).apply();
    }

    public boolean isRealtimeMonitorPending() {
        return prefs.getBoolean("realtime_monitor_pending", false);
    }

    public void setRealtimeMonitorPending(boolean pending) {
        putBoolean("realtime_monitor_pending", pending);
    }

    public void setRealtimeMonitorEnabled(boolean enabled) {
        prefs.edit().putBoolean("realtime_monitor_enabled", enabled)
                .putBoolean("realtime_monitor_pending", false).apply();
    }

    public boolean isVideoEditorEnabled() {
        return prefs.getBoolean("video_editor_enabled", false);
    }

    public void enableVideoEditor() {
        putBoolean("video_editor_enabled", true);
    }

    public boolean isVideoPlayerEnabled() {
        return prefs.getBoolean("video_player_enabled", false);
    }

    public void enableVideoPlayer() {
        putBoolean("video_player_enabled", true);
    }

    // ---- app lists (static forms take the caller's context) ----

    public static void addProtectedApp(Context context, String packageName, String label) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = new HashSet<>(p.getStringSet(PROTECTED_APPS, new HashSet<String>()));
        set.add(packageName);
        p.edit().putStringSet(PROTECTED_APPS, set).putString(PROTECTED_APPS + "_" + packageName, label).apply();
    }

    public static boolean isProtectedApp(Context context, String packageName) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(PROTECTED_APPS, new HashSet<String>()).contains(packageName);
    }

    /** Fills the map with each stored package name and the version it was seen at. */
    public static void loadCheckUpdateApps(Context context, HashMap<String, String> apps) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        for (String pkg : p.getStringSet(CHECK_UPDATE_APPS, new HashSet<String>())) {
            apps.put(pkg, p.getString(CHECK_UPDATE_APPS + "_" + pkg, ""));
        }
    }

    public static void removeCheckUpdateApp(Context context, String packageName) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = new HashSet<>(p.getStringSet(CHECK_UPDATE_APPS, new HashSet<String>()));
        set.remove(packageName);
        p.edit().putStringSet(CHECK_UPDATE_APPS, set).remove(CHECK_UPDATE_APPS + "_" + packageName).apply();
    }

    public static void clearCheckUpdateApps(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        for (String pkg : p.getStringSet(CHECK_UPDATE_APPS, new HashSet<String>())) {
            e.remove(CHECK_UPDATE_APPS + "_" + pkg);
        }
        e.remove(CHECK_UPDATE_APPS).apply();
    }

    private static List<String> split(String s, String sep) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            for (String part : s.split(sep)) {
                if (!part.isEmpty()) {
                    list.add(part);
                }
            }
        }
        return list;
    }
}
