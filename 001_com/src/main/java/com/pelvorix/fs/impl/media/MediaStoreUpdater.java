package com.pelvorix.fs.impl.media;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;

import java.util.List;

/**
 * Keeps the media store in step with files the app wrote, moved or removed: new paths are
 * scanned in, rows of removed files and folders are deleted.
 */
public class MediaStoreUpdater {
	private static final Uri FILES = MediaStore.Files.getContentUri("external");

	/**
	 * mimeType, when not null, is given for every path; else the scanner finds each type.
	 */
	public static void insertFiles(List<String> paths, String mimeType) throws MediaStoreInsertException {
		if (paths == null || paths.isEmpty()) {
			return;
		}
		String[] types = null;
		if (mimeType != null) {
			types = new String[paths.size()];
			java.util.Arrays.fill(types, mimeType);
		}
		try {
			MediaScannerConnection.scanFile(context(), paths.toArray(new String[0]), types, null);
		} catch (RuntimeException e) {
			throw new MediaStoreInsertException(e);
		}
	}

	public static void deleteFiles(List<String> paths) {
		ContentResolver resolver = context().getContentResolver();
		for (String path : paths) {
			try {
				resolver.delete(FILES, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
			} catch (RuntimeException ignored) {
				// a row the app may not touch stays for the scanner to drop
			}
		}
	}

	/**
	 * Removes the folders' rows and every row below them.
	 */
	public static void deleteFolders(List<String> paths) {
		ContentResolver resolver = context().getContentResolver();
		for (String path : paths) {
			try {
				resolver.delete(FILES, MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ?",
						new String[]{path, path + "/%"});
			} catch (RuntimeException ignored) {
				// a row the app may not touch stays for the scanner to drop
			}
		}
	}

	private static Context context() {
		return FexApplication.getInstance();
	}
}
