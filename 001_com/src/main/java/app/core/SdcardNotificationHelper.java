/*
 * Lazily created singleton that turns the SD card notification setting into calls on
 * PermissionChecker and SdNotificationManager. restoreSdcardNotification reapplies a saved
 * preference, while setSdcardNotification applies a new value and then updates the notification
 * manager in its manual mode.
 */
package app.core;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;

public class SdcardNotificationHelper {

    private static SdcardNotificationHelper ins = null;

    public static SdcardNotificationHelper getInstance() {
        if (ins == null) {
            synchronized (SdcardNotificationHelper.class) {
                if (ins == null) {
                    ins = new SdcardNotificationHelper();
                }
            }
        }
        return ins;
    }

    private SdcardNotificationHelper() {}

    public void restoreSdcardNotification() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());

        // Nothing happens if the preference was never written or the resident toolbar feature is
        // on.
        if (prefs.contains("show_sdcard_notification")
                && !FeatureSettings.getInstance().getBoolean("key_resident_toolbar_enabled")) {

            boolean enabled = prefs.getBoolean(
                    "show_sdcard_notification",
                    false
            );

            // On restore, clear runs only when enabling, whereas setSdcardNotification clears in
            // both cases.
            if (enabled) {
                PermissionChecker.clear();
            }

            PermissionChecker.setEnabled(enabled);
        }
    }

    public void setSdcardNotification(boolean enabled) {
        PermissionChecker.clear();
        PermissionChecker.setEnabled(enabled);

        // Passes backup as false, so the manual enable and disable paths are used.
        applyToolbarState(enabled, false);
    }

    public void applyToolbarState(boolean enabled, boolean backup) {
        if (backup) {
            if (enabled) {
                SdNotificationManager.getInstance().enableFromCms();
            } else {
                SdNotificationManager.getInstance().clear();
            }
        } else {
            if (enabled) {
                SdNotificationManager.getInstance().enableManually();
            } else {
                SdNotificationManager.getInstance().disable();
            }
        }
    }
}
