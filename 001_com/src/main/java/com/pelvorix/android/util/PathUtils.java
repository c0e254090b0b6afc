package com.pelvorix.android.util;

import java.util.HashMap;

public class PathUtils {
    static {
        new HashMap<>();
    }

    public static void addTrailingSlash( String path ) {
        path += "/";
    }
}
