/*
 * Turns a list of MergeInfo items into VideoStitcher sources and runs the stitcher to a
 * time-stamped file in the primary video edit directory. An internal stitcher listener translates
 * stitcher callbacks into MergeListener calls. On completion it writes the file's creation time,
 * copies two indexer properties from the source paths to the output, ORs the sources' watermark
 * flags, announces the new video, and then reports the path. start must run on the UI thread, and
 * the listener must be set before start, or the start and error reports are lost.
 */
package com.fenlerex.screen.recorder.videos.merge;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.fenlerex.screen.recorder.media.VideoStitcher;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;
import com.fenlerex.screen.recorder.utils.MediaNotifier;

import app.core.AppContextHolder;
import app.core.VideoFileInfo;
import app.core.MediaIndexer;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.VideoDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoMerger {
    public interface MergeListener {

        void onStart();

        void onCancel();

        void onProgress(int progress);

        void onError(Exception e);

        void onComplete(String path, boolean hasWatermark);
    }

    private List<MergeInfo> mergeItems;
    private VideoStitcher processor;
    private MergeListener listener;

    public VideoMerger(@NonNull List<MergeInfo> paths) {
        this.mergeItems = paths;
    }

    /**
     * Translation table: stitcher onStart is reported as progress 0, and onFinished is reported to
     * the MergeListener as onCancel.
     */
    private VideoStitcher.StitchListener processorListener = new VideoStitcher.StitchListener() {
        @Override
        public void onStart() {
            if (listener != null) {
                listener.onProgress(0);
            }
        }

        @Override
        public void onFinished() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onError(Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }

        @Override
        public void onComplete(String path, long startTimeMs) {
            if (listener != null) {
                listener.onProgress(100);
            }

            applyFileTimestamp(path);

            List<String> innerPathList = new ArrayList<>();
            for (MergeInfo info : mergeItems) {
                innerPathList.add(info.getPath());
            }

            // The indexer is opened before the two copyProperty calls and closed after them, each
            // time through getInstance.
            MediaIndexer.getInstance(AppContextHolder.getContext()).open();
            MediaIndexer.getInstance(AppContextHolder.getContext()).copyProperty(innerPathList, path, "attach_app_first");
            MediaIndexer.getInstance(AppContextHolder.getContext()).copyProperty(innerPathList, path, "attach_app_last");
            MediaIndexer.getInstance(AppContextHolder.getContext()).close();

            boolean hasWatermark = false;
            // If any source has a watermark, the output is reported as having one.
            for (MergeInfo info : mergeItems) {
                hasWatermark |= VideoDao.hasWatermark(info.getPath());
            }

            MediaNotifier.notifyVideoCreated(AppContextHolder.getContext(), path, hasWatermark);

            if (listener != null) {
                listener.onComplete(path, hasWatermark);
            }
        }
    };

    /**
     * Stores the output file's last-modified time as its create time. Write failures are only
     * printed, and completion continues.
     */
    private void applyFileTimestamp(String filePath) {
        File outFile = new File(filePath);
        VideoFileInfo info = new VideoFileInfo();
        info.setCreateTime(outFile.lastModified());
        try {
            VideoFileInfo.writeToFile(outFile, info, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isValidRange(Pair<Long, Long> range) {
        // Equal ends pass, so a range of (5000, 5000) is kept.
        return range != null && range.first != null && range.second != null && range.first <= range.second;
    }

    /**
     * Returns null when the path is empty or the file does not exist, and the caller then skips
     * the item without telling anyone. Both cut times are multiplied by 1000 before being passed
     * to the stitcher.
     */
    private VideoStitcher.VideoSource createClipInfo(String path, long cutStart, long cutEnd) {
        VideoStitcher.VideoSource clipInfo = null;
        if (!(TextUtils.isEmpty(path) || !new File(path).exists())) {
            final VideoStitcher.VideoSource<Object> videoSource = new VideoStitcher.VideoSource<>(path, cutStart * 1000L,
                    cutEnd * 1000L, 1.0f, 0, null, true, null);
            videoSource.sourceType = 16;
            videoSource.source = path;
            videoSource.useVideoEffects = false;
            videoSource.useAudioEffects = false;
            videoSource.scaleType = ScaleTypeUtil.ScaleType.FIT_CENTER;
            videoSource.overlay = null;
            clipInfo = videoSource;
        }
        return clipInfo;
    }

    /**
     * Returns null when there is no primary directory. Otherwise the name is a yyyyMMdd_HHmmss
     * timestamp followed by "_es_edited.mp4".
     */
    private String createOutputPath() {
        final String videoDirPath = StoragePaths.VideoEditPaths.getPrimaryPath();
        if (videoDirPath == null) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timePrefix = dateFormat.format(new Date(System.currentTimeMillis()));
        return videoDirPath + File.separator + timePrefix + "_es_edited.mp4";
    }

    public void cancel() {
        if (processor != null) {
            processor.cancel();
        }
        processorListener = null;
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    /**
     * Without an output path it shows a no-space toast and returns before onStart, so the listener
     * gets no callback at all.
     */
    @UiThread
    public void start() {
        String outPath = createOutputPath();
        if (outPath == null) {
            ToastUtils.show(StringIds.durec_cut_video_no_space);
            return;
        }

        if (listener != null) {
            listener.onStart();
        }

        // The stitcher is created once per merger, and its listener is attached only then.
        if (processor == null) {
            processor = new VideoStitcher();
            processor.setListener(processorListener);
        }

        List<VideoStitcher.VideoSource> clipList = new ArrayList<>(mergeItems.size());
        // Keeps the order of mergeItems. Items with an invalid range, a MIME type that is neither
        // image nor video, or a missing image file are left out.
        for (MergeInfo info : mergeItems) {

            if (!isValidRange(info.getRange())) {
                continue;
            }

            Pair<Long, Long> pair = info.getRange();
            VideoStitcher.VideoSource clipInfo = null;
            if (info.isImage()) {
                clipInfo = createClipInfo(info.getPath(), pair.first, pair.second);
            } else if (info.isVideo()) {
                // Video sources are built directly, with no check that the file exists. Like
                // images, their times are multiplied by 1000.
                clipInfo = new VideoStitcher.VideoSource<>(info.getPath(), pair.first * 1000L, pair.second * 1000L,
                        1.0f, 0, null, false, null);
            }

            if (clipInfo != null) {
                clipInfo.width = info.getWidth();
                clipInfo.height = info.getHeight();
                clipList.add(clipInfo);
            }
        }

        int code = processor.start(outPath, clipList);
        // Only code 1 is turned into an error report, as a FileNotFoundException. Any other code
        // is left to the stitcher's callbacks.
        if (code == 1) {
            if (listener != null) {
                listener.onError(new FileNotFoundException("File not found"));
            }
        }
    }
}
