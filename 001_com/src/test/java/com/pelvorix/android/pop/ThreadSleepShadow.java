package com.pelvorix.android.pop;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as the device has it on a worker thread: the thread waits, the clock does not
 * jump. Robolectric's own sleep advances the shared clock from any thread, so a worker that sleeps
 * in a loop (SessionCache's sweeper, every five minutes) would move every later test's clock by days.
 * On the main thread the clock still advances, as the tests drive it.
 */
@Implements(SystemClock.class)
public class ThreadSleepShadow extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Resetter
    public static synchronized void reset() {
        ShadowPausedSystemClock.reset();
    }
}
