package com.pelvorix.android.pop.view.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The apps that can take an "open" intent, for the "open with" list, and the app saved as the
 * default for a file extension.
 */
public class CacheCleaner {
    private static final String PREFS = "open_default_apps";

    /** An app's activity in the list. */
    public static class AppEntry {
        public String packageName;
        public String className;
        public String action;
        public CharSequence label;
        public Drawable icon;
        public int openCount;
        public long lastOpen;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** An app that isn't installed, offered for download from the store (marketId). */
    public static class RecommendEntry extends AppEntry {
        public String marketId;
    }

    /** The activity a file type opens in by default. */
    public static class LaunchTarget {
        public final String packageName;
        public final String className;
        public final String action;

        public LaunchTarget(String packageName, String className, String action) {
            this.packageName = packageName;
            this.className = className;
            this.action = action;
        }
    }

    /** Every activity that takes the intent, with its label and icon. */
    public static AppEntry[] findApps(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        AppEntry[] entries = new AppEntry[infos.size()];
        for (int i = 0; i < entries.length; i++) {
            ResolveInfo info = infos.get(i);
            AppEntry entry = new AppEntry();
            entry.packageName = info.activityInfo.packageName;
            entry.className = info.activityInfo.name;
            entry.label = info.loadLabel(pm);
            entry.icon = info.loadIcon(pm);
            entries[i] = entry;
        }
        return entries;
    }

    /** The default saved for the extension, while that app is still installed; else null. */
    public static LaunchTarget findDefault(Context context, String extension) {
        String saved = prefs(context).getString(extension.toLowerCase(), null);
        if (saved == null) {
            return null;
        }
        String[] parts = saved.split("/", -1);
        try {
            context.getPackageManager().getPackageInfo(parts[0], 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return new LaunchTarget(parts[0], parts[1], parts[2].isEmpty() ? null : parts[2]);
    }

    public static void saveDefault(Context context, String extension, LaunchTarget target) {
        prefs(context).edit().putString(extension.toLowerCase(),
                target.packageName + "/" + target.className + "/" + (target.action == null ? "" : target.action)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
