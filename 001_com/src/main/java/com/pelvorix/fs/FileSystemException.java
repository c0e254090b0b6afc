/*
 * Exception type for file system failures; its constructors pass a message, a cause or both on to
 * AbstractException.
 */
package com.pelvorix.fs;

import com.pelvorix.android.exception.AbstractException;

public class FileSystemException extends AbstractException {

	private static final long serialVersionUID = 1L;

	public FileSystemException() {

	}

	public FileSystemException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FileSystemException(String detailMessage) {
		super(detailMessage);
	}

	public FileSystemException(Throwable throwable) {
		super(throwable);
	}
}
