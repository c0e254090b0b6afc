package app.core;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

import java.util.Locale;

/**
 * Helper for logging that puts an extra short prefix before each message, see {@link #debug}
 * and {@link #error}.
 * <p/>
 * Debug messages are only written when
 * {@link android.util.Log#isLoggable(String, int)} allows the debug level for the tag.
 */
public class TagLogger {
    /**
     * Either empty, or "[a,b] " built from the given prefixes, including the trailing space.
     */
    private final String prefix;
    private final String tag;
    private final int level;

    /**
     * Construct a TagLogger
     *
     * @param tag The name for this Logger, for instance a class name
     * @param prefixes a set of prefixes to prepend to each message logged
     */
    public TagLogger(@RecentlyNonNull String tag, @RecentlyNonNull String... prefixes) {
        if (prefixes.length == 0) {
            prefix = "";
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (int i = 0, prefixesLength = prefixes.length; i < prefixesLength; i++) {
                String prefix = prefixes[i];
                if (sb.length() > 1)
                    sb.append(",");
                sb.append(prefix);
            }
            sb.append("] ");
            prefix = sb.toString();
        }
        this.tag = tag;
        new com.google.android.gms.common.internal.i(tag);
        // Finds the lowest level from VERBOSE (2) to ASSERT (7) that the tag allows. If none is
        // allowed the loop ends at 8, and isLoggable then rejects every standard level.
        int level = 2;
        for (; level <= 7; level++) {
            if (Log.isLoggable(this.tag, level))
                break;
        }
        this.level = level;
    }

    /**
     * @param msg the message to log at debug level
     * @param args Printf() args
     */
    public void debug(@RecentlyNonNull String msg, @Nullable Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, format(msg, args));
        }
    }

    /**
     * @param msg the message to log at error level
     * @param args Printf() args
     */
    public void error(@RecentlyNonNull String msg, @Nullable Object... args) {
        // Error messages are always written, without the level check that debug applies.
        Log.e(tag, format(msg, args));
    }

    @RecentlyNonNull
    protected String format(@RecentlyNonNull String msg, @Nullable Object... args) {
        // Only formats when arguments are given, so a message containing '%' with no arguments is
        // logged literally.
        if (args != null && args.length > 0) {
            msg = String.format(Locale.US, msg, args);
        }
        return prefix.concat(msg);
    }

    /**
     * Return true if, according to Log.isLoggable() function, the level given
     * is loggable and should be logged.
     */
    public boolean isLoggable(int votableLevel) {
        return (level <= votableLevel);
    }
}
