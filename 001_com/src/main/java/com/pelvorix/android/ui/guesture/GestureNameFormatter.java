package com.pelvorix.android.ui.guesture;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.PathUtils2;

/**
 * What a gesture's name, the path it opens, reads as: the home page, or the folder's name.
 */
public class GestureNameFormatter {
    public static String getDescription(Context context, String name) {
        if (name == null || "#home_page#".equals(name)) {
            return context.getString(R.string.gesture_home_page);
        }
        String folder = PathUtils2.getFileName(name);
        return folder == null || folder.isEmpty() ? name : folder;
    }
}
