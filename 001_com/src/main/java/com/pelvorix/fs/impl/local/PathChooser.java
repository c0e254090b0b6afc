package com.pelvorix.fs.impl.local;

import android.system.Os;

/**
 * Messages for the error numbers the root helper answers with.
 */
public class PathChooser {
	public static String getErrorMessage(int errno) {
		return Os.strerror(errno);
	}
}
