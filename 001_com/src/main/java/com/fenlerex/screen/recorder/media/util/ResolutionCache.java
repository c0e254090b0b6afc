/*
 * Reads two saved output sizes, landscape and portrait, from the SDK's private preferences file.
 * Each is parsed from a WxH string into a two-element width and height array.
 */
package com.fenlerex.screen.recorder.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.media.MediaSdk;

/**
 * Reads the cached output video sizes from the SDK preferences.
 */
public class ResolutionCache {
    private static final String K_V_MRL = "k_v_mrl";
    private static final String K_V_MRP = "k_v_mrp";
    private static final String VERSION = "821";
    private static SharedPreferences preferences;

    static {
        // Runs at class load, so MediaSdk must already hold a context before any method here is
        // first called.
        preferences = MediaSdk.getContext().getSharedPreferences("sp_media_sdk", Context.MODE_PRIVATE);
    }

    public static int[] getLandscapeResolution() {
        return parseResolution(preferences.getString(K_V_MRL + "_" + VERSION, null));
    }

    public static int[] getPortraitResolution() {
        return parseResolution(preferences.getString(K_V_MRP + "_" + VERSION, null));
    }

    /**
     * Example: "1280x720" gives {1280, 720}. A missing or empty value, a part count other than
     * two, or a non-numeric part gives null.
     */
    private static int[] parseResolution(String res) {
        if (!TextUtils.isEmpty(res)) {
            String[] wh = res.split("x");
            if (wh != null && wh.length == 2) {
                try {
                    int w = Integer.parseInt(wh[0]);
                    int h = Integer.parseInt(wh[1]);
                    return new int[]{w, h};
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return null;
    }
}
