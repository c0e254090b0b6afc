package com.rennenia.editor.core;

public class ThemeList {
    /**
     * This array is public, static and not final, so any code can replace it or overwrite its
     * elements. Position in the array is the only order the themes have.
     */
    public static ThemeInfo[] themes = {
            new ThemeInfo("Chrome", "ace/theme/chrome", false, false),
            new ThemeInfo("Tomorrow Night", "ace/theme/tomorrow_night", true, false),
            new ThemeInfo("GitHub", "ace/theme/github", false, true),
            new ThemeInfo("XCode", "ace/theme/xcode", false, true),
    };

    public static class ThemeInfo {
        public final String name;
        public final String path;
        public final boolean dark;
        public final boolean premium;

        /**
         * The two flags are stored separately and are not checked against each other. Chrome has
         * both false, Tomorrow Night has only dark set, and GitHub and XCode have only premium
         * set.
         */
        public ThemeInfo(String name, String path, boolean dark, boolean premium) {
            this.name = name;
            this.path = path;
            this.dark = dark;
            this.premium = premium;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
