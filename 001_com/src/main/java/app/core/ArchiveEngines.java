package app.core;

/**
 * Names of the engines ArchiveFactory can build an extractor with.
 */
public class ArchiveEngines {
	/** The 7z engine, tried when an archive's own reader refuses it. */
	public static final String FALLBACK = "7z";
}
