package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's small persisted entries, kept in one preferences file by key.
 */
public class KeyValueStore {
    private static KeyValueStore instance;
    private final SharedPreferences prefs;

    private KeyValueStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("durec_key_values", Context.MODE_PRIVATE);
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
