/*
 * Classifies the device into a numeric country code from the telephony network operator string,
 * matching its leading digits against MCC prefixes held in per-country enums. The two
 * Chinese-region checks fall back to locale or language. detectCountryCode tries the checks in a
 * fixed order and takes the first match. It persists the result through the CountryPrefs
 * singleton, so later calls read the cache instead of the telephony service. Each check re-reads
 * and logs the operator string.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.utils.country.Brazil;
import com.fenlerex.screen.recorder.utils.country.ChineseHMT;
import com.fenlerex.screen.recorder.utils.country.ChineseMainland;
import com.fenlerex.screen.recorder.utils.country.India;
import com.fenlerex.screen.recorder.utils.country.Indonesia;
import com.fenlerex.screen.recorder.utils.country.Malaysia;
import com.fenlerex.screen.recorder.utils.country.Mexico;
import com.fenlerex.screen.recorder.utils.country.RussianFederation;
import com.fenlerex.screen.recorder.utils.country.USAEnum;

import app.core.DebugFlags;
import app.core.PreferenceStore;

import java.util.Locale;
import java.util.regex.Pattern;

public class CountryUtils {

    /**
     * Returns the network operator string, whose leading digits are the MCC. Returns null when
     * there is no TelephonyManager or the lookup throws; callers treat null and empty alike.
     */
    public static String getMcc(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mcc = null;
            if (telephonyManager != null) {
                mcc = telephonyManager.getNetworkOperator();
            }
            RecorderLog.logInfo("CountryUtil", "current mcc:" + mcc);
            return mcc;
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The operator string is MCC followed by MNC, so startsWith compares the country digits held
     * by each enum constant. Empty or non-digit values count as no match.
     */
    public static boolean isBrazil(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc) || !isNumeric(mcc)) {
            return false;
        }

        Brazil[] brazilEnums = Brazil.values();
        for (Brazil brazilEnum : brazilEnums) {
            if (mcc.startsWith(brazilEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty operator string falls back to whether the current language name is "繁體中文". A
     * non-empty value goes straight to the prefix match without the digits-only check.
     */
    public static boolean isChineseHmt(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc)) {
            return TextUtils.equals(LanguageUtils.getCurrentLanguageName(), "繁體中文");
        }

        ChineseHMT[] chineseHMTEnums = ChineseHMT.values();
        for (ChineseHMT chineseHMTEnum : chineseHMTEnums) {
            if (mcc.startsWith(chineseHMTEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Without a usable operator string, compares the system locale's country with that of
     * Locale.SIMPLIFIED_CHINESE, which is CN. A null locale gives false.
     */
    public static boolean isChineseMainland(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc) || !isNumeric(mcc)) {
            Locale systemLocale = LanguageUtils.getSystemLocale();
            if (systemLocale != null) {
                RecorderLog.logInfo("CountryUtil", "systemLocale = " + systemLocale);
                return TextUtils.equals(systemLocale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry());
            }

            return false;
        }

        ChineseMainland[] chineseMainlandEnums = ChineseMainland.values();
        for (ChineseMainland chineseMainlandEnum : chineseMainlandEnums) {
            if (mcc.startsWith(chineseMainlandEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isIndia(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc) || !isNumeric(mcc)) {
            return false;
        }

        India[] indiaEnums = India.values();
        for (India indiaEnum : indiaEnums) {
            if (mcc.startsWith(indiaEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isIndonesia(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc) || !isNumeric(mcc)) {
            return false;
        }

        Indonesia[] indonesiaEnums = Indonesia.values();
        for (Indonesia indonesiaEnum : indonesiaEnums) {
            if (mcc.startsWith(indonesiaEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isMalaysia(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc) || !isNumeric(mcc)) {
            return false;
        }

        Malaysia[] malaysiaEnums = Malaysia.values();
        for (Malaysia malaysiaEnum : malaysiaEnums) {
            if (mcc.startsWith(malaysiaEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isMexico(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc) || !isNumeric(mcc)) {
            return false;
        }

        Mexico[] mexicoEnums = Mexico.values();
        for (Mexico mexicoEnum : mexicoEnums) {
            if (mcc.startsWith(mexicoEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches one or more digits and nothing else. The pattern is compiled on every call.
     */
    private static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("^\\d+$");
        return pattern.matcher(str).matches();
    }

    public static boolean isRussia(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc) || !isNumeric(mcc)) {
            return false;
        }

        RussianFederation[] russianFederationEnums = RussianFederation.values();
        for (RussianFederation russianFederationEnum : russianFederationEnums) {
            if (mcc.startsWith(russianFederationEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty value returns false, but the string is not required to be all digits before the
     * prefix match.
     */
    public static boolean isUsa(Context context) {
        Context appContext = context.getApplicationContext();
        String mcc = getMcc(appContext);

        RecorderLog.logInfo("CountryUtil", "mcc = " + mcc);

        if (TextUtils.isEmpty(mcc)) {
            return false;
        }

        USAEnum[] usaEnums = USAEnum.values();
        for (USAEnum usaEnum : usaEnums) {
            if (mcc.startsWith(usaEnum.getMcc())) {
                return true;
            }
        }

        return false;
    }

    /**
     * A stored code is returned as is; -1 means nothing is stored yet. Otherwise the first check
     * that matches decides, in this order: isChineseMainland 1, isChineseHmt 2, isIndia 3,
     * isIndonesia 4, isMexico 5, isUsa 6, isMalaysia 7, isRussia 8, isBrazil 9. Because the
     * mainland check runs first, its locale fallback to CN wins before any later check.
     */
    public static int detectCountryCode(Context context) {
        int cachedCode = CountryPrefs.getInstance(context).getCachedCountryCode();
        if (cachedCode != -1) {
            return cachedCode;
        }

        //判断是否是中国
        if (isChineseMainland(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(1);
            return 1;
        } else if (isChineseHmt(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(2);
            return 2;
        } else if (isIndia(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(3);
            return 3;
        } else if (isIndonesia(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(4);
            return 4;
        } else if (isMexico(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(5);
            return 5;
        } else if (isUsa(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(6);
            return 6;
        } else if (isMalaysia(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(7);
            return 7;
        } else if (isRussia(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(8);
            return 8;
        } else if (isBrazil(context)) {
            CountryPrefs.getInstance(context).setCachedCountryCode(9);
            return 9;
        }

        // No match is cached as 1000 as well, so later calls return the stored value without
        // running detection again.
        CountryPrefs.getInstance(context).setCachedCountryCode(1000);
        return 1000;
    }

    /**
     * Stores the detected code in the private "sp_country" preferences under key "k_cce". It keeps
     * the application context when one is available, rather than the caller's context.
     */
    public static class CountryPrefs extends PreferenceStore {

        private static CountryPrefs instance;

        private Context context;

        private CountryPrefs(Context context) {
            this.context = context.getApplicationContext() != null ?
                    context.getApplicationContext() : context;
        }

        /**
         * The first caller's context builds the instance; contexts passed on later calls are
         * ignored.
         */
        public static CountryPrefs getInstance(Context context) {
            if (instance == null) {
                synchronized (CountryPrefs.class) {
                    if (instance == null) {
                        instance = new CountryPrefs(context);
                    }
                }
            }
            return instance;
        }

        @Override
        protected SharedPreferences createPrefs() {
            return context.getSharedPreferences("sp_country", Context.MODE_PRIVATE);
        }

        /**
         * Returns -1 when nothing has been stored; detectCountryCode relies on this sentinel.
         */
        public int getCachedCountryCode() {
            return getInt("k_cce", -1);
        }

        public void setCachedCountryCode(int countryCode) {
            putInt("k_cce", countryCode);
        }
    }
}
