/*
 * File-system exception that carries an error code; the code is ERROR_NONE unless one of the two
 * code-taking constructors sets it.
 */
package com.pelvorix.android.exception;

import com.pelvorix.fs.FileSystemException;

public class GeneralException extends FileSystemException {

    public enum ERROR_CODE {
        ERROR_NONE,
        ERROR_AUTHORIZATION
    }

    /**
     * Public and mutable, so callers can read or replace it after construction.
     */
    public ERROR_CODE errorCode = ERROR_CODE.ERROR_NONE;

    public GeneralException() {
        super();
    }

    public GeneralException(ERROR_CODE error_code) {
        super();
        errorCode = error_code;
    }

    public GeneralException(String message, Throwable cause) {
        super(message, cause);
    }

    public GeneralException(Throwable cause) {
        super(cause);
    }

    public GeneralException(String message, ERROR_CODE error_code) {
        super(message);
        errorCode = error_code;
    }

}
