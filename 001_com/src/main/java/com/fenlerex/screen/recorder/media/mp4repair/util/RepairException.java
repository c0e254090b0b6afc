/*
 * IOException whose four constructors just pass message and cause to the superclass; @Keep keeps
 * code shrinking from removing or renaming it.
 */
package com.fenlerex.screen.recorder.media.mp4repair.util;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public class RepairException extends IOException {
    public RepairException() {
        super();
    }

    public RepairException(String msg) {
        super(msg);
    }

    public RepairException(Throwable ex) {
        super(ex);
    }

    public RepairException(String message, Throwable cause) {
        super(message, cause);
    }
}
