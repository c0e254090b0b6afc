/*
 * Supplies a String through one shared provider; get and the static provide both return
 * StringModule.provideString() after passing it to d.c with a message.
 */
package app.core;

public final class StringProvider implements com.google.android.datatransport.runtime.dagger.internal.b<String> {

    private static final class Holder {
        private static final StringProvider INSTANCE = new StringProvider();
    }

    public static StringProvider create() {
        return Holder.INSTANCE;
    }

    public static String provide() {
        String value = StringModule.provideString();
        com.google.android.datatransport.runtime.dagger.internal.d.c(value,
                "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }

    @Override
    public String get() {
        return provide();
    }
}
