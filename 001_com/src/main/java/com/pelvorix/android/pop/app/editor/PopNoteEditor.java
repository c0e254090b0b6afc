/*
 * Activity that acts as a dispatcher: on creation it picks either the simple editor or
 * JeEditorActivity, forwards its own launching intent, with data and extras, to the chosen class,
 * finishes itself and logs where the launch came from. The simple editor is chosen for small
 * screens, Android versions before M, a restart request flag, or a file larger than 8 MiB.
 */
package com.pelvorix.android.pop.app.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.app.TextEditorLauncher;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.rennenia.editor.v2.ui.JeEditorActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PopNoteEditor extends ESActivity {

    private static final String SP_KEY_RESTART_DEFAULT_EDITOR = "restart_default_editor";

    /**
     * Reads the provider's OpenableColumns.SIZE for a content uri; a null or empty cursor and a
     * SecurityException all yield 0, so an unknown size is treated as small.
     */
    private static long queryContentSize(Context context, Uri uri) {
        final long noSize = 0;
        ContentResolver contentResolver = context.getContentResolver();

        // ContentResolver.query() can throw SecurityException.
        try (Cursor cursor = contentResolver.query(uri, new String[] { OpenableColumns.SIZE }, null, null, null)) {
            if (cursor == null) {
                return noSize;
            }

            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return noSize;
            }
        } catch (SecurityException e) {
            return noSize;
        }
    }

    /**
     * File uris use File.length, which is 0 for a missing file; content uris ask the provider; any
     * other scheme reports 0.
     */
    private static long getUriSize(@NonNull Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            File file = new File(uri.getPath());
            return file.length();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return queryContentSize(context, uri);
        } else {
            return 0;
        }
    }
    private boolean isRestartDefaultEditor(Intent intent) {
        return intent.getBooleanExtra(SP_KEY_RESTART_DEFAULT_EDITOR, false);
    }

    private static void logStartSource(String start_from) {
        JSONObject object = new JSONObject();
        try {
            // A null or empty source is logged as "unknown".
            object.put("from", TextUtils.isEmpty(start_from) ? "unknown" : start_from);
            StatisticsManager.getInstance()
                    .logRawEvent("noteeditor_lib", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void launch(@NonNull Context context, String start_from) {
        // The intent carries no data uri, so onCreate sees a null uri and never treats it as a
        // large file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, PopNoteEditor.class);
        intent.putExtra("start_from", start_from);

        context.startActivity(intent);
    }

    private boolean isLargeFile(@Nullable Uri uri) {
        // The limit is 8 * 1024 * 1024 = 8,388,608 bytes; a size of exactly that still opens the
        // full editor.
        return uri != null && getUriSize(this, uri) > 8 * 1024 * 1024;
    }
    public static boolean needsSimpleEditor(Context context) {
        return ScreenUtils.isSmallScreen(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!canContinueCreate()) return;
        TextEditorLauncher.launchEditor(this);


        Intent intent = getIntent();

        Uri data = intent.getData();
        String start_from = intent.getStringExtra("start_from");

        boolean useSimpleEditor = needsSimpleEditor(this)
                || isRestartDefaultEditor(intent)
                || isLargeFile(data);
        if (useSimpleEditor) {
            // Retargets the received intent instead of building a new one, so the data uri, extras
            // and start_from reach the chosen editor.
            intent.setClass(this, SimplePopNoteEditor.class);
        } else {
            intent.setClass(this, JeEditorActivity.class);
        }
        // A SecurityException from the launch is ignored, and this activity still finishes and
        // logs.
        try {
            startActivity(intent);
        } catch (SecurityException ignore) {

        }
        finish();
        logStartSource(start_from);
    }

}
