package app.core;

import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

/**
 * A gzip file seen as an archive of one entry, named after the file less its ".gz" (or ".tgz"
 * gives ".tar").
 */
public class GzipArchive extends ArchiveExtractor {
	private ArchiveEntryFile entry;

	public GzipArchive(String archivePath, String localDirectory) {
		super(archivePath, localDirectory);
	}

	static String entryName(String fileName) {
		String lower = fileName.toLowerCase();
		if (lower.endsWith(".tgz")) {
			return fileName.substring(0, fileName.length() - 4) + ".tar";
		}
		if (lower.endsWith(".gz")) {
			return fileName.substring(0, fileName.length() - 3);
		}
		return fileName;
	}

	@Override
	public boolean isLoaded() {
		return entry != null;
	}

	@Override
	public void loadEntries() throws IOException {
		File file = new File(archivePath);
		InputStream in = new FileInputStream(file);
		try {
			// a gzip stream starts with 1f 8b
			if (in.read() != 0x1f || in.read() != 0x8b) {
				throw new IOException("Not in GZIP format: " + archivePath);
			}
		} finally {
			in.close();
		}
		// the trailer's last four bytes hold the size modulo 2^32
		long size = 0;
		java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "r");
		try {
			if (raf.length() >= 4) {
				raf.seek(raf.length() - 4);
				byte[] b = new byte[4];
				raf.readFully(b);
				size = (b[0] & 0xffL) | (b[1] & 0xffL) << 8 | (b[2] & 0xffL) << 16 | (b[3] & 0xffL) << 24;
			}
		} finally {
			raf.close();
		}
		entry = new ArchiveEntryFile("/" + entryName(file.getName()), false, size, file.lastModified(), false);
	}

	@Override
	protected Iterator<ArchiveEntryFile> entryIterator() {
		return Collections.singletonList(entry).iterator();
	}

	@Override
	public InputStream getInputStream(String entryPath) throws IOException {
		return new GZIPInputStream(new BufferedInputStream(new FileInputStream(archivePath)));
	}

	@Override
	public void close() throws IOException {
		entry = null;
	}
}
