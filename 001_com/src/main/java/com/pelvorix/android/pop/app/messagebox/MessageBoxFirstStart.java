/*
 * Keeps a first-start flag in FeatureSettings under one key, which reads true until
 * markFirstStartDone stores false.
 */
package com.pelvorix.android.pop.app.messagebox;

import com.pelvorix.android.pop.FeatureSettings;

public class MessageBoxFirstStart {

    public static boolean isFirstStart() {
        return FeatureSettings.getInstance().getBoolean("key_is_first_start_es", true);
    }

    public static void markFirstStartDone() {
        FeatureSettings.getInstance().putBoolean("key_is_first_start_es", false);
    }
}
