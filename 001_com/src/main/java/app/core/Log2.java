/*
 * Static info and error logging entry points keyed by a module id; error also takes a throwable.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

public class Log2 {
    private static final ConcurrentHashMap<String, Object> debugIds = new ConcurrentHashMap<>();

    public static void info(String moduleId, String message) {
    }

    public static void error(String moduleId, String message, Throwable throwable) {
    }
}
