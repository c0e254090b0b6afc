package app.core;

/**
 * What an archive extractor reports to while it writes entries out: where to write, the password
 * when one is needed, start, per-file and byte progress, and whether an existing file may be
 * overwritten.
 */
public interface ArchiveExtractCallback {

	/**
	 * Hands a password to code that reads one encrypted entry.
	 */
	interface PasswordProvider {
		String getPassword();
	}

	String getOutputDir();

	/**
	 * Asked when the archive is encrypted and no password is set; null stops the extraction.
	 */
	String getPassword();

	void onStart(String archiveName, long totalSize, long count);

	void onFileStart(String name, long size);

	/**
	 * processed is the count of bytes written so far in this run.
	 */
	void onProgress(long processed);

	/**
	 * Asked before an existing file is replaced; false keeps the file and skips the entry.
	 */
	boolean confirmOverwrite(String path);

	boolean isCancelled();

	/**
	 * A file was written out in full.
	 */
	default void onFileWritten(String path) {
	}
}
