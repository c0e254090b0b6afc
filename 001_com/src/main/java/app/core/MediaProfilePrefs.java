/*
 * Process-wide preference store for video-edit media settings, backed by a private
 * SharedPreferences file. The first getInstance call builds it, and building it deletes three keys
 * in one batch. Later calls return the same object. The stored resolution string is read back as a
 * width/height pair.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

public class MediaProfilePrefs extends PreferenceStore {
    private static MediaProfilePrefs instance;
    private Context appContext;

    private MediaProfilePrefs(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Keeps the application context so the singleton does not hold on to the caller's context;
        // falls back to the caller's context when none is returned.
        this.appContext = applicationContext != null ? applicationContext : context;
        loadDefaults();
    }

    public static MediaProfilePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaProfilePrefs.class) {
                if (instance == null) {
                    instance = new MediaProfilePrefs(context);
                }
            }
        }
        return instance;
    }

    private void loadDefaults() {
        beginBatch();
        remove("k_e_le");
        remove("k_v_mrl");
        remove("k_v_mrp");
        commitBatch();
    }

    @Override // app.core.PreferenceStore
    protected SharedPreferences createPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return this.appContext.getSharedPreferences("sp_videoedit_mediaprofile", 0);
    }

    public Pair<Integer, Integer> getVideoResolution() {
        return ResolutionParser.parse(getString("v_reso_ll", null));
    }

    public static class ResolutionParser extends ParserBase<Pair<Integer, Integer>, Integer> {
        public static Pair<Integer, Integer> parse(String resolution) {
            if (resolution == null) {
                return null;
            }
            // Example: "1920*1080" gives (1920, 1080). "1920x1080" and "1920*" each split into one
            // part, and "abc*1" fails parsing; all three return null.
            String[] split = resolution.split("\\*");
            if (split == null || split.length != 2) {
                return null;
            }
            try {
                return new Pair<>(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
            } catch (NumberFormatException unused) {
                return null;
            }
        }
    }

    public static abstract class ParserBase<T, U> {
    }
}
