package app.core;

import java.io.IOException;

/**
 * Reads an archive's entry list, unless it was cancelled first.
 */
public class ArchiveLoader {
	public static void load(String path, ArchiveExtractor archive) throws IOException {
		if (archive.cancelled) {
			throw new IOException("Cancelled: " + path);
		}
		archive.load();
	}
}
