package com.pelvorix.android.ui.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's skin: colours and drawables come from the applied theme package, the app's own or the
 * dark skin package com.pelvorix.android.pop.dark (an APK shipped in the assets and installed into
 * the app's files on first use). A resource the skin lacks falls back to the app's own.
 */
public class ThemeManager {

    public static final String DARK_SKIN_PACKAGE = "com.pelvorix.android.pop.dark";
    private static final String SKIN_ASSET = "skin/dark.apk";
    private static final String PREFS = "theme";
    private static final String KEY_PACKAGE = "theme_package";
    private static final String KEY_DARK = "dark_mode";

    private static ThemeManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private String themePackage;
    private Resources skinResources;

    private ThemeManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_PACKAGE, null);
        if (saved == null || !loadPackage(saved)) {
            themePackage = context.getPackageName();
        }
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager(FexApplication.getInstance());
        }
        return instance;
    }

    private static File skinFile(Context context) {
        return new File(context.getFilesDir(), "skins/" + DARK_SKIN_PACKAGE + ".apk");
    }

    /** True while only the app's own theme is installed (the dark skin is not). */
    public static boolean isDefaultTheme(Context context) {
        return !skinFile(context).exists();
    }

    public boolean isDefaultTheme() {
        return themePackage.equals(context.getPackageName());
    }

    /**
     * Installs the dark skin package from the app's assets, then runs onInstalled; nothing runs
     * when the copy fails.
     */
    public static void installDarkSkin(Context context, Runnable onInstalled) {
        File dest = skinFile(context);
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(SKIN_ASSET); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            dest.delete();
            return;
        }
        onInstalled.run();
    }

    private boolean loadPackage(String pkg) {
        if (pkg.equals(context.getPackageName())) {
            skinResources = null;
            themePackage = pkg;
            return true;
        }
        File apk = skinFile(context);
        PackageManager pm = context.getPackageManager();
        PackageInfo info = apk.exists() ? pm.getPackageArchiveInfo(apk.getPath(), 0) : null;
        if (info == null || !pkg.equals(info.packageName)) {
            return false;
        }
        try {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apk.getPath();
            appInfo.publicSourceDir = apk.getPath();
            skinResources = pm.getResourcesForApplication(appInfo);
        } catch (Exception e) {
            return false;
        }
        themePackage = pkg;
        return true;
    }

    /** Applies a theme package; false (nothing changed) when it is not installed. */
    public boolean applyThemePackage(String pkg) {
        if (!loadPackage(pkg)) {
            return false;
        }
        prefs.edit().putString(KEY_PACKAGE, pkg).apply();
        return true;
    }


    public boolean isLightEnabled() {
        return !prefs.getBoolean(KEY_DARK, false);
    }

    public void toggleDarkMode() {
        prefs.edit().putBoolean(KEY_DARK, isLightEnabled()).apply();
    }

    public boolean isCustomTheme() {
        return !isDefaultTheme();
    }

    public boolean isCurrentThemeCustom() {
        return isCustomTheme();
    }

    /** The skin's id for the app resource resId (same type and name), or 0 when it has none. */
    private int skinId(int resId) {
        if (skinResources == null) {
            return 0;
        }
        Resources res = context.getResources();
        return skinResources.getIdentifier(res.getResourceEntryName(resId), res.getResourceTypeName(resId),
                themePackage);
    }

    public int getColor(int resId) {
        int id = skinId(resId);
        return id != 0 ? skinResources.getColor(id, null) : context.getResources().getColor(resId, null);
    }

    public int getThemeColor(int resId) {
        return getColor(resId);
    }

    /** The drawable, from the skin where it has one; none (null) for the id 0. */
    public Drawable getDrawable(int resId) {
        if (resId == 0) {
            return null;
        }
        int id = skinId(resId);
        return id != 0 ? skinResources.getDrawable(id, null) : context.getResources().getDrawable(resId, null);
    }

    public Drawable getDrawableByName(String name) {
        if (skinResources != null) {
            int id = skinResources.getIdentifier(name, "drawable", themePackage);
            if (id != 0) {
                return skinResources.getDrawable(id, null);
            }
        }
        int own = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return own != 0 ? context.getResources().getDrawable(own, null) : null;
    }

    public Drawable getColorDrawable(int colorRes) {
        return new ColorDrawable(getColor(colorRes));
    }

    public Drawable getTintedDrawable(int drawableRes, int colorRes) {
        Drawable d = DrawableCompat.wrap(getDrawable(drawableRes).mutate());
        DrawableCompat.setTint(d, getColor(colorRes));
        return d;
    }

    public Drawable getDefaultTintedDrawable(int drawableRes) {
        return getTintedDrawable(drawableRes, R.color.toolbar_icon_color);
    }

    public int getPrimaryColor() {
        return getColor(R.color.expl_text_color);
    }

    public int getSecondaryColor() {
        return getColor(R.color.toolbar_icon_color);
    }

    public Drawable getBackgroundDrawable() {
        return getColorDrawable(R.color.es_mainview_bg_normal);
    }

    public Drawable getStateDrawable(int normalRes, int pressedRes) {
        return createSelector(getDrawable(normalRes), getDrawable(pressedRes));
    }

    public Drawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{android.R.attr.state_selected}, pressed);
        d.addState(new int[0], normal);
        return d;
    }

    public Drawable buildStateDrawable(Drawable normal, Drawable pressed) {
        return createSelector(normal, pressed);
    }

    public boolean isLargeScreen() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The landscape layouts of large screens. */
    public boolean useAlternateLayout() {
        return isLargeScreen()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
