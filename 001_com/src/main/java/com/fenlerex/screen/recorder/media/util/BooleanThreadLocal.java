/*
 * ThreadLocal whose value on each thread starts as the constructor's flag, false by default, until
 * that thread sets it.
 */
package com.fenlerex.screen.recorder.media.util;

public class BooleanThreadLocal extends ThreadLocal<Boolean> {
    private final boolean defaultValue;

    public BooleanThreadLocal() {
        this(false);
    }

    public BooleanThreadLocal(boolean b) {
        this.defaultValue = b;
    }

    @Override
    protected Boolean initialValue() {
        return defaultValue;
    }
}
