/*
 * Works out where the app's files live. It picks internal or secondary storage from a stored mode,
 * builds paths under an "/ESedited" folder on that root, and reports space for the chosen storage.
 * Primary-path getters create the directory and return null on failure, while list getters return
 * candidate paths on each storage root without checking them. Reading the mode can rewrite it:
 * when secondary storage is missing, external mode falls back to 0 and that value is saved. The
 * nested classes only bind fixed subfolders to these helpers.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.andpermission.PermissionChecker;
import com.fenlerex.screen.recorder.andpermission.StoragePermissions;
import com.fenlerex.screen.recorder.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储路径统一管理器
 *
 * 对内部外部存储模式、回退逻辑、路径格式进行统一封装。
 */
public class StoragePaths {

    // ==================== 底层存储模式判断 ====================

    public static int getStorageMode() {
        Context context = AppContextHolder.getContext();
        // The stored value is 0 for internal and 1 for external storage, as the checks below treat
        // it.
        int storageMode = ConfigStore.getInstance(context).getStorageMode();

        // 配置为外部存储且已有存储权限，但外部存储不可用时，降级到内部存储
        if (storageMode == 1) {
            // Without storage permission, mode 1 is returned unchanged even if secondary storage
            // is absent.
            if (PermissionChecker.hasPermissions(context, StoragePermissions.STORAGE)) {
                if (!StorageUtils.hasSecondaryStorage(context)) {
                    ConfigStore.getInstance(context).setStorageMode(0);
                    storageMode = 0;
                }
            }
        }

        return storageMode;
    }

    // 判断当前存储模式是否为外部存储（且可用）
    private static boolean isExternalStorageMode() {
        // Each call rereads the mode and may save the fallback, so callers see configuration
        // changes at once.
        return getStorageMode() == 1;
    }

    // ==================== 路径生成 ====================

    /**
     * 获取主存储路径
     *
     * @param subPath 子路径，如 "/BackgroundPicture"
     * @return 路径可用时返回该路径，否则返回 null
     */
    @Nullable
    private static String getPrimaryPathFor(String subPath) {
        String root = getPrimaryRootPath();
        if (root == null) {
            return null;
        }

        // For root R and subPath "/GIF" the result is R/ESedited/GIF; null is returned when
        // FileUtils.ensureDirectory reports failure.
        String fullPath = root + "/ESedited" + subPath;
        if (FileUtils.ensureDirectory(fullPath)) {
            return fullPath;
        }
        return null;
    }

    /**
     * 获取所有候选路径（用于查找已有文件的能力）
     *
     * @param subPath 子路径
     * @return 所有可能的路径列表
     */
    @NonNull
    private static List<String> getAllPathsFor(String subPath) {
        List<String> paths = new ArrayList<>();

        String relativePath = "/ESedited" + subPath;

        // Primary storage roots come before secondary ones, null roots are skipped, and no path is
        // checked for existence, so callers may get folders that are absent.
        for (String root : StorageUtils.getStoragePaths(AppContextHolder.getContext())) {
            if (root != null) {
                paths.add(root + relativePath);
            }
        }

        for (String root : StorageUtils.getSecondaryStoragePaths(AppContextHolder.getContext())) {
            if (root != null) {
                paths.add(root + relativePath);
            }
        }

        return paths;
    }

    @Nullable
    private static String getPrimaryRootPath() {
        if (isExternalStorageMode()) {
            String path = StorageUtils.getSecondaryStoragePath(AppContextHolder.getContext());
            if (!TextUtils.isEmpty(path)) {
                return path;
            }

            // update setting
            ConfigStore.getInstance(AppContextHolder.getContext()).setStorageMode(0);
        }

        // When the secondary path is empty, the saved mode is reset to 0, yet this call still
        // falls back to the primary storage path, which may itself be null.
        return StorageUtils.getStoragePath(AppContextHolder.getContext());
    }

    // ==================== 空间查询 ====================

