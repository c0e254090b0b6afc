package app.core;

/**
 * The default bodies of the optional {@link ThemeListener} callbacks, which do nothing.
 */
public final class ThemeUiHelper {
    private ThemeUiHelper() {
    }

    public static void notifyStatusChanged(ThemeListener listener, boolean first, boolean second) {
    }

    public static void notifyFinished(ThemeListener listener) {
    }

    public static void onFinish(ThemeListener listener) {
    }

    public static void onPremiumStateChanged(ThemeListener listener, boolean first, boolean second) {
    }
}
