/*
 * Decodes a downsampled bitmap from a file-system path through a single lazily created instance.
 * loadThumbnailFromStream copies the file into a MemoryFile when it can, decodes once for bounds
 * only, rewinds or reopens the source, picks a sample size from the bounds and decodes again. A
 * decode that yields nothing returns a placeholder drawable. Construction also creates the
 * .thumbnails and .apps subdirectories of the cache dir.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.MemoryFile;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailLoader {

	private static ThumbnailLoader instance = null;
	private Context context;
	private FileSystemManager fileSystem;

	protected ThumbnailLoader(final Context c) {
		context = c;
		createThumbnailsDir();
		createAppCacheDir();

		fileSystem = FileSystemManager.getInstance(context);
	}

	/**
	 * Takes the largest integer ratio of either side to miniSize, then lowers it by one for each
	 * side that is larger than miniSize but would fall below it. For 1000x600 with miniSize 300:
	 * max(3, 2) = 3, 1000/3 = 333 keeps it, and 600/3 = 200 < 300 drops it to 2. miniSize must be
	 * non-zero or the division throws ArithmeticException.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int miniSize) {

		int w = options.outWidth;
		int h = options.outHeight;

		int sampleSize = Math.max(w / miniSize, h / miniSize);

		if (sampleSize <= 1) {
			return 1;
		}

		if (sampleSize > 1 && w > miniSize) {
			if (w / sampleSize < miniSize) {
				sampleSize--;
			}
		}

		if (sampleSize > 1 && h > miniSize) {
			if (h / sampleSize < miniSize) {
				sampleSize--;
			}
		}

		if (sampleSize <= 1) {
			return 1;
		}
		return sampleSize;
	}

	private Bitmap decodeBitmap(String path, BitmapFactory.Options options, int miniSize,
			InputStream inputStream2) throws FileSystemException {
		MemoryFile mf = createMemoryFile(path, inputStream2);
		InputStream inputStream = null;
		if (mf != null) {
			inputStream = mf.getInputStream();
		} else {
			inputStream = openStream(path);
		}

		if (inputStream == null) {
			return null;
		}

		// Marks up to 2 MB so the bounds pass can be rewound. If reset fails or marking isn't
		// supported, the stream is closed and the path is reopened.
		if (inputStream.markSupported()) {
			inputStream.mark(2 * 1024 * 1024);
		}
		// first pass reads only the bounds
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		if (inputStream.markSupported()) {
			try {
				inputStream.reset();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
				}
				inputStream = openStream(path);
			}
		} else {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			inputStream = openStream(path);
		}

		int sampleSize = computeSampleSize(options, miniSize);

		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;

		Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream, null, options);

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e2) {
			}
		}

		if (mf != null) {
			mf.close();
		}

		// A null result from the full decode is replaced by a placeholder drawable, so the caller
		// gets null only for a missing stream, an exception or out-of-memory.
		if (originalBitmap == null) {
			originalBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231724);
		}

		return originalBitmap;
	}

	/**
	 * Returns null while no instance exists and c is null; once the instance exists, c is ignored.
	 */
	public static ThumbnailLoader getInstance(Context c) {
		if (instance == null) {
			if (c == null) {
				return null;
			}
			instance = new ThumbnailLoader(c);
		}
		return instance;
	}

	private InputStream openStream(String path) throws FileSystemException {
		return fileSystem.getInputStream(path);
	}

	/**
	 * Copies the whole file into a MemoryFile sized from FileInfo, reading in 8 KB chunks and
	 * writing each at the running offset. Uses the caller's stream if one is given, otherwise
	 * opens one, and closes it after copying or on failure. Returns null for a zero size or on any
	 * Throwable, and decodeBitmap then reads from the path directly.
	 */
	private MemoryFile createMemoryFile(String path, InputStream inputStream) throws FileSystemException {
		MemoryFile mf = null;
		try {
			FileInfo fs = fileSystem.getFileInfo(path);

			if (fs == null) {
				throw new IOException();
			}

			if (fs.size > 0) {
				// only handed out once it has been fully written
				MemoryFile memoryFile = new MemoryFile(path, (int) fs.size);
				int dataLen = 0;
				byte[] buffer = new byte[8 * 1024];

				if (inputStream == null) {
					inputStream = fileSystem.getInputStream(path);
				}
				if (!(inputStream instanceof BufferedInputStream)) {
					inputStream = new BufferedInputStream(inputStream, buffer.length);
				}
				int len = inputStream.read(buffer);
				while (len > 0) {
					memoryFile.writeBytes(buffer, 0, dataLen, len);
					dataLen += len;
					len = inputStream.read(buffer);
				}
				inputStream.close();
				mf = memoryFile;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (Exception e2) {

			}
		}

		return mf;
	}

	private void createAppCacheDir() {
		File dir = context.getCacheDir();
		PathUtils2.createSubDir(dir, ".apps", false);
	}

	private void createThumbnailsDir() {
		File dir = context.getCacheDir();
		PathUtils2.createSubDir(dir, ".thumbnails", false);
	}

	public Bitmap loadThumbnail(int miniSize, String path, BitmapFactory.Options options) {
		return loadThumbnailFromStream(miniSize, path, options, null);
	}

	public Bitmap loadThumbnailFromStream(int miniSize, String path, BitmapFactory.Options options,
			InputStream inputStream) {
		// The passed options object is mutated and keeps outWidth, outHeight and inSampleSize from
		// this decode.
		if (options == null) {
			options = new BitmapFactory.Options();
		}

		try {
			return decodeBitmap(path, options, miniSize, inputStream);
		} catch (OutOfMemoryError E) {
			return null;
		} catch (FileSystemException e1) {
			return null;
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
	}
}
