/*
 * Wraps an Android content Uri as a file object. fromUri asks the ContentResolver for the display
 * name and size, and openStream and delete go back through the application-wide resolver. The Uri
 * string serves as both path and display path, so equality and the derived name follow the Uri
 * text unless a name is given.
 */
package com.pelvorix.fs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ContentUriFile extends BaseFileObject implements StreamOpener, Deletable {

	private static final String[] PROJECTION =
			{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};

	private Uri uri;

	private ContentUriFile(Uri uri, String name, String mimetype, long size) {
		super(uri.toString());
		this.uri = uri;
		this.name = name;
		this.length = size;
	}

	@Nullable
	public static ContentUriFile fromUri(@NonNull ContentResolver contentResolver,
			@NonNull Uri uri) {
		Cursor c = null;
		try {
			// Only the first row is read; column 0 is the display name and column 1 the size,
			// matching PROJECTION's order.
			c = contentResolver.query(uri, PROJECTION, null, null, null);
			if (c == null) {
				return null;
			}
			long size;
			String mimeType;
			String name;
			if (c.moveToFirst()) {
				name = c.getString(0);
				size = c.getLong(1);
				mimeType = contentResolver.getType(uri);
			} else {
				return null;
			}
			return new ContentUriFile(uri, name, mimeType, size);
		} catch (Exception e) {
			return null;
		} finally {
			FileUtils.closeSilently(c);
		}
	}

	@Override public InputStream openStream() throws FileNotFoundException {
		return FexApplication.getInstance().getContentResolver().openInputStream(uri);
	}

	@Override
	public boolean delete() {
		// Counts as success only when exactly one row is reported deleted; zero or more than one
		// row returns false.
		if (FexApplication.getInstance().getContentResolver().delete(uri, null, null) == 1) {
			return true;
		}
		return false;
	}
}
