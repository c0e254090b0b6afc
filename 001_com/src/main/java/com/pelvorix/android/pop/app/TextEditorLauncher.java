/*
 * Sets up the external text editor library by giving its builder a context, two flags from
 * PremiumManager and two callback objects, and then calling init. The file callbacks connect the
 * editor to the app's path helpers, the native EstoolClient and document-tree storage. Opening
 * output streams and resolving document URIs both run inside a Task with a DialogTaskHandler as
 * its decision listener. The statistics callbacks pass the editor's events on to
 * StatisticsManager.
 */
package com.pelvorix.android.pop.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;
import com.pelvorix.fs.impl.local.EstoolClient;
import com.pelvorix.fs.impl.local.NativeException;
import com.zenberix.runtime.PermissionUtils;

import app.core.PremiumManager;
import app.core.Task;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TextEditorLauncher {
    public static void launchEditor(Context context) {
        com.rennenia.editor.v2.EditorSetup.Builder builder = new com.rennenia.editor.v2.EditorSetup.Builder();
        builder.setContext(context);
        // Both PremiumManager values are read once per launchEditor call and passed to the builder
        // as plain booleans.
        builder.i(PremiumManager.getInstance().isFeatureEnabled());
        builder.j(PremiumManager.getInstance().isAvailable());

        builder.setFileCallbacks(new EditorFileCallbacks());
        builder.setStatisticsCallbacks(new EditorStatisticsCallbacks());

        // Runs after every setter, because init takes the builder as it stands.
        com.rennenia.editor.v2.EditorSetup.init(builder);
    }

    private static class EditorFileCallbacks implements com.rennenia.editor.v2.EditorSetup.FileCallbacks {
        /**
         * Holds the stream that doWork opens, because doWork can only return a boolean.
         * openOutputStream reads it after the task runs, and each call overwrites it.
         */
        OutputStream outputStream;

        // file path of the uri, or null for a restricted path
        @Override
        public String getPathFromUri(Uri uri) {
            // A path that PathUtils2 treats as restricted is reported to the editor as null, not
            // as a path.
            String path = PathUtils2.getPathFromUri(uri);
            if (PathUtils2.isRestrictedPath(path))
                return null;
            return path;
        }

        @Override
        public String getCurrentPath() {
            // Null when no file explorer activity exists.
            return FileExplorerActivity.getInstance() == null ? null : FileExplorerActivity.getInstance().getCurrentPath();
        }

        @Override
        public boolean rename(String path, String newName) {
            try {
                // Rename goes through the native client. A NativeException is printed and reported
                // as false.
                return EstoolClient.runStringPairCommand(path, newName);
            } catch (NativeException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean isRestrictedPath(String path) {
            // Paths are checked only on Android 11 (API R) and above. On earlier versions nothing
            // counts as restricted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                return PathUtils2.isRestrictedPath(path);

            return false;
        }

        @Override
        public boolean checkPermissions(String[] permissions) {
            return PermissionUtils.hasPermissions(FexApplication.getInstance(), permissions);
        }

        @Override
        public OutputStream openOutputStream(Activity activity, String path) {
            // The task opens the stream through DocumentTreeHelper under the given activity's
            // dialog handler. The method returns whatever the field holds once run returns.
            Task task = new Task() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean doWork() {
                    EditorFileCallbacks.this.outputStream = DocumentTreeHelper.openOutputStream(path);
                    return super.doWork();
                }
            };
            task.setDecisionListener(new DialogTaskHandler(activity, "s1"));
            task.run(false);

            return outputStream;
        }

        @SuppressLint("NewApi")
        @Override
        public Uri getDocumentUri(String path) {
            // doWork succeeds when a document URI exists for the path. Only a result code of 0
            // returns that URI, which is computed again. Any other code gives null.
            Task task = new Task() {
                @Override
                public boolean doWork() {
                    return DocumentTreeHelper.toDocumentUri(path) != null;
                }
            };
            // Uses the application as the handler's context, unlike openOutputStream, which uses
            // the caller's activity.
            task.setDecisionListener(new DialogTaskHandler(FexApplication.getInstance(), "s1"));
            task.run(false);

            if (task.getResult().code == 0)
                return DocumentTreeHelper.toDocumentUri(path);
            return null;
        }

        @Override
        public String[] queryFiles(String currentDir, String query) {
            return PathUtils2.queryFiles(currentDir, query);
        }

        @Override
        public boolean canEdit(String path) {
            return PathUtils2.canEdit(path);
        }

        @Override
        public boolean isSupportedFile(String path) {
            return PathUtils2.isSupportedFile(path);
        }
    }

    private static class EditorStatisticsCallbacks implements com.rennenia.editor.v2.EditorSetup.StatisticsCallbacks {
        @Override
        public void logOpened() {
            StatisticsManager.getInstance().logClassWithValue("act3", "note_editor");
        }

        @Override
        public void logStarted(boolean fromApp) {
            try {
                JSONObject json = new JSONObject();
                // Sends "in" when the editor was started from the app and "out" otherwise, under
                // the key "from".
                if (fromApp)
                    json.put("from", "in");
                else
                    json.put("from", "out");
                StatisticsManager.getInstance().logRawEvent("note_editor_start", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void logShortcutClick(int status) {
            // Only status 1 is logged. Every other status is dropped.
            if (status == 1)
                StatisticsManager.getInstance().logEventValue("editor_from_shortcut_click", "click");
        }

        @Override
        public void logEvent(String event, JSONObject json) {
            // Passes the editor's event name and JSON to the raw event log unchanged.
            StatisticsManager.getInstance().logRawEvent(event, json);
        }
    }
}
