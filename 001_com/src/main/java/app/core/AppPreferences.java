package app.core;

import com.pelvorix.android.pop.FeatureSettings;

/**
 * The cast settings kept in the app's settings.
 */
public class AppPreferences {
    /** Whether the media server may serve this phone's files to a TV; def when never set. */
    public static boolean isMediaServerEnabled(boolean def) {
        return FeatureSettings.getInstance().getBoolean("dlna_media_server_enabled", def);
    }
}
