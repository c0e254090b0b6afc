/*
 * Defines an abstract byte-level file access contract with positioning, seeking, length, streams
 * and bulk reads, plus static helpers that choose a concrete accessor for a file from its path.
 */
package com.pelvorix.android.pop.app.editor;

import android.content.Context;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.EstoolClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileAccessor {
	public abstract void close() throws IOException;

	public abstract boolean isAvailable();

	public abstract long getPosition() throws IOException;

	public abstract String getPath();

	public abstract void seek(long offset) throws IOException;

	public abstract long getLength() throws IOException;

	public abstract InputStream openInputStream();

	public abstract OutputStream openOutputStream();

	public abstract int readBytes(byte[] bytes, int offset, int count)
			throws IOException;

	public static FileAccessor openFile(Context ctx, File file) {
        return openFileWithMode(ctx, file, null);
    }

	/**
	 * Returns null for a null file; a path outside direct access uses FileUtil only when
	 * EstoolClient reports root ready, and every other case, including any direct-access path,
	 * falls back to DirectFileAccessor with the given mode.
	 */
	public static FileAccessor openFileWithMode(Context ctx, File file, String mode) {
		if(file == null)
			return null;

		FileAccessor accessor = null;
		if (!PathUtils2.isDirectAccessPath(file.getAbsolutePath())
				&& EstoolClient.isRootReady(ctx, false)) {
			accessor = new FileUtil(file);
		} else {
			accessor = new DirectFileAccessor(file, mode);
		}
		return accessor;
	}

	public static boolean isSupportedPath(String path) {
		return PathUtils2.isLocalPath(path) && !PathUtils2.isDirectAccessPath(path);
	}
}
