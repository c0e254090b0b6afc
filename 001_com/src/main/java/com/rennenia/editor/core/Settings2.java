package com.rennenia.editor.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's saved settings: its colour theme (an index into ThemeList.themes) and font size.
 */
public class Settings2 {
    private final SharedPreferences preferences;

    private Settings2(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("je_settings", Context.MODE_PRIVATE);
    }

    public static Settings2 getSettings(Context context) {
        return new Settings2(context);
    }

    public int getThemeIndex() {
        return preferences.getInt("theme", 0);
    }

    public void setThemeIndex(int index) {
        preferences.edit().putInt("theme", index).apply();
    }

    /** In sp. */
    public int getFontSize() {
        return preferences.getInt("font_size", 16);
    }

    public void setFontSize(int size) {
        preferences.edit().putInt("font_size", size).apply();
    }
}
