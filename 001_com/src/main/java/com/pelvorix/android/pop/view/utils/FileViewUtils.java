package com.pelvorix.android.pop.view.utils;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;

/** View helpers shared by the explorer pages. */
public class FileViewUtils {

    /**
     * The view mode a page takes at path: the one chosen there (kept in AppSettings), else the
     * detail list (7).
     */
    public static int getViewModeForPath(Context context, String path) {
        int mode = AppSettings.getInstance().getViewMode(path);
        if (mode >= 0) {
            return mode;
        }
        return 7;
    }
}
