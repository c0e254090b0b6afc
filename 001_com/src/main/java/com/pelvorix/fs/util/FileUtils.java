package com.pelvorix.fs.util;

import android.os.StatFs;

import com.pelvorix.android.util.PathUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Local file helpers: sizes as text, storage block counts, reading, writing, copying and deleting.
 */
public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    // ---- sizes ----

    /** The largest power of 1024 not above size (1 for sizes under 1 KB). */
    public static long getSizeUnit(long size) {
        long unit = 1;
        while (size >= unit * 1024 && unit < (1L << 40)) {
            unit *= 1024;
        }
        return unit;
    }

    public static long getUnitSize(long size) {
        return getSizeUnit(size);
    }

    /** "B", "KB", "MB", ... for a unit from getSizeUnit. */
    public static String getUnitName(long unit) {
        int i = 0;
        while (unit > 1 && i < UNITS.length - 1) {
            unit /= 1024;
            i++;
        }
        return UNITS[i];
    }

    /** "0 B", "512 B", "1.5 KB", "2.25 MB". */
    public static String formatSize(long size) {
        long unit = getSizeUnit(size);
        if (unit == 1) {
            return size + " " + UNITS[0];
        }
        return new DecimalFormat("#.##").format((double) size / unit) + " " + getUnitName(unit);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** "1.5M": one decimal, unit letter only. */
    public static String formatSizeShort(long size) {
        long unit = getSizeUnit(size);
        String num = new DecimalFormat("#.#").format((double) size / unit);
        return unit == 1 ? num + "B" : num + getUnitName(unit).charAt(0);
    }

    /** "2026-12-14 10:30". */
    public static String formatDate(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new java.util.Date(time));
    }

    /** "1,234,567". */
    public static String formatNumber(long n) {
        return NumberFormat.getIntegerInstance(Locale.US).format(n);
    }

    // ---- storage ----

    /** {total blocks, available blocks, block size} of the volume holding path. */
    public static long[] getBlockStats(String path) {
        StatFs fs = new StatFs(path);
        return new long[]{fs.getBlockCountLong(), fs.getAvailableBlocksLong(), fs.getBlockSizeLong()};
    }

    public static long[] getStorageInfo(String path) {
        return getBlockStats(path);
    }

    public static long[] getStorageStat(String path) {
        return getBlockStats(path);
    }

    public static long[] getStorageStats(String path) {
        return getBlockStats(path);
    }

    public static long[] getStorageBlocks(String path) {
        return getBlockStats(path);
    }

    public static long[] getSpaceInfo(String path) {
        return getBlockStats(path);
    }

    public static long getBlockSize(String path) {
        try {
            return new StatFs(path).getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 4096;
        }
    }

    /** size rounded up to a whole number of blocks. */
    public static long roundToBlock(long size, long blockSize) {
        if (blockSize <= 0) {
            return size;
        }
        return (size + blockSize - 1) / blockSize * blockSize;
    }

    // ---- names and paths ----

    public static String getFileExtension(String name) {
        return PathUtils2.getFileExtension(name);
    }

    public static String getNameWithoutExtension(String name) {
        return PathUtils2.getBaseName(name);
    }

    /** The path below its storage volume, e.g. "DCIM/a.jpg"; null outside the volumes. */
    public static String getRelativePath(String path) {
        String root = PathUtils2.getStorageRoot(path);
        if (root == null || "/".equals(root)) {
            return null;
        }
        String rel = path.substring(root.length());
        return rel.startsWith("/") ? rel.substring(1) : rel;
    }

    public static boolean isValidFileName(String name) {
        return name != null && !name.trim().isEmpty() && !name.equals(".") && !name.equals("..")
                && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static boolean isValidPath(String path) {
        return path != null && path.startsWith("/") && !path.matches(".*[\\\\:*?\"<>|].*");
    }

    /** path itself when free, else "name (1).ext", "name (2).ext", ... beside it. */
    public static String getUniquePath(String path) {
        if (!new File(path).exists()) {
            return path;
        }
        String parent = PathUtils2.getParentPath(path);
        String name = PathUtils2.getFileName(path);
        String base = PathUtils2.getNameWithoutExtension(name);
        String ext = PathUtils2.getExtension(name);
        for (int i = 1; ; i++) {
            String candidate = parent + base + " (" + i + ")" + (ext == null ? "" : "." + ext);
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
    }

    public static String generateTempName() {
        return UUID.randomUUID().toString();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /** A file under the app's cache folder (java.io.tmpdir on Android), its folders made. */
    public static File getCacheFile(String name) {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        file.getParentFile().mkdirs();
        return file;
    }

    // ---- contents ----

    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        }
    }

    public static void writeFile(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static boolean createFile(String path) {
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            return f.createNewFile() || f.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyToFile(InputStream in, File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file);
    }

    public static boolean deleteDirectory(File dir) {
        return deleteRecursively(dir);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    // ---- closing ----

    public static void closeQuietly(AutoCloseable c) {
        IoUtils.closeQuietly(c);
    }

    public static void closeSilently(AutoCloseable c) {
        IoUtils.closeQuietly(c);
    }

    public static void closeStream(AutoCloseable c) {
        IoUtils.closeQuietly(c);
    }

    public static void closeSocket(Socket s) {
        IoUtils.closeSocket(s);
    }

    public static void closeServerSocket(ServerSocket s) {
        IoUtils.closeServerSocket(s);
    }
}
