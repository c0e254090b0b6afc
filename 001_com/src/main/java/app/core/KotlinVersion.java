package app.core;

import androidx.annotation.Nullable;

/** Reports the Kotlin runtime version, or null when Kotlin is not available. */
public final class KotlinVersion {

    @Nullable
    public static String getKotlinVersion() {
        // Only NoClassDefFoundError is caught; other errors from the lookup propagate.
        try {
            return kotlin.d.q.toString();
        } catch (NoClassDefFoundError e) {
            // Kotlin classes are not on the classpath
            return null;
        }
    }
}
