package com.pelvorix.android.pop.view.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.OpenIntentFactory;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Opening files in other apps: a chooser of the apps for a file or an intent,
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

    /** Lets the user choose the app for the intent. */
    public static void startWithChooser(Activity activity, Intent intent, String path) {
        try {
            activity.startActivity(Intent.createChooser(intent, PathUtils2.getFileName(path)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, R.string.failed_to_handle_file, Toast.LENGTH_SHORT);
        }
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

    /** Hands an APK file to the system installer. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getFileUri(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, R.string.failed_to_handle_file, Toast.LENGTH_SHORT);
        }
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
