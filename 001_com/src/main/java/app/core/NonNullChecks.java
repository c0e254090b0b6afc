package app.core;

import androidx.annotation.NonNull;

public class NonNullChecks {

    public static void checkTriple(@NonNull String head, @NonNull String tail1, @NonNull String tail2) {}

    public static void checkPair(@NonNull String head, @NonNull String tail) {}

}
