/*
 * Turns the language code stored in AppSettings into a Locale, writes it into a Configuration, and
 * remembers the code and whether it uses a right-to-left script. refreshLocale applies this to the
 * application's base Resources and falls back to the system locale when the setting is "-1". The
 * state is static and shared by all callers, and isRtl stays false until applyLanguage has run at
 * least once.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.DeviceInfo;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Fixed set of string ids checked by isNameResId with a linear scan.
     */
    private static int[] nameResIds = new int[]{
        R.string.esclasses_video_rs, R.string.es_music_1, R.string.file_type_video,
        R.string.server_support_image, R.string.server_support_audio, R.string.privacy_safe_title,
        R.string.uplink_down_unsupported};

    /**
     * Null while the app follows the system language; otherwise the raw code from settings, for
     * example "pt_pt".
     */
    public static String currentLanguage = null;

    /**
     * -1 until updateRtlState first runs, 1 for a right-to-left language and 0 otherwise.
     */
    private static int rtlState = -1;

    public static boolean isRtl() {
        return rtlState == 1;
    }

    public static String getLanguage() {
        // Null or empty falls back to the default locale's language code.
        return TextUtils.isEmpty(currentLanguage) ? Locale.getDefault().getLanguage() : currentLanguage;
    }

    private static void updateRtlState() {
        // Arabic, Hebrew under its old code "iw", Persian and Uyghur are written right to left.
        if (currentLanguage != null && (currentLanguage.equals("ar") || currentLanguage.equals("iw") || currentLanguage.equals("fa") || currentLanguage.equals("ug"))) {
            rtlState = 1;
        } else {
            rtlState = 0;
        }
    }

    public static boolean isRtlSupported() {
        // Layout mirroring needs Android 4.2 (API 17) or later, so on older devices this is false
        // even for a right-to-left language.
        return DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isRtl();
    }


    public static boolean isNameResId(int resId) {
        for (int i = 0; i < nameResIds.length; i++) {
            if (resId == nameResIds[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean applyLanguage(Configuration c) {
        // Returns false for "-1" without touching the configuration. An unknown code falls back to
        // Locale.getDefault() but still returns true and is stored as currentLanguage. Some codes
        // are app-specific: "cn" and "tw" choose Simplified or Traditional Chinese, "pt" chooses
        // Portugal-less Brazilian Portuguese and "pt_pt" chooses plain Portuguese.
        String languageStr = AppSettings.getInstance().getLanguage();
        if (languageStr.equals("-1")) {
            currentLanguage = null;
            updateRtlState();
            return false;
        }
        Locale newLocale;
        if ("en".equals(languageStr)) {
            newLocale = Locale.ENGLISH;
        } else if ("cn".equals(languageStr)) {
            newLocale = Locale.SIMPLIFIED_CHINESE;
        } else if ("bg".equals(languageStr)) {
            newLocale = new Locale("bg");
        } else if ("ca".equals(languageStr)) {
            newLocale = new Locale("ca");
        } else if ("cs".equals(languageStr)) {
            newLocale = new Locale("cs");
        } else if ("de".equals(languageStr)) {
            newLocale = Locale.GERMANY;
        } else if ("es".equals(languageStr)) {
            newLocale = new Locale("es");
        } else if ("el".equals(languageStr)) {
            newLocale = new Locale("el");
        } else if ("fi".equals(languageStr)) {
            newLocale = new Locale("fi");
        } else if ("fr".equals(languageStr)) {
            newLocale = Locale.FRENCH;
        } else if ("hu".equals(languageStr)) {
            newLocale = new Locale("hu");
        } else if ("in".equals(languageStr)) {
            newLocale = new Locale("in");
        } else if ("it".equals(languageStr)) {
            newLocale = Locale.ITALIAN;
        } else if ("ko".equals(languageStr)) {
            newLocale = Locale.KOREAN;
        } else if ("lt".equals(languageStr)) {
            newLocale = new Locale("lt");
        } else if ("nl".equals(languageStr)) {
            newLocale = new Locale("nl");
        } else if ("ro".equals(languageStr)) {
            newLocale = new Locale("ro");
        } else if ("fa".equals(languageStr)) {
            newLocale = new Locale("fa");
        } else if ("ru".equals(languageStr)) {
            newLocale = new Locale("ru");
        } else if ("pl".equals(languageStr)) {
            newLocale = new Locale("pl");
        } else if ("pt".equals(languageStr)) {
            newLocale = new Locale("pt", "br");
        } else if ("pt_pt".equals(languageStr)) {
            newLocale = new Locale("pt");
        } else if ("ar".equals(languageStr)) {
            newLocale = new Locale("ar");
        } else if ("sk".equals(languageStr)) {
            newLocale = new Locale("sk");
        } else if ("sv".equals(languageStr)) {
            newLocale = new Locale("sv");
        } else if ("th".equals(languageStr)) {
            newLocale = new Locale("th");
        } else if ("tr".equals(languageStr)) {
            newLocale = new Locale("tr");
        } else if ("ta".equals(languageStr)) {
            newLocale = new Locale("ta");
        } else if ("ug".equals(languageStr)) {
            newLocale = new Locale("ug");
        } else if ("uk".equals(languageStr)) {
            newLocale = new Locale("uk");
        } else if ("vi".equals(languageStr)) {
            newLocale = new Locale("vi");
        } else if ("bn".equals(languageStr)) {
            newLocale = new Locale("bn");
        } else if ("iw".equals(languageStr)) {
            newLocale = new Locale("iw");
        } else if ("tw".equals(languageStr)) {
            newLocale = Locale.TRADITIONAL_CHINESE;
        } else if ("ja".equals(languageStr)) {
            newLocale = Locale.JAPANESE;
        } else if ("kn".equals(languageStr)) {
            newLocale = new Locale("kn");
        } else if ("az".equals(languageStr)) {
            newLocale = new Locale("az");
        } else {
            newLocale = Locale.getDefault();
        }
        // Configuration.setLocale exists only from API 17; older versions set the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            c.setLocale(newLocale);
        } else {
            c.locale = newLocale;
        }
        currentLanguage = languageStr;
        updateRtlState();

        return true;
    }

    public static void refreshLocale() {
        Resources resources = FexApplication.getInstance().getResources();
        // Themed resources are unwrapped so the update reaches the underlying Resources object.
        if (resources instanceof ThemedResources) {
            resources = ((ThemedResources) resources).getBaseResources();
        }
        Configuration configuration = resources.getConfiguration();
        boolean applied = LocaleHelper.applyLanguage(configuration);
        if (!applied) {
            // "-1" follows the system, so the system locale replaces any language applied earlier.
            Locale systemLocale = Resources.getSystem().getConfiguration().locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(systemLocale);
            } else {
                configuration.locale = systemLocale;
            }
        }
        // Applies the modified configuration so later string lookups use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
