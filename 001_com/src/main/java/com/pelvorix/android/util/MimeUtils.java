package com.pelvorix.android.util;

import android.webkit.MimeTypeMap;

import com.pelvorix.fs.FileObject;

import java.util.HashMap;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * File type codes by extension. A code's category is its upper 16 bits (65536 is an APK, see
 * ApkIconLoader); documents keep a sub-type in the lower bits. 0 is an unknown type.
 */
public class MimeUtils {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_APK = 0x10000;
    public static final int TYPE_IMAGE = 0x20000;
    public static final int TYPE_VIDEO = 0x30000;
    public static final int TYPE_AUDIO = 0x40000;
    public static final int TYPE_TEXT = 0x50000;
    public static final int TYPE_ARCHIVE = 0x60000;
    public static final int TYPE_DOCUMENT = 0x70000;
    public static final int TYPE_WORD = TYPE_DOCUMENT + 1;
    public static final int TYPE_EXCEL = TYPE_DOCUMENT + 2;
    public static final int TYPE_PPT = TYPE_DOCUMENT + 3;
    public static final int TYPE_PDF = TYPE_DOCUMENT + 4;
    public static final int TYPE_EBOOK = 0x80000;
    public static final int TYPE_WEB = 0x90000;

    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        add(TYPE_APK, "apk");
        add(TYPE_IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "wbmp");
        add(TYPE_VIDEO, "mp4", "3gp", "3g2", "mkv", "avi", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg",
                "m4v", "ts", "webm", "asf");
        add(TYPE_AUDIO, "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "mid", "midi", "ape", "opus");
        add(TYPE_TEXT, "txt", "log", "xml", "json", "ini", "conf", "csv", "java", "c", "h", "cpp", "js", "css",
                "sh", "py", "md", "prop", "srt");
        add(TYPE_ARCHIVE, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "jar");
        add(TYPE_WORD, "doc", "docx", "wps", "rtf");
        add(TYPE_EXCEL, "xls", "xlsx", "et");
        add(TYPE_PPT, "ppt", "pptx", "dps");
        add(TYPE_PDF, "pdf");
        add(TYPE_EBOOK, "epub", "mobi", "umd", "chm", "fb2");
        add(TYPE_WEB, "html", "htm", "xhtml", "mht");
    }

    private static void add(int type, String... exts) {
        for (String ext : exts) {
            TYPES.put(ext, type);
        }
    }

    /** The extension of a file name, or the whole string when it is one already. */
    private static String extOf(String nameOrExt) {
        if (nameOrExt == null) {
            return "";
        }
        String s = nameOrExt.substring(nameOrExt.lastIndexOf('/') + 1);
        return s.substring(s.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** The type code of a file name, path or bare extension. */
    public static int getFileType(String nameOrExt) {
        Integer type = TYPES.get(extOf(nameOrExt));
        return type == null ? TYPE_UNKNOWN : type;
    }

    public static int getTypeId(String path) {
        return getFileType(path);
    }

    public static int getTypeByName(String ext) {
        return getFileType(ext);
    }

    /** -1 for a folder, else the type code of the name. */
    public static int getFileTypeId(FileObject file) {
        return file.isDirectory() ? -1 : getFileType(file.getName());
    }

    /** Type codes whose files have a picture thumbnail. */
    public static String[] getSupportedTypes() {
        return new String[]{String.valueOf(TYPE_IMAGE), String.valueOf(TYPE_VIDEO)};
    }

    public static String getMimeType(String name) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extOf(name));
        if (mime != null) {
            return mime;
        }
        return getMimeType(getFileType(name));
    }

    /** A generic MIME type for a type code. */
    public static String getMimeType(int type) {
        switch (type >> 16) {
            case 1:
                return "application/vnd.android.package-archive";
            case 2:
                return "image/*";
            case 3:
                return "video/*";
            case 4:
                return "audio/*";
            case 5:
                return "text/plain";
            case 9:
                return "text/html";
            default:
                return "*/*";
        }
    }

