/*
 * Reads and writes two boolean flags in the "consent_config" preferences, which are opened once on
 * first use. Consent reads as true and ad personalization as false until they are set.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentPrefs {
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (ConsentPrefs.class) {
                if (prefs == null) {
                    // The application context keeps a passed Activity out of the static field;
                    // mode 0 is MODE_PRIVATE.
                    prefs = context.getApplicationContext().getSharedPreferences("consent_config", 0);
                }
            }
        }
        return prefs;
    }

    public static boolean isConsentGranted(Context context) {
        return getPrefs(context).getBoolean("uauep", true);
    }

    public static boolean isAdPersonalizationEnabled(Context context) {
        return getPrefs(context).getBoolean("uap", false);
    }

    public static void setConsentGranted(Context context, boolean granted) {
        // apply updates the in-memory value at once and writes to disk in the background.
        getPrefs(context).edit().putBoolean("uauep", granted).apply();
    }

    public static void setAdPersonalizationEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("uap", enabled).apply();
    }
}
