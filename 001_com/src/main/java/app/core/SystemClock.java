/*
 * Supplies wall-clock milliseconds from the JVM system clock.
 */
package app.core;

public class SystemClock implements Clock {

    @Override
    public long currentTimeMillis() {
        return java.lang.System.currentTimeMillis();
    }
}
