/*
 * Routes an incoming editor intent to one of two editor activities, forwards the same intent to
 * it, closes itself and logs where the launch came from. JeEditorActivity is chosen only when
 * canUseFullEditor is false (a non-tablet on API 23+), the intent does not set
 * restart_default_editor, and the data is not over 8 MB. Every other case goes to
 * SimplePopNoteEditor. File size comes from the file length for file URIs or the _size column for
 * content URIs.
 */
package com.pelvorix.fenlerex.explorer.app.editor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.fenlerex.explorer.esclasses.ESActivity;
import com.pelvorix.fenlerex.explorer.utils.DeviceUtils;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.rennenia.editor.v2.ui.JeEditorActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PopNoteEditor extends ESActivity {
    /**
     * Returns the _size value of the first row. It returns 0 for a null cursor, an empty result or
     * a SecurityException. The cursor is closed on both paths, and a failure during the read
     * closes it and rethrows with any close failure attached as suppressed.
     */
    private static long queryContentSize(Context context, Uri uri) {
        long size = 0;
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        size = cursor.getLong(0);
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SecurityException e) {
        }
        return size;
    }

    private static long getUriSize(@NonNull Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            // A missing file reports length 0.
            return new File(uri.getPath()).length();
        }
        if ("content".equals(scheme)) {
            return queryContentSize(context, uri);
        }
        // Any other scheme counts as size 0, so such data is never treated as large.
        return 0;
    }

    private boolean isRestartDefaultEditor(Intent intent) {
        return intent.getBooleanExtra("restart_default_editor", false);
    }

    private static void logStartSource(String from) {
        JSONObject param = new JSONObject();
        try {
            // A null or empty source is logged as "unknown".
            if (TextUtils.isEmpty(from)) {
                from = "unknown";
            }
            param.put("from", from);
            StatisticsManager.getInstance().logEvent("noteeditor_lib", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void startEditor(@NonNull Context context, String from) {
        // No data URI is set, so isLargeFile is false for launches made through here.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClass(context, PopNoteEditor.class);
        intent.putExtra("start_from", from);
        context.startActivity(intent);
    }

    // Files over 8 MB are opened in the simple editor.
    private boolean isLargeFile(@Nullable Uri uri) {
        // 8388608 bytes is 8 × 1024 × 1024. A null URI counts as not large.
        return uri != null && getUriSize(this, uri) > 8388608L;
    }

    public static boolean canUseFullEditor(Context context) {
        return DeviceUtils.isTablet(context) || Build.VERSION.SDK_INT < 23;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else happens when isActivityReady() is false.
        if (isActivityReady()) {
            Intent intent = getIntent();
            Uri data = intent.getData();
            String from = intent.getStringExtra("start_from");
            // Example: on a phone running API 30, opening a 2 MB content URI without
            // restart_default_editor goes to JeEditorActivity, while the same file on a tablet
            // goes to SimplePopNoteEditor.
            if (!canUseFullEditor(this) && !isRestartDefaultEditor(intent) && !isLargeFile(data)) {
                intent.setClass(this, JeEditorActivity.class);
            } else {
                intent.setClass(this, SimplePopNoteEditor.class);
            }
            // A SecurityException from the launch is dropped, and the activity still finishes and
            // logs.
            try {
                startActivity(intent);
            } catch (SecurityException e) {
            }
            // finish removes this activity, so pressing back in the editor does not return to it.
            finish();
            logStartSource(from);
        }
    }
}
