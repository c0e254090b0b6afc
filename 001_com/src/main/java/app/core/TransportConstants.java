/*
 * Fixed defaults: the default event priority, the default cache configuration and an events
 * package name.
 */
package app.core;

public abstract class TransportConstants {

    static int getPriority() {
        return EventPriority.DEFAULT_VALUE;
    }

    static CacheConfig getEncoder() {
        return CacheConfig.DEFAULT;
    }

    static String getEventsPackage() {
        return "com.google.android.datatransport.events";
    }
}
