package com.pelvorix.io.archive.sevenzip;

import android.content.Context;

/**
 * What the 7z engine can do here. It reads and writes 7z; it is not a second reader for zip or
 * RAR encryption that their own readers refuse, so callers report those archives instead of
 * retrying with it.
 */
public class SevenZipUtils {
	public static final String sevenZipLibrary = "org.apache.commons.compress.archivers.sevenz.SevenZFile";
	/** 7z archives can be opened. */
	public static final int ARCHIVE_CHECK = 1;
	/** The engine reads encryption that the zip and RAR readers refuse. */
	public static final int ENC_ALG_CHECK = 2;
	/** Archives that fail in their own reader are opened again with this engine. */
	public static final int ENGINE_FLAG = 3;

	public static boolean isAvailable(Context context, String library) {
		try {
			Class.forName(library);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean checkSupport(Context context, int check) {
		return check == ARCHIVE_CHECK && isAvailable(context, sevenZipLibrary);
	}

	/**
	 * hasEnc[0] tells whether the check met encryption it can't read.
	 */
	public static boolean checkSupportDetail(Context context, int check, boolean[] hasEnc) {
		hasEnc[0] = check == ENC_ALG_CHECK;
		return checkSupport(context, check);
	}

	public static boolean isEnabled(Context context, int flag) {
		return checkSupport(context, flag);
	}
}
