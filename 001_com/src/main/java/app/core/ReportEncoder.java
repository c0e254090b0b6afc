/*
 * A singleton that passes each encode call to a static helper on JsonEncoderBuilder and rethrows
 * whatever escapes.
 */
package app.core;

public final class ReportEncoder implements com.google.firebase.encoders.c {
    public static final ReportEncoder INSTANCE = new ReportEncoder();

    private ReportEncoder() {
    }

    @Override
    public final void a(Object obj, Object encoderContext) {
        try {
            JsonEncoderBuilder.access$3700(obj, (com.google.firebase.encoders.d) encoderContext);
            // the delegate never returns normally
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast lets any throwable, checked ones included, propagate without a throws
     * declaration. Callers write throw rethrow(...) to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
