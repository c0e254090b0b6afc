/*
 * Supplies Clock2 time from SystemClock.elapsedRealtime: milliseconds since boot, counting deep
 * sleep.
 */
package app.core;

import android.os.SystemClock;

public class ElapsedClock implements Clock2 {

    public ElapsedClock() {
    }

    @Override
    public long elapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }
}
