package app.core;

import com.pelvorix.android.util.MimeUtils;

/**
 * Media kind of a file as bit flags, so a batch of files ORs into one value: 1 other, 2 image,
 * 4 audio, 8 video.
 */
public class MediaTypeUtil {
	public static final int OTHER = 1;
	public static final int IMAGE = 2;
	public static final int AUDIO = 4;
	public static final int VIDEO = 8;

	public static int getMediaType(String path) {
		String mime = MimeUtils.getMimeType(path);
		if (mime == null) {
			return OTHER;
		}
		if (mime.startsWith("image/")) {
			return IMAGE;
		}
		if (mime.startsWith("audio/")) {
			return AUDIO;
		}
		if (mime.startsWith("video/")) {
			return VIDEO;
		}
		return OTHER;
	}

	public static int getTypeFlags(String path) {
		return getMediaType(path);
	}
}
