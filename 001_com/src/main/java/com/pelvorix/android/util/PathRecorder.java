package com.pelvorix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folders files were last copied or saved to, most recent first, kept between runs.
 */
public class PathRecorder {
    private static final int MAX = 10;
    private static final PathRecorder instance = new PathRecorder();

    public static PathRecorder getInstance() {
        return instance;
    }

    /** Puts the path first; with save, the list is written at once. */
    public synchronized void record(String path, boolean save) {
        SharedPreferences prefs = FexApplication.getInstance().getSharedPreferences("path_records", Context.MODE_PRIVATE);
        String saved = prefs.getString("paths", "");
        List<String> paths = new ArrayList<>(saved.isEmpty() ? new ArrayList<String>() : Arrays.asList(saved.split("\n")));
        paths.remove(path);
        paths.add(0, path);
        while (paths.size() > MAX) {
            paths.remove(paths.size() - 1);
        }
        SharedPreferences.Editor editor = prefs.edit().putString("paths", String.join("\n", paths));
        if (save) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
