/*
 * File-system exception for ADB failures that carries an error code; constructors that take no
 * code set ADB_ERROR_NONE.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.FileSystemException;

public class AdbFsException extends FileSystemException {
    public ERROR_CODE errorCode;

    /**
     * Codes callers can branch on; ADB_ERROR_NONE is the default in every constructor except the
     * one that takes a code.
     */
    public enum ERROR_CODE {
        ADB_ERROR_NONE,
        ADB_ERROR_ES_NOT_INSTALLED,
        ADB_ERROR_ES_NEED_UPDATE,
        ADB_ERROR_ES_AUTH_FAILED
    }

    public AdbFsException() {
        this.errorCode = ERROR_CODE.ADB_ERROR_NONE;
    }

    public AdbFsException(Throwable cause) {
        super(cause);
        this.errorCode = ERROR_CODE.ADB_ERROR_NONE;
    }

    public AdbFsException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = ERROR_CODE.ADB_ERROR_NONE;
    }

    public AdbFsException(String message, ERROR_CODE errorCode) {
        super(message);
        this.errorCode = ERROR_CODE.ADB_ERROR_NONE;
        this.errorCode = errorCode;
    }
}
