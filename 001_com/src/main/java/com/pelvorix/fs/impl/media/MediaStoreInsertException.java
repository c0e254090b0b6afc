package com.pelvorix.fs.impl.media;

/**
 * The media store refused to take new or changed files.
 */
public class MediaStoreInsertException extends Exception {
	private static final long serialVersionUID = 1L;

	public MediaStoreInsertException(Throwable cause) {
		super(cause);
	}
}
