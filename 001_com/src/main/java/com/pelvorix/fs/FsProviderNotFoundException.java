package com.pelvorix.fs;

import androidx.annotation.Nullable;

/**
 * Thrown when no suitable file system provider is found.
 */
public class FsProviderNotFoundException extends FileSystemException {
	private static final long serialVersionUID = 1L;

	/**
	 * A null scheme is spelled out as "null" in the message.
	 */
	public FsProviderNotFoundException(@Nullable String scheme) {
		super("File system provider not found for " + ((scheme == null) ? "null" : scheme));
	}
}
