package com.pelvorix.android.pop;

import android.os.Environment;

/**
 * The app's own folder on the primary storage and the folders inside it.
 */
public class AppStorage {

    public static final String rootDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.fenlerex";

    /** The app folder, which listings hide. */
    public static final String APP_PATH = rootDir;

    /** Where the app keeps its own files (gestures, ...). */
    public static final String basePath = rootDir;

    public static final String dataDirectory = rootDir + "/data";

    public static final String shortcutDirectory = rootDir + "/shortcut";
}
