/*
 * Supplies wall-clock milliseconds through TimeProvider from one instance that getInstance creates
 * on first call and returns thereafter.
 */
package app.core;

public class SystemClock2 implements TimeProvider {

    private static SystemClock2 instance;

    private SystemClock2(){}

    public static SystemClock2 getInstance() {
        if (instance == null) {
            instance = new SystemClock2();
        }
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
