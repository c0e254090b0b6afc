/*
 * Parses the remotely configured font list, read as a JSON string from AppContextHolder, into
 * CloudFontInfo entries holding a name, a download url and a preview text size. The expected shape
 * is an object with a "font" array of objects carrying those three keys.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.font;

import android.content.Context;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.AppContextHolder;
import app.core.DebugFlags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFontLoader {
    public static class CloudFontInfo {
        public String name;
        public String url;
        public float textSize;

        @Override
        public String toString() {
            return "CloudFontInfo{ name=" + name + ", url=" + url + ", textSize=" + textSize + "}";
        }
    }

    public static ArrayList<CloudFontInfo> loadCloudFonts(Context context) {
        // Stays null when the string is empty or the top-level parse fails. Callers must therefore
        // treat null as "no list", which differs from an empty list.
        ArrayList<CloudFontInfo> result = null;
        String fontString = AppContextHolder.getString(7);
        RecorderLog.logInfo("CloudFont", fontString);
        if (!TextUtils.isEmpty(fontString)) {
            try {
                JSONObject object = new JSONObject(fontString);
                // getJSONArray throws when "font" is missing or is not an array; that exception
                // lands in the outer catch and the result stays null.
                JSONArray jsonArray = object.getJSONArray("font");
                if (jsonArray != null) {
                    result = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element throws to the outer catch after the list already
                        // exists. Entries parsed before it are still returned, and later ones are
                        // dropped.
                        JSONObject item = jsonArray.getJSONObject(i);
                        try {
                            // A missing or mistyped key skips only this entry.
                            String name = item.getString("name");
                            String url = item.getString("url");
                            float textSize = (float) item.getDouble("textSize");
                            CloudFontInfo info = new CloudFontInfo();
                            info.name = name;
                            info.url = url;
                            info.textSize = textSize;
                            result.add(info);
                        } catch (JSONException e) {
                            // this cloud font info has something wrong, skip it.
                            if (DebugFlags.debugEnabled) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
