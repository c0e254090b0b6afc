package com.pelvorix.android.util;

import java.util.HashMap;

public class PathUtils {
    static {
        new HashMap<>();
    }

    public static String addTrailingSlash( String path ) {
        return path + "/";
    }

    /** The transfer hub's own page (filesend://), not one of its kinds of received files. */
    public static boolean isFileSendRoot(String path) {
        return "filesend://".equals(path);
    }
}
