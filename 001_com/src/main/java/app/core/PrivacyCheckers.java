package app.core;

import android.content.Context;

import com.pelvorix.android.statistics.EventLogger;
import com.valvatec.checker.ui.ConsentBuilder;

import org.json.JSONObject;

/**
 * Entry to the privacy consent: whether the user gave it, the builder of the consent screen, and
 * the checker that reports the consent screens' events.
 */
public class PrivacyCheckers {

    /** Told whether the user agreed (true) or refused (false). */
    public interface ResultListener {
        void onResult(boolean agree);
    }

    /** Reports the consent screens' events. */
    public interface Checker {
        void reportEvent(String action, JSONObject values);
    }

    private static Checker checker = new Checker() {
        @Override
        public void reportEvent(String action, JSONObject values) {
            EventLogger.getInstance().logEvent(action, values);
        }
    };

    public static Checker getChecker() {
        return checker;
    }

    public static boolean isConsentGiven(Context context) {
        return ConsentPrefs.isAdPersonalizationEnabled(context);
    }

    public static ConsentBuilder createConsentBuilder(Context context) {
        return new ConsentBuilder(context);
    }
}
