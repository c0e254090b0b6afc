/*
 * Static device and display queries, grouped into four kinds: overlay and app-op permission checks
 * made through reflection, screen and navigation-bar geometry, soft-keyboard height, and vendor or
 * model detection. Vendor checks first read system properties through BuildProp and fall back to
 * Build.MANUFACTURER when that read throws. Several size methods replace the longer real dimension
 * with 2160 when isMix2 is true, so getRealScreenHeight, getRealScreenWidth, getRealDisplaySize,
 * getNavigationBarSize and hasNavigationBar all depend on that single cached model check.
 */
package com.fenlerex.screen.recorder.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceUtils {
    private static final String logTag = "g";
    /**
     * Null until isMix2 first runs; after that it holds the model check so Build.MODEL is only
     * compared once.
     */
    private static Boolean mix2Cache = null;
    public static boolean canDrawOverlays(Context context) throws ReflectiveOperationException {
        // On M and later the platform answer is used directly; on Lollipop to L-MR1 the app-op is
        // queried through reflection; older releases always report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return checkAppOp(context, 24);
        } else {
            return true;
        }
    }

    public static boolean isBackgroundPopupAllowed(Context context) throws ReflectiveOperationException {
        return checkAppOp(context, 45);
    }

    /**
     * Calls the AppOpsManager checkOp method reflectively with the op code, the calling uid and
     * this package, and reports true only when the returned mode is 0. Below KitKat it always
     * returns true. Reflection failures propagate to the caller as ReflectiveOperationException.
     */
    public static boolean checkAppOp(Context context, int op) throws ReflectiveOperationException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object systemService = context.getSystemService(Context.APP_OPS_SERVICE);
            if (((Integer) systemService.getClass().getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(systemService, new Object[]{Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Math.round of the framework's dip conversion; for example, 10dp at density 2.75 gives 27.5,
     * which rounds to 28.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Returns the incremental build property when it can be read; null covers both an absent
     * property and any read failure, which is logged rather than thrown.
     */
    public static String getMiuiVersionIncremental() {
        try {
            String property = BuildProp.getInstance().getProperty("ro.build.version.incremental");
            Log.e(logTag, "get miui version incremental : " + property);
            if (property != null) {
                return property;
            }
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * The gap between the app display size and the real size gives the bar size. A width gap means
     * a side bar and returns the app height with the width difference; otherwise a height gap
     * means a bottom bar, e.g. 1080x2028 against 1080x2160 gives (1080, 132); with no gap the
     * result is (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point displaySize = getDisplaySize(context);
        Point realDisplaySize = getRealDisplaySize(context);
        if (displaySize.x < realDisplaySize.x) {
            return new Point(displaySize.y, realDisplaySize.x - displaySize.x);
        } else if (displaySize.y < realDisplaySize.y) {
            return new Point(displaySize.x, realDisplaySize.y - displaySize.y);
        } else {
            return new Point();
        }
    }

    public static int getRealScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        // Returns the real height, except on a portrait-shaped "mix 2" where it returns 2160; for
        // example, metrics of 2030x1080 keep 1080.
        return (displayMetrics.heightPixels <= displayMetrics.widthPixels || !isMix2()) ? displayMetrics.heightPixels : 2160;
    }

    public static int getRealScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        return (displayMetrics.widthPixels <= displayMetrics.heightPixels || !isMix2()) ? displayMetrics.widthPixels : 2160;
    }

    /**
     * Uses getMetrics rather than getRealMetrics and applies no model override, unlike
     * getRealScreenHeight.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static Point getRealDisplaySize(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // JB-MR1 and later ask the display directly; ICS to JB call the raw-size methods
        // reflectively, and any reflection failure leaves the coordinate at 0; older releases
        // leave (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                point.x = ((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
                point.y = ((Integer) Display.class.getMethod("getRawHeight", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        // The longer side is replaced with 2160 on "mix 2"; when both sides are equal, y is the
        // one replaced.
        if (isMix2()) {
            if (point.x > point.y) {
                point.x = 2160;
            } else {
                point.y = 2160;
            }
        }
        return point;
    }

    public static Point getDisplaySize(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        return point;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Reads the visible keyboard height through a non-public method made accessible by reflection;
     * a missing manager or any reflection failure yields 0.
     */
    public static int getInputMethodHeight(@NonNull Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            Method method = null;
            try {
                method = inputMethodManager.getClass().getDeclaredMethod("getInputMethodWindowVisibleHeight");
                method.setAccessible(true);
                return ((Integer) method.invoke(inputMethodManager)).intValue();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 0;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Exact, case-insensitive model match; null models are rejected before comparing.
     */
    public static boolean isAsusX00PD() {
        String model = Build.MODEL;
        if (model == null || !model.equalsIgnoreCase("ASUS_X00PD")) {
            return false;
        }
        return true;
    }
    public static boolean isAsusX018D() {
        String model = Build.MODEL;
        if (model == null || !model.equalsIgnoreCase("ASUS_X018D")) {
            return false;
        }
        return true;
    }

    /**
     * Returns true exactly when the opporom property is present; when the property file can't be
     * read, it falls back to a case-insensitive manufacturer comparison.
     */
    public static boolean isOppo() {
        try {
            BuildProp instance = BuildProp.getInstance();
            if (instance.getPropertyOrDefault("ro.build.version.opporom", null) == null) {
                if (instance.getPropertyOrDefault("ro.build.version.opporom", null) == null || !instance.getPropertyOrDefault("ro.build.version.opporom", null).contains("ColorOS")) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    public static boolean isFullScreen(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        // Tests only whether bit 1024 is set in the window's layout flags.
        if ((window.getAttributes().flags & 1024) == 1024) {
            return true;
        }
        return false;
    }

    /**
     * The property comparison is case-sensitive, but the fallback taken on any exception ignores
     * case.
     */
    public static boolean isHuawei() {
        try {
            return TextUtils.equals(BuildProp.getInstance().getProperty("ro.product.manufacturer"), "HUAWEI");
        } catch (Exception e) {
            return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    public static boolean isLenovo() {
        try {
            return TextUtils.equals(BuildProp.getInstance().getProperty("ro.product.manufacturer"), "LENOVO");
        } catch (Exception e) {
            return "LENOVO".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    /**
     * Any one of the three MIUI properties being present is enough; the manufacturer is checked
     * only when the properties can't be read.
     */
    public static boolean isMiui() {
        try {
            BuildProp instance = BuildProp.getInstance();
            if (instance.getPropertyOrDefault("ro.miui.ui.version.code", null) == null && instance.getPropertyOrDefault("ro.miui.ui.version.name", null) == null && instance.getPropertyOrDefault("ro.miui.internal.storage", null) == null) {
                return false;
            }
            return true;
        } catch (IOException e) {
            return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    /**
     * Lazily computed on the first call and served from the static cache after that.
     */
    public static boolean isMix2() {
        if (mix2Cache != null) {
            return mix2Cache.booleanValue();
        }
        if (Build.MODEL.toLowerCase().equals("mix 2")) {
            mix2Cache = true;
        } else {
            mix2Cache = false;
        }
        return mix2Cache.booleanValue();
    }

    /**
     * An empty or missing display id returns false; otherwise it matches "flyme"
     * case-insensitively.
     */
    public static boolean isMeizu() {
        try {
            String propertyOrDefault = BuildProp.getInstance().getPropertyOrDefault("ro.build.display.id", "");
            if (TextUtils.isEmpty(propertyOrDefault)) {
                return false;
            }
            if (propertyOrDefault.contains("flyme") || propertyOrDefault.toLowerCase().contains("flyme")) {
                return true;
            }
            return false;
        } catch (IOException e) {
            return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    /**
     * Only the height gap is compared, so a width-only difference returns false; the height gap
     * uses the same "mix 2" override as getRealDisplaySize.
     */
    public static boolean hasNavigationBar(Context context) {
        return getDisplaySize(context).y < getRealDisplaySize(context).y;
    }

    /**
     * Any non-empty vivo OS version property counts as Vivo.
     */
    public static boolean isVivo() {
        try {
            return !TextUtils.isEmpty(BuildProp.getInstance().getProperty("ro.vivo.os.version"));
        } catch (IOException e) {
            return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    /**
     * Substring match on the lowercased model, so any model containing "zte c2016" counts, unlike
     * the exact match used for the ASUS checks.
     */
    public static boolean isZteC2016() {
        String model = Build.MODEL;
        if (model == null || !model.toLowerCase().contains("zte c2016")) {
            return false;
        }
        return true;
    }

    public static boolean isZukZ1() {
        String model = Build.MODEL;
        if (model == null || !model.toLowerCase().contains("zuk z1")) {
            return false;
        }
        return true;
    }
}
