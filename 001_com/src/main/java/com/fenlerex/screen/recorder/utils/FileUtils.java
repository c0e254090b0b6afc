/*
 * Static file and media helpers: deletion, directory creation, renaming and writing, each of which
 * keeps the Android media index in step through MediaStoreUtils and MediaScannerConnection. Video
 * metadata, frames and EXIF rotation are read through retrievers that are always released in
 * finally blocks, and failures come back as zero, empty or null values rather than exceptions.
 * scanStorageInBackground walks the configured edit directories on a new thread and registers
 * every found image or video with the media store.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.media.util.VideoSize;

import app.core.AppContextHolder;
import app.core.StoragePaths;
import app.core.MediaStoreUtils;
import app.core.DebugFlags;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Controls only whether stack traces from writeBytesToFile are printed.
     */
    private static final boolean debug = DebugFlags.debugEnabled;

    /**
     * Null is ignored; a close failure is logged as a warning instead of thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                RecorderLog.logWarningWithCause("FileHelper", "Failed to close the target", e);
            }
        }
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file, true);
    }

    /**
     * Depth-first deletion that stops at the first child which fails to delete, leaving the
     * remaining children and the directory itself in place. When updateMediaStore is true, each
     * deleted path is removed from the media store and rescanned, whether or not delete()
     * succeeded. It returns false for a missing path, for a path that is neither a file nor a
     * directory, or after any child failure.
     */
    public static boolean deleteRecursively(File file, boolean updateMediaStore) {
        boolean allChildrenDeleted = true;
        if (!file.exists()) {
            RecorderLog.logInfo("FileHelper", "Cannot delete " + file.getAbsolutePath() + ", which not found");
            return false;
        } else if (!file.isFile()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    int i = 0;
                    while (true) {
                        if (i >= listFiles.length) {
                            break;
                        } else if (!deleteRecursively(listFiles[i], updateMediaStore)) {
                            allChildrenDeleted = false;
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                // A directory is only removed after all of its children, since File.delete fails
                // on a non-empty directory.
                if (allChildrenDeleted) {
                    boolean deleted = file.delete();
                    if (updateMediaStore) {
                        MediaStoreUtils.deleteFromMediaStore(AppContextHolder.getContext(), file.getAbsolutePath());
                        scanFile(file.getAbsolutePath());
                    }
                    return deleted;
                }
            }
            return false;
        } else {
            boolean deleted = file.delete();
            if (updateMediaStore) {
                MediaStoreUtils.deleteFromMediaStore(AppContextHolder.getContext(), file.getAbsolutePath());
                scanFile(file.getAbsolutePath());
            }
            return deleted;
        }
    }

    /**
     * Returns true once the steps have run, without checking whether mkdirs succeeded; only an
     * exception gives false.
     */
    public static boolean ensureDirectory(String path) {
        try {
            File file = new File(path);
            // A regular file at the target path is deleted first so that the directory can be
            // created in its place.
            if (file.exists() && !file.isDirectory()){
                file.delete();
            }
            if (!file.exists()) {
                file.mkdirs();
                // A ".temp" file is created and scanned; when the scan completes, the file is
                // deleted and rescanned so that the index drops it again.
                final File tempFile = new File(path + '/' + ".temp");
                tempFile.createNewFile();
                scanFileWithListener(tempFile.getAbsolutePath(), (scannedPath, uri) -> {
                    tempFile.delete();
                    scanFile(tempFile.getAbsolutePath());
                });
            }
            return true;
        } catch (Exception e) {
            RecorderLog.logError("Utilities", "ensureDirectory - " + e);
            return false;
        }
    }

    /**
     * Maps EXIF orientation values 6, 3 and 8 to 90, 180 and 270 degrees; every other value, and
     * any read failure, gives 0.
     */
    public static int getExifRotation(String path) {
        try {
            int attributeInt = new ExifInterface(path).getAttributeInt("Orientation", 1);
            if (attributeInt == 6) {
                return 90;
            }
            if (attributeInt == 3) {
                return 180;
            }
            return attributeInt != 8 ? 0 : 270;
        } catch (IOException e) {

        }
        return 0;
    }

    /**
     * Returns "" for an empty path, a missing path or a directory.
     */
    public static String getFileName(String path){
        if(TextUtils.isEmpty(path)){
            return "";
        }
        File file = new File(path);
        if(file.exists() && file.isFile()){
            return file.getName();
        }
        return "";
    }

    /**
     * The returned size is upright: when the rotation is 90 or 270, width and height are swapped,
     * so 1920x1080 at 90 degrees becomes 1080x1920. Missing metadata makes parseInt throw a
     * RuntimeException, and the size then stays 0x0.
     */
    public static VideoSize getVideoSize(String path) {
        VideoSize videoSize = new VideoSize(0, 0);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                videoSize.setWidth(Integer.parseInt(height));
                videoSize.setHeight(Integer.parseInt(width));
            } else {
                videoSize.setWidth(Integer.parseInt(width));
                videoSize.setHeight(Integer.parseInt(height));
            }
            return videoSize;
        } catch (RuntimeException e) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | IOException e) {
            }
        }
        return videoSize;
    }

    @Nullable
    public static Bitmap getVideoFrame(String path, long timeUs) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            return mediaMetadataRetriever.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | IOException e) {
            }
        }
    }

    /**
     * Recurses into subdirectories and collects only names ending in ".mp4" or ".jpg"; the suffix
     * match is case-sensitive.
     */
    private static List<String> listMediaFiles(String path){
        File[] dirFiles = new File(path).listFiles();
        List<String> mediaFiles = new ArrayList<>();
        if(dirFiles != null && dirFiles.length > 0) {
            for(File dirFile : dirFiles){
                if(dirFile.isDirectory()){
                    mediaFiles.addAll(listMediaFiles(dirFile.getAbsolutePath()));
                }else if(dirFile.getName().endsWith(".mp4") || dirFile.getName().endsWith(".jpg")){
                    mediaFiles.add(dirFile.getAbsolutePath());
                }
            }
        }
        return mediaFiles;
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void ensureParentDir(@NonNull String filePath) {
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        // getParentFile is dereferenced directly, so filePath must include a parent directory.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (oldFile.exists() && oldFile.renameTo(new File(newPath))) {
            // Both paths are scanned so that the index drops the old entry and adds the new one.
            FileUtils.scanFiles(new String[]{oldPath, newPath}, null);
            return true;
        }
        return false;
    }

    /**
     * Returns the duration in milliseconds, or 0 when the file can't be read or has no duration
     * tag.
     */
    public static long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(value);
        } catch (final RuntimeException ex) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
                // Ignore if failed to release the retriever
            }
        }
    }

    /**
     * Overwrites outFile; IO errors are swallowed and printed only when debug is on.
     */
    public static void writeBytesToFile(byte[] bytes, String outFile) {
        BufferedOutputStream bos = null;
        try {
            File file = new File(outFile);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (IOException e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            FileUtils.closeQuietly(bos);
        }
    }

    public static void scanFile(String filePath) {
        scanFiles(new String[]{filePath}, null);
    }

    public static void scanFileWithListener(String filePath, MediaScannerConnection.OnScanCompletedListener listener) {
        scanFiles(new String[]{filePath}, listener);
    }

    /**
     * Scanning always uses the application context held by AppContextHolder, and any exception
     * from starting the scan is ignored.
     */
    public static void scanFiles(String[] filePaths, MediaScannerConnection.OnScanCompletedListener listener) {
        try{
            MediaScannerConnection.scanFile(AppContextHolder.getContext(), filePaths, null, listener);
        }catch (Exception e){
        }
    }

    public static void scanStorageInBackground(final Context context){
        // Runs on a separate thread because it walks directory trees and reads each video's
        // duration.
        Thread scanThread = new Thread(() -> {
            for (String recordPath : StoragePaths.VideoEditPaths.getPaths()) {
                if (recordPath == null) {
                    continue;
                }
                List<String> mediaFiles = listMediaFiles(recordPath);
                for (String mediaFile: mediaFiles){
                    // Images and videos are told apart by a case-insensitive extension check, and
                    // the video branch also reads the duration for the store entry.
                    if(mediaFile.toLowerCase().endsWith(".png") || mediaFile.toLowerCase().endsWith(".jpeg") || mediaFile.toLowerCase().endsWith(".jpg")){
                        MediaStoreUtils.saveImageToMediaStore(context, mediaFile);
                    }else if(mediaFile.toLowerCase().endsWith(".mp4")){
                        MediaStoreUtils.saveVideoToMediaStore(context, mediaFile, getVideoDuration(mediaFile));
                    }
                }
            }
        }, "ScanFile");
        scanThread.start();
    }
}
