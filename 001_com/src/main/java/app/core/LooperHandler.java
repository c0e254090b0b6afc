/*
 * A Handler bound to the given Looper, with no behaviour of its own.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }
}
