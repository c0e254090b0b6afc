/*
 * requireNonNull returns its argument, or for null runs throw null, which raises a
 * NullPointerException; both check methods have empty bodies.
 */
package app.core;

import androidx.annotation.NonNull;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

public class NonNullChecks {

    public static void checkTriple(@NonNull String head, @NonNull String tail1, @NonNull String tail2) {}

    public static void checkPair(@NonNull String head, @NonNull String tail) {}

    @NonNullDecl
    public static <T> T requireNonNull(@NonNullDecl T t) {
        if (t != null) {
            return t;
        }
        throw null;
    }
}
