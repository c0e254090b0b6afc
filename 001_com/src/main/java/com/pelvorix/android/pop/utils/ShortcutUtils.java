package com.pelvorix.android.pop.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.shortcut.ShortcutFormat;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Default shortcuts and virtual-key (web bookmark) helpers for favorites.
 */
public class ShortcutUtils {

    /** The public Download and DCIM folders, which every device has. */
    public static List<ShortcutFormat> getDefaultShortcuts() {
        List<ShortcutFormat> shortcuts = new ArrayList<>();
        for (String dir : new String[] {Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM}) {
            File folder = Environment.getExternalStoragePublicDirectory(dir);
            ShortcutFormat format = new ShortcutFormat();
            format.shortcutName = dir;
            format.targetLocation = folder.getAbsolutePath();
            shortcuts.add(format);
        }
        return shortcuts;
    }

    public static boolean isValidKey(String virtualKey) {
        return !TextUtils.isEmpty(virtualKey);
    }

    public static Drawable getIcon(String virtualKey, String path) {
        return ThemeManager.getInstance().getDrawable(R.drawable.sort_icon);
    }
}
