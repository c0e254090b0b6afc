/*
 * Packs a list of local paths into one 7z archive at the destination path. Sizes are scanned first
 * for onStart, and the engine writes to a temporary file. Only a successful write replaces the
 * destination, by a move or, for SD-card destinations, by a copy from the cache directory.
 * Progress and per-file starts go to the inherited callback, and cancel stops the running writer.
 */
package com.pelvorix.io.archive.sevenzip;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.util.FileUtils;

import app.core.ArchiveCompressor;
import app.core.CancelToken;
import app.core.FileStatsCounter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class SevenZipCompressor extends ArchiveCompressor {

	private SevenZipEngine.ArchiveWriter writer;
	private String password;
	
	public SevenZipCompressor(String dest, CancelToken tk, String password) {
		super(dest, tk, new HashMap<String, Object>());
		this.password = password;
	}
	
	/**
	 * Streams the whole file in 8 KiB chunks until read returns -1; both streams are closed
	 * quietly even if the copy fails.
	 */
	private static void copyFile(File src, String destPath) throws IOException, FileSystemException {
		InputStream is = new BufferedInputStream(new FileInputStream(src));
		OutputStream os = new BufferedOutputStream(LocalFile.getOutputStream(destPath));

		byte[] buf = new byte[8192];
		try {
			while (true) {
				int len = is.read(buf);
				if (len > -1) {
					os.write(buf, 0, len);
				} else {
					break;
				}
			}
		} finally {
			FileUtils.closeQuietly(is);
			FileUtils.closeQuietly(os);
		}
	}
	
	@Override
	public void compress(List<String> srcList) throws IOException, FileSystemException {

		processedSize = 0;
		File outFolder = new File(getOutputPath());
		FileSystemManager ftpFileSYstem = FileSystemManager.getInstance();

		// The parent folder is created through FileSystemManager when an instance exists,
		// otherwise directly through LocalFile.
		if (!LocalFile.exists(outFolder.getParentFile().getAbsolutePath())) {
			if (ftpFileSYstem != null) {
				ftpFileSYstem.mkdirs(outFolder.getParentFile().getAbsolutePath());
			} else {
				LocalFile.mkdirs(outFolder.getParentFile().getAbsolutePath());
			}
		}
		FileStatsCounter counter = new FileStatsCounter(callback);
		for (String path : srcList) {
			counter.scan(new File(path));
		}

		// Scanning reports to the callback, so a cancel during the scan returns before any archive
		// file is written.
		if (callback.isCancelled()) {
			return;
		}

		String archiveName = new File(destination).getName();
		// The count passed here covers files only; directories are not added.
		callback.onStart(archiveName, counter.getTotalSize(), counter.getFileCount());

		// Such destinations are packed in the cache directory first and copied over afterwards.
		String tmp7zPath;
		boolean isSD = PathUtils2.isSdCardPath(destination);
		if (isSD) {
			tmp7zPath = new File(FexApplication.getInstance().getCacheDir(), AppUtils.hashBytes(destination.getBytes()) + ".7z.tmp").getAbsolutePath();
		} else {
			// Other destinations get their temporary file beside them, so "/data/a.7z" is first
			// written as "/data/a.7z.tmp" and the later move stays in the same folder.
			tmp7zPath = destination + ".tmp";
		}

		File f = new File(tmp7zPath);
		try {
			writer = new SevenZipEngine.ArchiveWriter(srcList, new SevenZipEngine.ProgressListener() {

				@Override
				public void off(SevenZipEngine engine, long currentFileNum, long extractedCount, long totalSize , long fileProgress) {
					callback.onProgress(totalSize);
				}

				@Override
				public void on(SevenZipEngine engine, String nextFile) {
					callback.onFileStart(new File(nextFile).getName(), LocalFile.getFileSize(nextFile));
				}
			});
			// Only a true result replaces the destination, and an existing file there is deleted
			// first.
			if (writer.compress(f.getParent(), tmp7zPath, password)) {

				if (LocalFile.exists(destination)) {
					ftpFileSYstem.deleteFile(destination);
				}

				if (f.exists()) {
					if (isSD) {
						try {
							copyFile(f, destination);
						} finally {
							// The cache copy is deleted whether or not copying succeeded.
							f.delete();
						}
					} else {
						ftpFileSYstem.moveFile(ftpFileSYstem.getFileObject(f.getAbsolutePath()), destination);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an IOException, is rethrown wrapped in a FileSystemException.
			throw new FileSystemException(e);
		} finally {
			// A cancelled run removes the temporary file, even while an exception is propagating.
			if (callback.isCancelled()) {
				ftpFileSYstem.deleteFile(f.getCanonicalPath());
			}
		}
	}

	/**
	 * Does nothing until compress has created the writer.
	 */
	public void cancel() {
		if (writer != null) {
			writer.cancel();
		}

	}

}
