/*
 * Static entry points that screens call to start editing, playback, GIF conversion and sharing,
 * and to run delete confirmations for images and videos. checkMergeSpace is a guard. It returns
 * true when a merge must be blocked and shows the reason as a toast. The other methods either
 * build a helper (ImageDeleter, VideoDeleter, ShareHelper) or start an activity directly.
 * openVideoEditWithSource waits for the storage permission before starting the editor, and
 * openPlayer checks that the file exists first. No state is kept between calls.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.andpermission.StoragePermissions;
import com.fenlerex.screen.recorder.picture.ImageDeleter;
import com.fenlerex.screen.recorder.picture.PictureEditActivity;
import com.fenlerex.screen.recorder.player.PlayerActivity;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.VideoDeleter;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivity;
import com.fenlerex.screen.recorder.videos.gifconvert.GifConvertActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppNavigator {

    /**
     * Returns true when the merge must not go ahead and false when it may. With needCheckSize
     * false or a null list, nothing is checked and false is returned. The estimate is the selected
     * clip's size plus every listed clip's size plus headroom. Example: a 1 GiB selected clip and
     * three 1 GiB listed clips give 4 GiB + 20 MiB, which is past the 4294967295-byte cap, so the
     * size toast is shown and true is returned.
     */
    public static boolean checkMergeSpace(List<MediaClip> mediaClips, MediaClip selectedClip, boolean needCheckSize) {
        if (needCheckSize) {
            if (mediaClips == null) {
                return false;
            }
            // selected clip file
            long mergeFileSize = new File(selectedClip.getPath()).length();
            for (MediaClip clip : mediaClips) {
                mergeFileSize += (new File(clip.getPath()).length());
            }
            // extra 20 MB headroom
            mergeFileSize += 20971520L;
            RecorderLog.logInfo("TAG", "select merge video and size (KB):" + (mergeFileSize / 1024L));

            // The cap is 2^32 − 1 bytes, just under 4 GiB.
            if (mergeFileSize > 4294967295L) {
                ToastUtils.show(StringIds.durec_cut_video_max_file_size_tip);
                return true;
            }
            // check free disk space
            long usableSpace = StoragePaths.getAvailableSpace();
            long canUseForDurec = StoragePaths.getAvailableSpaceForMode();
            // A reported free space of zero blocks the merge even if the mode-specific figure
            // would suffice. Otherwise the mode-specific space must cover the whole estimate.
            if (usableSpace == 0 || canUseForDurec < mergeFileSize) {
                ToastUtils.show(StringIds.durec_cut_video_no_space);
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the single path in a one-element list so that single and batch deletions share the
     * same dialog setup.
     */
    public static void showDeleteImageDialog(Context context, String imagePath, ImageDeleter.DeleteCallback callback) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(imagePath);
        showDeleteImagesDialog(context, list, callback);
    }

    /**
     * ImageDeleter receives the paths, the callback, and the prompt and success strings before
     * showDeleteDialog, so the dialog is fully set up when it opens.
     */
    public static void showDeleteImagesDialog(Context context, ArrayList<String> imagePaths, ImageDeleter.DeleteCallback callback) {

        ImageDeleter deleter = new ImageDeleter(context);
        deleter.configure(imagePaths, callback, StringIds.durec_delete_picture_prompt, StringIds.durec_delete_image_success);
        deleter.showDeleteDialog();
    }

    /**
     * Builds a VideoDeleter for the one path and shows its delete confirmation; no editor is
     * opened. The callback is set before the dialog appears so its result is not missed.
     */
    public static void openVideoEditor(Context context, String videoPath, VideoDeleter.DeleteCallback callback) {
        VideoDeleter deleter = new VideoDeleter(context, videoPath);
        deleter.setCallback(callback);
        deleter.showDeleteDialog();
    }

    public static void openPictureEditor(Context context, String picPath, int deleteCode) {
        PictureEditActivity.start(context, picPath, deleteCode);
    }

    /**
     * The editor starts only when the storage permission request reports success; on refusal
     * nothing happens. The permission request gets the label from resolveEditSource, while
     * VideoEditActivity receives the raw source value.
     */
    public static void openVideoEditWithSource(final Context context, final String videoPath, final String source) {
        PermissionRequester.requestPermissions(context, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    VideoEditActivity.start(context, videoPath, source);
                }
            }
        }, resolveEditSource(source), StoragePermissions.STORAGE);
    }

    /**
     * Maps a caller tag to the label passed to the permission request. Null or unknown tags fall
     * back to "local_video", the same as "localVideo". TextUtils.equals accepts null, so a null
     * source does not throw.
     */
    private static String resolveEditSource(String source) {
        if (TextUtils.equals(source, "tool")) {
            return "tools_video_edit";
        } else if (TextUtils.equals(source, "localVideo")) {
            return "local_video";
        } else if (TextUtils.equals(source, "player")) {
            return "player_video_edit";
        } else if (TextUtils.equals(source, "dialog")) {
            return "result_dialog_edit";
        } else {
            return "local_video";
        }
    }

    /**
     * Null or empty paths count as missing without touching the file system.
     */
    private static boolean isExistingFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            return new File(filePath).exists();
        }
    }

    /**
     * The only difference from startSingleShare is the first value passed to configure: 4 here and
     * 1 there. Both show the helper straight away.
     */
    public static void startMultiShare(Context context, ArrayList<String> files, ShareHelper.ShareCallback callback) {
        ShareHelper helper = new ShareHelper(context);
        helper.configure(4, files, callback);
        helper.show();
    }

    public static void startSingleShare(Context context, ArrayList<String> file, ShareHelper.ShareCallback callback) {
        ShareHelper helper = new ShareHelper(context);
        helper.configure(1, file, callback);
        helper.show();
    }

    public static void openGifConvert(Context context, String videoPath) {
        GifConvertActivity.start(context, videoPath);
    }

    /**
     * A missing file shows a long toast instead of starting PlayerActivity.
     */
    public static void openPlayer(Context context, String videoPath, String source) {
        if (!isExistingFile(videoPath)) {
            ToastUtils.showLong(StringIds.durec_video_not_found);
        } else {
            PlayerActivity.start(context, videoPath, source);
        }
    }

}
