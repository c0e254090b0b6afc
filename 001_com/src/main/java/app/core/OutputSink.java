package app.core;

import java.io.IOException;

/**
 * Where Archive writes the files it packs: a zip takes one entry after another, a gzip one
 * unnamed stream.
 */
public interface OutputSink {
	default void putEntry(String path) throws IOException {
		setEntryName(path);
	}

	default void closeEntry() throws IOException {
	}

	default void setEntryName(String name) throws IOException {
	}

	void write(byte[] data, int offset, int length) throws IOException;

	default void flush() throws IOException {
	}

	void close() throws IOException;
}
