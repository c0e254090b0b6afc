package com.fenlerex.screen.recorder.media.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.fenlerex.screen.recorder.media.MediaSdk;

import java.io.File;

/**
 * File helpers: recursive deletion, directory creation, renaming and media scanning.
 */
public class MediaFileUtils {
    /**
     * Delete a file or a directory and all the subdirectories and files recursively.
     * Stops at the first child that cannot be deleted.
     *
     * @param file The file or directory that is tried to be deleted.
     * @return true if the file is deleted successfully.
     */
    public static boolean deleteRecursively(File file) {
        // Stays false for a missing path and for anything that is neither a regular file nor a
        // directory.
        boolean success = false;
        if (file.exists()) {
            if (file.isFile()) {
                success = file.delete();
            } else if (file.isDirectory()) {
                // listFiles returns null when the directory cannot be read; it is then treated as
                // empty and deletion of the directory itself is attempted.
                File[] subFiles = file.listFiles();
                boolean allDeleted = true;
                if (subFiles != null) {
                    for (int i = 0; i < subFiles.length; i++) {
                        if (!deleteRecursively(subFiles[i])) {
                            allDeleted = false;
                            break;
                        }
                    }
                }
                // A directory is only deleted once every child is gone, because File.delete fails
                // on a non-empty directory.
                if (allDeleted) {
                    success = file.delete();
                }
            }
        } else {
            MediaLog.logInfo("FileHelper", "Cannot delete " + file.getAbsolutePath() +
                    ", which not found");
        }
        return success;
    }

    /**
     * Make sure a directory exists. A new directory will be created if it doesn't exist
     * or exists as a file.
     *
     * @param dirPath The path of the directory.
     * @return true if the directory is ready.
     */
    public static boolean ensureDirectory(String dirPath) {
        try {
            File dir = new File(dirPath);
            // A plain file at the path would stop mkdirs, so it is removed first.
            if (dir.exists() && !dir.isDirectory()) {
                // Exists as a file
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdirs();
                // Create a .temp file and scan it; once scanned, delete it and scan again
                final File tempFile = new File(dirPath + "/.temp");
                // The hidden file gives the media scanner a concrete entry inside the new
                // directory; the scan is asynchronous, so this method returns before it finishes.
                tempFile.createNewFile();
                MediaFileUtils.scanFileWithListener(tempFile.getAbsolutePath(), new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Rescanning after the delete makes the scanner drop the temporary entry
                        // it has just indexed.
                        tempFile.delete();
                        MediaFileUtils.scanFile(tempFile.getAbsolutePath());
                    }
                });
            }
            // Returns true even when mkdirs or the file deletion failed, because their results are
            // not checked; only a thrown exception gives false.
            return true;
        } catch (Exception e) {
            MediaLog.logError("Utilities", "ensureDirectory - " + e);
            return false;
        }
    }

    /**
     * Rename a file to the new path.
     *
     * @param fromPath The path of the old file.
     * @param toPath The path of the new file.
     * @return true if the file is successfully moved.
     */
    public static boolean moveFile(String fromPath, String toPath) {
        File file = new File(fromPath);
        if (file.exists()) {
            if (file.renameTo(new File(toPath))) {
                // Both paths are scanned so the old entry is removed from the media index and the
                // new one is added.
                MediaFileUtils.scanFiles(new String[]{fromPath, toPath}, null);
                return true;
            }
        }
        return false;
    }

    public static void scanFile(String filePath) {
        scanFiles(new String[]{filePath}, null);
    }

    public static void scanFileWithListener(String filePath, MediaScannerConnection.OnScanCompletedListener listener) {
        scanFiles(new String[]{filePath}, listener);
    }

    /**
     * A null listener means no completion callback. Any failure to start the scan, for example
     * when the SDK context is missing, is swallowed.
     */
    public static void scanFiles(String[] filePaths, MediaScannerConnection.OnScanCompletedListener listener) {
        try {
            MediaScannerConnection.scanFile(MediaSdk.getContext(), filePaths, null, listener);
        } catch (Exception e) {
        }
    }
}