    /**
     * 按当前存储模式获取外部或内部存储空间
     */
    public static long getAvailableSpace() {
        // This returns the total space from getSecondaryTotalSpace or getStorageTotalSpace, not
        // usable space; getAvailableSpaceForMode returns usable space.
        if (isExternalStorageMode()) {
            return StorageUtils.getSecondaryTotalSpace(AppContextHolder.getContext());
        } else {
            return StorageUtils.getStorageTotalSpace(AppContextHolder.getContext());
        }
    }

    /**
     * 按当前存储模式获取外部或内部存储可用空间
     */
    public static long getAvailableSpaceForMode() {
        if (isExternalStorageMode()) {
            return getExternalAvailableSpace();
        } else {
            return getInternalAvailableSpace();
        }
    }

    /**
     * 获取内部存储可用空间
     */
    public static long getInternalAvailableSpace() {

        return StorageUtils.getStorageUsableSpace(AppContextHolder.getContext());
    }

    public static long getExternalAvailableSpace() {
        return StorageUtils.getSecondaryUsableSpace(AppContextHolder.getContext());
    }

    // ==================== 子路径管理器 ====================

    /**
     * 录屏编辑、GIF 与截图路径
     * <p>
     * GIF 主路径: /{storage}/ESedited/GIF
     * GIF 临时路径: /{storage}/ESedited/GIF/tmp
     */
    public static class RecordMasterPaths {

        public static String getEditPath() {
            return getPrimaryPathFor("/RecordMasterEdit");
        }

        public static List<String> getEditPaths() {
            return getAllPathsFor("/RecordMasterEdit");
        }

        public static String getGifPath() {
            return getPrimaryPathFor("/GIF");
        }
        public static String getGifTmpPath() { return getPrimaryPathFor("/GIF/tmp"); }

        public static List<String> getGifPaths() {
            return getAllPathsFor("/GIF");
        }

        public static List<String> getScreenshotPaths() {
            return getAllPathsFor("/RecordMasterScreenshots");
        }
    }

    /**
     * 字体文件存储路径
     */
    public static class FontPaths {

        public static String getPrimaryPath() {
            return getPrimaryPathFor("/Font");
        }

        public static List<String> getPaths() {
            return getAllPathsFor("/Font");
        }
    }

    /**
     * 视频编辑输出路径
     */
    public static class VideoEditPaths {

        public static String getPrimaryPath() {
            return getPrimaryPathFor("/VideoEdit");
        }

        public static List<String> getPaths() {
            // Unlike the other getters, this lists only secondary storage roots, each with
            // "/ESedited" and no subfolder appended.
            return getExternalPathsFor("");
        }
    }

    /**
     * 背景图存储路径
     */
    public static class BackgroundPictures {

        public static String getPrimaryPath() {
            return getPrimaryPathFor("/BackgroundPicture");
        }

        public static List<String> getPaths() {
            return getAllPathsFor("/BackgroundPicture");
        }
    }

    /**
     * 音频下载路径
     */
    public static class AudioDownloads {

        public static String getPrimaryPath() {
            return getPrimaryPathFor("/AudioDownload");
        }

        public static List<String> getPaths() {
            return getAllPathsFor("/AudioDownload");
        }
    }

    /**
     * 通用路径解析器（用于自定义子路径）
     */
    public static class PathResolver {

        /**
         * 按自定义子路径获取候选路径
         */
        public static List<String> getPathsFor(String subPath) {
            // subPath is appended as given, so it needs a leading "/" to form a separate folder:
            // "Music" would give R/ESeditedMusic.
            return getAllPathsFor(subPath);
        }
    }

    @NonNull
    private static List<String> getExternalPathsFor(String subPath) {
        List<String> paths = new ArrayList<>();

        String relativePath = "/ESedited" + subPath;

        // Same as getAllPathsFor, but with secondary storage roots only.
        for (String root : StorageUtils.getSecondaryStoragePaths(AppContextHolder.getContext())) {
            if (root != null) {
                paths.add(root + relativePath);
            }
        }

        return paths;
    }
}
