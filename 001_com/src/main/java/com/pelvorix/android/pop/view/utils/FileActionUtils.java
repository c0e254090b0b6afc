package com.pelvorix.android.pop.view.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.OpenIntentFactory;
import com.pelvorix.android.pop.app.OpenRecommActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.fs.impl.compress.CompressFileObject;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.core.ArchiveExtractCallback;
import app.core.ArchiveExtractor;
import app.core.PackageInstallHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Opening files in other apps: the "open with" list (OpenRecommActivity) for a file or an intent,
 * APK installs, and the open and install events for the statistics.
 */
public class FileActionUtils {

    /** Opens a file: in the app that takes its type, through the "open with" list. */
    public static void openFile(Activity activity, String path, String displayPath) {
        Intent intent = OpenIntentFactory.createOpenIntent(activity, path);
        if (intent == null) {
            ToastUtils.show(activity, R.string.failed_to_handle_file, Toast.LENGTH_SHORT);
            return;
        }
        intent.setComponent(null);
        startWithChooser(activity, intent, displayPath != null ? displayPath : path);
    }

    /** Opens the file that an intent hands in, with the intent's type. */
    public static void openIntentFile(Activity activity, Intent source, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = source.getType() != null ? source.getType() : MimeUtils.getMimeType(PathUtils2.getFileName(path));
        intent.setDataAndType(source.getData(), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startWithChooser(activity, intent, path);
    }

    /** "Open with": every app that opens any file, for a file of an unknown type. */
    public static void showOpenWithDialog(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getFileUri(new File(PathUtils2.toLocalPath(path))), "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startWithChooser(activity, intent, path);
    }

    /** Lets the user choose the app for the intent (OpenRecommActivity), the most used first. */
    public static void startWithChooser(Activity activity, Intent intent, String path) {
        OpenRecommActivity.startForResult(activity, path, intent);
    }

    /** Starts a viewer for a link; throws ActivityNotFoundException when none takes it. */
    public static void startViewActivity(Activity activity, Intent intent, String url) {
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FexApplication.getInstance().startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /** Hands an APK file to the system installer (PackageInstallHelper). */
    public static void installApk(Context context, String path) {
        PackageInstallHelper.openApkInstaller(path, context);
    }

    /**
     * Installs an APK entry of the archive the explorer shows: the entry is written into the
     * archive's cache folder first.
     */
    public static void installApkFromArchive(final Activity activity, String path, final CompressFileObject file) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        FileGridViewWrapper page = explorer == null ? null : explorer.getCurrentFileGrid();
        if (!(page instanceof ArchiveFileGridViewWrapper) || !(file.getFile() instanceof ArchiveEntryFile)) {
            ToastUtils.show(activity, R.string.failed_to_handle_file, Toast.LENGTH_SHORT);
            return;
        }
        final ArchiveExtractor archive = ((ArchiveFileGridViewWrapper) page).getArchive();
        final String outDir = AppConstants.appDataDir + "/" + PathUtils2.toCacheName(PathUtils2.getFileName(archive.getFilePath()));
        new Thread(() -> {
            try {
                final File apk = archive.extractEntryToFile((ArchiveEntryFile) file.getFile(), new ArchiveExtractCallback() {
                    public String getOutputDir() { return outDir; }
                    public String getPassword() { return null; }
                    public void onStart(String archiveName, long totalSize, long count) { }
                    public void onFileStart(String name, long size) { }
                    public void onProgress(long processed) { }
                    public boolean confirmOverwrite(String target) { return true; }
                    public boolean isCancelled() { return false; }
                });
                activity.runOnUiThread(() -> installApk(activity, apk.getPath()));
            } catch (Exception e) {
                ToastUtils.show(activity, activity.getString(R.string.msg_message_open_failed) + ": " + e.getMessage(), Toast.LENGTH_SHORT);
            }
        }).start();
    }

    /** Another app's activity runs in a task of its own. */
    public static boolean needsNewTask(String packageName) {
        return !FexApplication.getInstance().getPackageName().equals(packageName);
    }

    public static void addFlags(Intent intent, int flags) {
        intent.addFlags(flags);
    }

    /** Which app opened a file of which extension (isDefault: the app was the saved default). */
    public static void recordOpen(String extension, String packageName, String className, boolean isDefault, long size, String source) {
        JSONObject json = new JSONObject();
        try {
            json.put("ext", extension);
            json.put("pkg", packageName);
            json.put("cls", className);
            json.put("default", isDefault);
            json.put("size", size);
            json.put("from", source);
        } catch (JSONException ignored) {
        }
        StatisticsManager.getInstance().logEventQuiet("file_open", json);
    }

    /** An action on a file of a type (install, gomarket, ...), with its result and details. */
    public static void reportFileAction(String extension, String packageName, String action, boolean success, int code, String version) {
        JSONObject json = new JSONObject();
        try {
            json.put("ext", extension);
            json.put("pkg", packageName);
            json.put("action", action);
            json.put("result", success);
            json.put("code", code);
            json.put("version", version);
        } catch (JSONException ignored) {
        }
        StatisticsManager.getInstance().logEventQuiet("file_action", json);
    }
}
