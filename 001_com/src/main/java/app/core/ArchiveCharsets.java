package app.core;

/**
 * Charset names for archive entry names.
 */
public class ArchiveCharsets {
	/** Let the engine find the charset; ArchiveFactory.open reads the archive with the 7z engine. */
	public static final String FALLBACK = "AUTO";
}
