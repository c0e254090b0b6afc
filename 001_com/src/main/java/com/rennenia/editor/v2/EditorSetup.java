package com.rennenia.editor.v2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.OutputStream;

/**
 * The editor library's set-up from its host app: the context, the premium state, and the app's
 * file and statistics callbacks. The app hands them in through init before it opens the editor
 * (TextEditorLauncher.launchEditor).
 */
public class EditorSetup {
    private static Builder config;

    public static void init(Builder builder) {
        config = builder;
    }

    /** The app's context, or null before the app has set the editor up. */
    public static Context getContext() {
        return config == null ? null : config.context;
    }

    /** The app's file callbacks, or null before the app has set the editor up. */
    public static FileCallbacks getFileCallbacks() {
        return config == null ? null : config.files;
    }

    /** The app's statistics callbacks, or null before the app has set the editor up. */
    public static StatisticsCallbacks getStatisticsCallbacks() {
        return config == null ? null : config.statistics;
    }

    /** Whether the app has a premium licence for the editor's premium features. */
    public static boolean e() {
        return config != null && config.premium;
    }

    /** A path the editor may reach only through a document uri (getDocumentUri). */
    public static boolean isRestrictedPath(String path) {
        return config != null && config.files != null && config.files.isRestrictedPath(path);
    }

    public static Uri getDocumentUri(String path) {
        return config.files.getDocumentUri(path);
    }

    /** The builder of the set-up. */
    public static class Builder {
        Context context;
        boolean premium;
        boolean purchaseAvailable;
        FileCallbacks files;
        StatisticsCallbacks statistics;

        public void setContext(Context context) {
            this.context = context.getApplicationContext();
        }

        public void i(boolean premium) {
            this.premium = premium;
        }

        public void j(boolean purchaseAvailable) {
            this.purchaseAvailable = purchaseAvailable;
        }

        public void setFileCallbacks(FileCallbacks files) {
            this.files = files;
        }

        public void setStatisticsCallbacks(StatisticsCallbacks statistics) {
            this.statistics = statistics;
        }
    }

    /** The app's file callbacks. */
    public interface FileCallbacks {
        /** The file path of a uri, or null where the editor may not open it by path. */
        String getPathFromUri(Uri uri);

        /** The folder the app shows. */
        String getCurrentPath();

        boolean rename(String path, String newName);

        /** A path that only a document uri reaches. */
        boolean isRestrictedPath(String path);

        boolean checkPermissions(String[] permissions);

        /** A stream writing the file at a path that only a document uri reaches. */
        OutputStream openOutputStream(Activity activity, String path);

        Uri getDocumentUri(String path);

        String[] queryFiles(String currentDir, String query);

        boolean canEdit(String path);

        boolean isSupportedFile(String path);
    }

    /** The app's statistics callbacks. */
    public interface StatisticsCallbacks {
        void logOpened();

        /** The editor has started: from the app (true) or from another app (false). */
        void logStarted(boolean fromApp);

        void logShortcutClick(int status);

        void logEvent(String event, JSONObject json);
    }
}
