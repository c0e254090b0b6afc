/*
 * Joins the videos passed in the launching intent into one MP4 file while showing a progress
 * screen. onCreate reads the list and hands it to prepareMerge. If frame sizes differ,
 * prepareMerge first asks the user to confirm; otherwise it calls startMerge at once. startMerge
 * builds a timestamped output path and feeds each source to a VideoStitcher that it creates on
 * first use. The shared listener updates progress and, on success, records the result in the media
 * index, sends a notification, closes this screen and opens the edit result screen; errors and the
 * finish callback also close it, and onDestroy cancels any running stitch.
 */
package com.fenlerex.screen.recorder.videos.merge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.VideoStitcher;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil;
import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.MediaNotifier;
import com.fenlerex.screen.recorder.videos.edit.DuVideoEditResultActivity;
import com.fenlerex.screen.recorder.videos.edit.ui.VideoEditProgressView;

import app.core.DrawableIds;
import app.core.MediaIndexer;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.StoragePaths;
import app.core.ToastUtils;
import app.core.VideoDao;
import app.core.VideoFileInfo;
import app.core.ViewIds;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MergeActivity extends BaseActivity {
    /**
     * Created on the first startMerge call and reused after that. It stays null until then, so
     * every cancel path checks it first.
     */
    private VideoStitcher videoMerger;
    /**
     * The list given to prepareMerge. onComplete records each of its paths as an original of the
     * output file.
     */
    private ArrayList<VideoItem> mediaItems;
    /**
     * The list actually passed to startMerge. onComplete combines the watermark flag of each of
     * its paths.
     */
    private ArrayList<VideoItem> sourceItems;
    private VideoEditProgressView progressView;

    /**
     * -1 means onStart has not been seen. startMerge resets it and onStart sets it, so cancel and
     * failure timings report -1 when no start was seen.
     */
    private long startTimeMs = -1;

    /**
     * Callbacks for the single merge run. onComplete, onError and onFinished each end the
     * activity; onStart and onProgress only update state and progress.
     */
    private VideoStitcher.StitchListener mergeListener = new VideoStitcher.StitchListener() {
        @Override
        public void onStart() {
            startTimeMs = System.currentTimeMillis();
            progressView.setProgress(0);
        }

        @Override
        public void onProgress(int progress) {
            progressView.setProgress(progress);
        }

        @Override
        public void onComplete(String outputPath, long duration) {
            progressView.setProgress(100);
            // Stores the file's current modification time as its creation time in the file's
            // VideoFileInfo, right after the output has been produced.
            preserveLastModified(outputPath);

            List<String> originalVideos = new ArrayList<>();
            for (VideoItem info : mediaItems) {
                originalVideos.add(info.getPath());
            }
            // Both addVideos calls sit between beginUpdate and endUpdate. Each call links every
            // original path to the output under a different tag.
            MediaIndexer.getInstance(getApplicationContext())
                    .beginUpdate();
            MediaIndexer.getInstance(getApplicationContext())
                    .addVideos(originalVideos, outputPath, "attach_app_first");
            MediaIndexer.getInstance(getApplicationContext())
                    .addVideos(originalVideos, outputPath, "attach_app_last");
            MediaIndexer.getInstance(getApplicationContext())
                    .endUpdate();
            // The output counts as watermarked if any one source is. For an empty list the flag
            // stays false.
            boolean hasWatermark = false;
            for (VideoItem info : sourceItems) {
                hasWatermark |= VideoDao.hasWatermark(info.getPath());
            }
            MediaNotifier.notifyVideoCreated(getApplicationContext(), outputPath, hasWatermark);

            // finish runs before the toast and the result launch. The toast uses the application
            // context, not this finishing activity.
            finish();
            ToastUtils.showShort(getApplicationContext(), getString(StringIds.sender_default_path) + outputPath);

            reportSaveEvent("save_video_suc", null, true);
            reportTiming("success", System.currentTimeMillis() - startTimeMs);

            DuVideoEditResultActivity.launch(MergeActivity.this, outputPath, hasWatermark);
        }

        @Override
        public void onError(Exception e) {
            if (e instanceof ExceptionUtil.UnsupportedFileException) {
                handleSaveError(e);
            } else {
                handleSaveError(e);
            }
            finish();
        }

        @Override
        public void onFinished() {
            // Reports timing under the cancel label. The elapsed time is -1 when onStart never set
            // startTimeMs.
            finish();
            reportTiming("cancel", startTimeMs > 0 ? (System.currentTimeMillis() - startTimeMs) : -1L);
        }
    };

    @Override
    public String getPageName() {
        return "视频拼接页";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a launched activity, whatever its request or result code, closes this
        // screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThreadHelper.init();
        Intent intent = getIntent();
        // A missing or empty list closes the screen before any view is set, so later steps can
        // rely on at least one item.
        ArrayList<VideoItem> media = intent.getParcelableArrayListExtra("extra_video_paths");
        if (media == null || media.isEmpty() ) {
            finish();
            return;
        }

        progressView = new VideoEditProgressView(this);
        setContentView(progressView);
        initProgressView();
        prepareMerge(media);
    }

    /**
     * A failure while writing the info block is printed and ignored, so a completed merge still
     * goes on.
     */
    private static void preserveLastModified(String path) {
        File file = new File(path);
        VideoFileInfo fileInfo = new VideoFileInfo();
        fileInfo.setCreateTime(file.lastModified());
        try {
            VideoFileInfo.writeToFile(file, fileInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a stitch that may still be running when the screen is torn down.
        if (videoMerger != null) {
            videoMerger.cancel();
        }
    }

    /**
     * Returns true as soon as an item's width or height differs from the first positive width and
     * height seen. Example: 1280x720 then 720x1280 returns true at the second item, while two
     * 1280x720 items return false. Throws on a null or empty list, which onCreate already rules
     * out.
     */
    private boolean isSizeDifferent(List<VideoItem> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            throw new IllegalArgumentException("path list is empty!");
        }

        int width = -1, height = -1;
        for (VideoItem info : pathList) {
            if (width <= 0) {
                width = info.getWidth();
            }

            if (height <= 0) {
                height = info.getHeight();
            }

            if (width != info.getWidth() || height != info.getHeight()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds <primary edit folder>/<yyyyMMdd_HHmmss>_es_edited.mp4 from the current time. Returns
     * null when StoragePaths gives no primary folder, and startMerge treats that as a no-space
     * case.
     */
    private String createOutputPath() {
        String outputPath = StoragePaths.VideoEditPaths.getPrimaryPath();
        if (outputPath == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = format.format(new Date(System.currentTimeMillis()));
        return outputPath + File.separator + time + "_es_edited.mp4";
    }

    /**
     * Picks a toast by exception type in this order: unsupported file, out of space, file not
     * found, then a generic failure. A null exception gets the generic toast and an empty message
     * in the report.
     */
    private void handleSaveError(Exception e) {
        if (e instanceof ExceptionUtil.UnsupportedFileException) {
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_merge_video_fail_by_not_available);
        } else if (e instanceof ExceptionUtil.OutOfSpaceException) {
            ToastUtils.show(StringIds.durec_cut_video_no_space);
        } else if (e instanceof FileNotFoundException){
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_video_not_found);
        } else {
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_common_video_fail);
        }
        cleanupAfterFailure();

        reportSaveEvent("save_video_fail", e != null ? e.getMessage() : "", true);
        reportTiming("fail", startTimeMs > 0 ? (System.currentTimeMillis() - startTimeMs) : -1L);
    }

    private void cleanupAfterFailure() {
    }

    /**
     * The cancel button does not finish the activity here. Before startMerge has created a
     * stitcher, it only records the event.
     */
    private void initProgressView() {
        progressView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMerger != null) {
                    videoMerger.cancel();
                }
                reportEvent("save_video_cancel", null);
            }
        });
        progressView.setProgress(0);
        progressView.setProgressText(StringIds.durec_share_saving);
    }

    private void prepareMerge(ArrayList<VideoItem> mediaList) {
        // Hidden until startMerge shows it, so progress is not visible while the size dialog is
        // up.
        progressView.hide();
        mediaItems = mediaList;
        if (isSizeDifferent(mediaList)) {
            showSizeDifferentDialog(mediaList);
        } else {
            startMerge(mediaList);
        }
    }

    /**
     * Confirming starts the merge with the same list. Cancelling runs cleanup and reports the
     * event but does not finish the activity.
     */
    private void showSizeDifferentDialog(final ArrayList<VideoItem> mediaList) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View emojiView = inflater.inflate(ResourceIds.durec_emoji_dialog_layout, null);
        View title = emojiView.findViewById(ViewIds.emoji_title);
        title.setVisibility(View.GONE);
        ImageView icon = (ImageView) emojiView.findViewById(ViewIds.emoji_icon);
        icon.setImageResource(DrawableIds.durec_video_merge_size_different_dialog_icon);
        TextView messageTextView = (TextView) emojiView.findViewById(ViewIds.emoji_message);
        messageTextView.setText(StringIds.durec_video_size_different_dialog_msg);
        emojiView.setPadding(emojiView.getPaddingLeft(), 0, emojiView.getPaddingRight(), emojiView.getPaddingBottom());

        DurecDialog.Builder builder = new DurecDialog.Builder(this);
        builder.setCustomView(emojiView);
        builder.setShowCloseButton(true);
        builder.setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startMerge(mediaList);
                dialog.dismiss();
                reportEvent("merge_confirm", null);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cleanupAfterFailure();
                reportEvent("merge_cancel", null);
            }
        });
        builder.show();
        reportEvent("merge_dialog_show", null);
    }

    private void startMerge(ArrayList<VideoItem> fileList) {
        // A null path stops here with a no-space toast, without showing progress or finishing the
        // activity.
        String outputPath = createOutputPath();
        if (outputPath == null) {
            ToastUtils.show(StringIds.durec_cut_video_no_space);
            return;
        }
        sourceItems = fileList;
        if (videoMerger == null) {
            videoMerger = new VideoStitcher();
            videoMerger.setListener(mergeListener);
        }

        progressView.show();
        List<VideoStitcher.VideoSource> sources = new ArrayList<>(fileList.size());
        for (MediaItem info : fileList) {
            // Every source gets the same fixed arguments after its own path.
            sources.add(new VideoStitcher.VideoSource(info.getPath(), -1L, -1L, 1.0f, 0, null, false, null));
        }
        // Cleared before each start so a time from an earlier run is never reused; onStart sets
        // the real value.
        startTimeMs = -1;
        int errorCode = videoMerger.start(outputPath, sources);
        // Return code 1 is handled as a missing input file. Other return codes are not inspected
        // here.
        if (errorCode == 1) {
            handleSaveError(new FileNotFoundException("File not found"));
        }
    }

    private void reportEvent(String eventName, String description) {
    }

    private void reportSaveEvent(String eventName, String errMsg, boolean report2Server) {
    }

    private void reportTiming(String name, long time) {

    }
}