    /** The extension the type takes as a name's ending, with its dot (".zip"); "" when none is known. */
    public static String getExtensionFromMimeType(String mimeType) {
        // the type some apps give a zip, which the system's table doesn't name
        String ext = "application/x-zip-compressed".equalsIgnoreCase(mimeType) ? "zip"
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : "." + ext;
    }

    private static int category(int type) {
        return type < 0 ? -1 : type >> 16;
    }

    public static boolean isApk(int type) {
        return category(type) == 1;
    }

    public static boolean isImage(int type) {
        return category(type) == 2;
    }

    public static boolean isImageType(int type) {
        return isImage(type);
    }

    public static boolean isVideo(int type) {
        return category(type) == 3;
    }

    public static boolean isAudio(int type) {
        return category(type) == 4;
    }

    public static boolean isAudioType(int type) {
        return isAudio(type);
    }

    public static boolean isText(int type) {
        return category(type) == 5;
    }

    public static boolean isTextType(int type) {
        return isText(type);
    }

    public static boolean isArchive(int type) {
        return category(type) == 6;
    }

    public static boolean isDocument(int type) {
        return category(type) == 7;
    }

    public static boolean isWordType(int type) {
        return type == TYPE_WORD;
    }

    public static boolean isExcelType(int type) {
        return type == TYPE_EXCEL;
    }

    public static boolean isPptType(int type) {
        return type == TYPE_PPT;
    }

    public static boolean isEbook(int type) {
        return category(type) == 8;
    }

    public static boolean isWebPage(int type) {
        return category(type) == 9;
    }

    public static boolean isMediaType(int type) {
        return isImage(type) || isVideo(type) || isAudio(type);
    }

    public static boolean isImage(String name) {
        return isImage(getFileType(name));
    }

    public static boolean isImageFile(String name) {
        return isImage(name);
    }

    public static boolean isImage(FileObject file) {
        return isImage(getFileTypeId(file));
    }

    public static boolean isVideo(String name) {
        return isVideo(getFileType(name));
    }

    public static boolean isVideoFile(String name) {
        return isVideo(name);
    }

    public static boolean isVideo(FileObject file) {
        return isVideo(getFileTypeId(file));
    }

    public static boolean isVideoFile(FileObject file) {
        return isVideo(file);
    }

    /** Video formats (by extension) that Android's own player does not play: RealMedia, Windows Media, Flash. */
    public static boolean isUnsupportedVideo(String ext) {
        return ext != null && Arrays.asList("rm", "rmvb", "wmv", "asf", "flv", "f4v").contains(ext.toLowerCase(Locale.ROOT));
    }

    public static boolean isAudio(String name) {
        return isAudio(getFileType(name));
    }

    public static boolean isAudioFile(String name) {
        return isAudio(name);
    }

    public static boolean isPlayable(String name) {
        int type = getFileType(name);
        return isAudio(type) || isVideo(type);
    }

    public static boolean isArchive(String name) {
        return isArchive(getFileType(name));
    }

    public static boolean isZipFile(String name) {
        String ext = extOf(name);
        return ext.equals("zip") || ext.equals("jar") || ext.equals("apk");
    }

    /** Archives this app opens itself: zip, rar, 7z, tar and gzip. */
    public static boolean isSupportedArchive(String name) {
        return isArchive(name) || isZipFile(name);
    }

    /** A file inside an archive that cannot be opened without extracting it first. */
    public static boolean isUnsupportedInArchive(String name) {
        return isArchive(name) || isApk(getFileType(name));
    }

    public static boolean requiresSevenZip(String name) {
        return extOf(name).equals("7z");
    }

    /** A 7z volume such as "a.7z.001". */
    public static boolean requiresSevenZipVolume(String name) {
        return name != null && name.toLowerCase(Locale.ROOT).matches(".*\\.7z\\.\\d{3}$");
    }

    /** Archive formats whose entries may carry a password: zip, rar and 7z. */
    public static boolean supportsEncryptionCheck(String name) {
        String ext = extOf(name);
        return ext.equals("zip") || ext.equals("rar") || ext.equals("7z");
    }
}
