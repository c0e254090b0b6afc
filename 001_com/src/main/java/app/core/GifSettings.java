/*
 * Preference store over the private "sp_gif" file, shared through one lazily created instance,
 * exposing the GIF frame setting.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class GifSettings extends PreferenceStore
{
    private static GifSettings instance;
    private Context appContext;

    public static GifSettings getInstance(Context context) {
        if (instance == null) {
            // The lock is taken only while no instance exists; the context passed on later calls
            // is ignored.
            synchronized (GifSettings.class) {
                if (instance == null) {
                    instance = new GifSettings(context);
                }
            }
        }
        return instance;
    }

    private GifSettings(Context context) {
        // Keeps the application context when there is one, otherwise the given context.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected SharedPreferences createPrefs() {
        return appContext.getSharedPreferences("sp_gif", Context.MODE_PRIVATE);
    }

    public int getGifFrame() {
        // 8 is passed as the default for an unset key.
        return getInt("gif_frame", 8);
    }
}
