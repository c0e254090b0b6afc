package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread, for results that are handed on after a short delay.
 */
class DelayedHandler extends Handler {
    DelayedHandler() {
        super(Looper.getMainLooper());
    }
}
