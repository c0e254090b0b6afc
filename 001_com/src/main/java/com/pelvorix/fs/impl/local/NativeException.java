/*
 * A FileSystemException subtype whose constructors pass a message, a cause or both straight to the
 * parent class.
 */
package com.pelvorix.fs.impl.local;

import com.pelvorix.fs.FileSystemException;

public class NativeException extends FileSystemException {
    private static final long serialVersionUID = 2L;

    public NativeException() {
    }

    public NativeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public NativeException(String msg) {
        super(msg);
    }

    public NativeException(Throwable cause) {
        super(cause);
    }
}
