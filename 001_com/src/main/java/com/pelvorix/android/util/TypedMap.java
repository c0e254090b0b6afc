package com.pelvorix.android.util;

import java.util.HashMap;

/**
 * String-keyed bag of parameters with typed getters; EMPTY is a shared read-only instance.
 */
public class TypedMap extends HashMap<String, Object> {

    public static final TypedMap EMPTY = new TypedMap();

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object v = get(key);
        return v == null ? def : v.toString();
    }
}
