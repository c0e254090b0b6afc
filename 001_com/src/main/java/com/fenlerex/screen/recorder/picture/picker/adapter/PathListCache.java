/*
 * Static map from a string key to a list of paths, kept until removePaths is called. Lists are
 * stored and returned by reference, and access is not synchronized.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PathListCache {
    private static Map<String, ArrayList<String>> cache = new HashMap<String, ArrayList<String>>();

    public static void removePaths(String key) {
        cache.remove(key);
    }

    public static ArrayList<String> getPaths(String key) {
        return cache.get(key);
    }

    public static void putPaths(String key, ArrayList<String> paths) {
        cache.put(key, paths);
    }
}
