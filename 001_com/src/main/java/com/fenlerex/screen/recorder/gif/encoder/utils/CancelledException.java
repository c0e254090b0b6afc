package com.fenlerex.screen.recorder.gif.encoder.utils;

/**
 * Thrown when GIF encoding has been cancelled.
 */
public class CancelledException extends Exception {
    public CancelledException(String message) {
        super(message);
    }
}
