package com.zenberix.runtime;

/**
 * Told how a permission request flow went: onFinish when its own dialog is done (a system screen
 * may still follow), onResult with whether everything asked for was granted.
 */
public interface ResultCallback {

    /** Ignores both events. */
    ResultCallback EMPTY = new ResultCallback() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onResult(boolean allGranted) {
        }
    };

    void onFinish();

    void onResult(boolean allGranted);
}
