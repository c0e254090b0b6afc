/*
 * A FileSystemException that carries a numeric error code, which defaults to 1. Only the (msg,
 * errorCode) constructor changes it; CompressFileUtils passes 1 for a wrong password and 2 for
 * other failures.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.fs.FileSystemException;

public class CompressFileSystemException extends FileSystemException {
    private int mErrorCode = 1;

    public CompressFileSystemException() {
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public CompressFileSystemException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public CompressFileSystemException(String msg, int errorCode) {
        super(msg);
        this.mErrorCode = errorCode;
    }

    public CompressFileSystemException(Throwable cause) {
        super(cause);
    }
}
