/*
 * Maps the app's current-language resource value to a native language name, and reads the system
 * locale. Each SUPPORTED_LANGUAGES row holds a native name, a language code and a region suffix,
 * and rows are matched on the code and suffix joined together.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import app.core.AppContextHolder;
import app.core.StringIds;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Only zh rows carry a suffix, so the lookup keys are e.g. "de", "zhcn" and "zhtw".
     */
    public static final String[][] SUPPORTED_LANGUAGES = {
            { "Azərbaycan", "az", "" },  // Azerbaijani
            { "Bahasa Indonesia", "in", "" },  // Indonesian
            { "Bahasa Melayu", "ms", "" },  // Malay
            { "čeština", "cs", "" },  // Czech
            { "Deutsch", "de", "" },  // German
            { "English", "en", "" },  // English
            { "Español", "es", "" },  // Spanish
            { "Filipino", "fil", "" },  // Filipino
            { "Français", "fr", "" },  // French
            { "Italiano", "it", "" },  // Italian
            { "Magyar", "hu", "" },  // Hungarian
            { "Nederlands", "nl", "" },  // Dutch
            { "Polski", "pl", "" },  // Polish
            { "Português", "pt", "" },  // Portuguese
            { "Română", "ro", "" },  // Romanian
            { "Tiếng Việt", "vi", "" },  // Viet Nam
            { "Türkçe", "tr", "" },  // Turkish
            { "Ελληνικά", "el", "" },  // Greek
            { "ру́сский", "ru", "" },  // Russian
            { "українська", "uk", "" },  // Ukrainian
            { "فارسی", "fa", "" },  // Persian
            { "हिन्दी", "hi", "" },  // Hindi
            { "ภาษาไทย", "th", "" },  // Thai
            { "বাংলা", "bn", "" },  // Bangla
            { "العربية", "ar", "" },  // Arabic
            { "한국어", "ko", "" },  // Korean
            { "日本語", "ja", "" },  // Japanese
            { "简体中文", "zh", "cn" },    // Simplified Chinese
            { "繁體中文", "zh", "tw" }     // Traditional Chinese
    };

    /**
     * Concatenates code and suffix before comparing, so "zh"+"tw" matches "zhtw"; unknown codes
     * give "English".
     */
    private static String findLanguageName(String langCode) {
        for (String[] language : SUPPORTED_LANGUAGES) {
            if (TextUtils.equals(language[1] + language[2], langCode)) {
                return language[0];
            }
        }
        return "English";
    }

    /**
     * The resource value is resolved against the app's active locale and then looked up in the
     * table.
     */
    public static String getCurrentLanguageName() {
        String currentLanguage = AppContextHolder.getContext().getResources().getString(StringIds.durec_current_language);
        return findLanguageName(currentLanguage);
    }

    /**
     * Uses the system resources, not the app's, so an app-level locale override doesn't affect it;
     * it returns the first of the system's preferred locales.
     */
    public static Locale getSystemLocale(){
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }
}
