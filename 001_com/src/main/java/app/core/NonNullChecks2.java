package app.core;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

public final class NonNullChecks2 {

    @NonNullDecl
    public static <T> T requireNonNull(@NonNullDecl T t) {
        if (t != null) {
            return t;
        }
        // Throwing null raises a NullPointerException, so a null argument always fails here.
        throw null;
    }
}
