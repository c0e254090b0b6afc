/*
 * Process-wide busy flag: tryAcquire returns true for one caller until reset is called, and both
 * methods synchronize on the single instance.
 */
package com.pelvorix.android.pop.app.unlock;

public class UnlockGate {
    private volatile boolean busy;
    private static UnlockGate instance;

    public static UnlockGate getInstance() {
        if (instance == null) {
            synchronized (UnlockGate.class) {
                if (instance == null) {
                    instance = new UnlockGate();
                }
            }
        }
        return instance;
    }

    private UnlockGate() {

    }

    /**
     * Returns false while the flag is held, and the caller must call reset to release it.
     */
    public synchronized boolean tryAcquire() {
        if (busy) {
            return false;
        } else {
            busy = true;
            return true;
        }
    }

    public synchronized void reset() {
        busy = false;
    }
}
