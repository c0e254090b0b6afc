package com.pelvorix.android.util;

/**
 * The file category of an extension, as the file index stores it: 1 image, 2 music, 3 video,
 * 4 document, 5 archive, 6 apk, 100 other.
 */
public final class FileTypeUtil {

    private FileTypeUtil() {
    }

    public static int getFileType(String ext) {
        if (ext == null) {
            return 100;
        }
        if ("apk".equals(ext)) {
            return 6;
        }
        String mime = MimeUtils.getMimeType("a." + ext);
        if (mime == null) {
            return 100;
        }
        if (mime.startsWith("image/")) {
            return 1;
        }
        if (mime.startsWith("audio/")) {
            return 2;
        }
        if (mime.startsWith("video/")) {
            return 3;
        }
        if (mime.startsWith("text/") || mime.contains("pdf") || mime.contains("word") || mime.contains("excel")
                || mime.contains("powerpoint") || mime.contains("officedocument")) {
            return 4;
        }
        if (mime.contains("zip") || mime.contains("rar") || mime.contains("7z") || mime.contains("tar")
                || mime.contains("gzip")) {
            return 5;
        }
        return 100;
    }
}
