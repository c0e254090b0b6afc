/*
 * Joins a list of video files and still images, in order, into one output file, with work done on
 * a background thread. start checks the sources and launches a StitchTask. The task first probes
 * every source in prepareSources to choose the output size, bit rate, frame rate, codec profile
 * and audio format, and may start a background music mixer. It then runs one RecordingSession per
 * source, waiting until both tracks of a session stop before starting the next. Each frame's
 * timestamp is rebased so it continues after the previous source, and the frame goes to one shared
 * muxer that starts when the first formats arrive. Listener callbacks are posted through a handler
 * and dropped once another task has taken this one's place.
 */
package com.fenlerex.screen.recorder.media;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.AdPlacement;
import app.core.AudioProcessor;
import app.core.BackgroundAudioMixer;
import app.core.ErrorReporter;
import app.core.TimedOverlay;
import app.core.ImageVideoEncoder;
import app.core.MediaFormatSource;
import app.core.MediaFrameInfo;
import app.core.MediaMuxerWrapper;
import app.core.MovieInfo;
import app.core.LoopSegment;
import app.core.SegmentFilter;
import app.core.SeqParamSet;
import app.core.SpeedController;
import app.core.SpeedPoint;
import app.core.VideoFilter;
import app.core.VideoProcessor;
import app.core.RecordingSession;

import com.fenlerex.screen.recorder.media.mp4parser.MP4Parser;
import com.fenlerex.screen.recorder.media.util.AvcCodecUtil;
import com.fenlerex.screen.recorder.media.util.DiskSpaceUtil;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil.OutOfSpaceException;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil.UnsupportedFileException;
import com.fenlerex.screen.recorder.media.util.LongRangeUtils;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFileUtils;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;
import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;
import com.fenlerex.screen.recorder.media.util.VideoFormatHelper;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoStitcher {

    /**
     * Callbacks run on the handler's looper. onProgress values are clamped to at most 100, and
     * onFinished reports a run that ended without a kept output file, such as after a cancel.
     */
    public interface StitchListener {

        void onStart();

        void onProgress(int progress);

        void onComplete(String resultPath, long spaceId);

        void onError(Exception e);

        void onFinished();
    }

    /**
     * One segment of the output. startTime and endTime are in microseconds, since prepareSources
     * compares them with the file duration in milliseconds times 1000.
     */
    public static class VideoSource<T> {
        // 1 for a video file, 16 for an image
        public int sourceType = 1;

        public T source;

        /**
         * For a video, a negative endTime means the file's own end. For an image, the segment
         * length is the absolute difference of the two times.
         */
        public long startTime;
        public long endTime;

        public int rotation;

        /**
         * Read only for images; prepareSources takes the longest image's size as the output size
         * when every source is an image.
         */
        public int width;
        public int height;
        public RectF cropRect;
        /**
         * When true, prepareSources reads cropRect as a fraction of the video size, so a crop 0.5
         * wide on a 1920-wide video gives 960 pixels; when false it is read as pixels.
         */
        public boolean cropRelative;

        /**
         * A video's audio track counts toward the output having audio only when this volume is
         * above 0.
         */
        public float volume;
        /**
         * Speed points; SpeedController uses them to compute the segment's played length, and they
         * also go to the video, image and audio formats.
         */
        public List<SpeedPoint> effects;
        /**
         * If the overlay needs a video frame, it gets the last frame of the previous source's
         * session; without one it is dropped for this source.
         */
        public TimedOverlay overlay;

        /**
         * These flags decide whether the task's shared audio and video effect chains are handed to
         * this source's session.
         */
        public boolean useVideoEffects;
        public boolean useAudioEffects;
        /**
         * UNKNOWN means the task's own scale type is used, which prepareSources sets.
         */
        public ScaleTypeUtil.ScaleType scaleType;

        /**
         * sourceType keeps its default of 1, so an image source needs sourceType set to 16 after
         * construction.
         */
        public VideoSource(T source, long startTime, long endTime, float volume, int rotation,
                           RectF cropRect, boolean cropRelative, List<SpeedPoint> effects) {
            this.source = source;
            this.startTime = startTime;
            this.endTime = endTime;
            this.volume = volume;
            this.rotation = rotation;
            this.cropRect = cropRect;
            this.cropRelative = cropRelative;
            this.effects = effects;
            useVideoEffects = true;
            useAudioEffects = true;
            scaleType = ScaleTypeUtil.ScaleType.UNKNOWN;
        }

        public boolean isImage() {
            return sourceType == 16;
        }

        public boolean isVideo() {
            return sourceType == 1;
        }
    }

    /**
     * Holds the running task; complete, error, finish and cancel clear it.
     */
    private StitchListener listener;
    private StitchTask task;
    /**
     * Rebuilt on every start, so callbacks follow the thread that last called start.
     */
    private Handler handler;

    /**
     * Snapshots of these lists are taken when start builds a task, so calling a setter later has
     * no effect on a task that is already running.
     */
    private final List<LoopSegment> audioSources = new ArrayList<>();
    private final List<MediaFrameInfo> audioEffects = new ArrayList<>();
    private final List<VideoFilter> videoEffects = new ArrayList<>();

    /**
     * A value of -1 means unset. maxHeight applies only when positive, and the output size only
     * when both sides are positive.
     */
    private int maxHeight = -1;
    private int outputWidth = -1;
    private int outputHeight = -1;

    private boolean started = false;

    /**
     * Returns false at the first bad source. A video needs a non-empty path to an existing file,
     * an image needs a non-null source, and any other sourceType passes.
     */
    private boolean checkSources(List<VideoSource> sources) {
        for (VideoSource source : sources) {
            String path = source.isVideo() ? (String) source.source : null;
            if (source.isVideo() && (TextUtils.isEmpty(path) || !new File(path).exists())) {
                return false;
            } else if (source.isImage() && source.source == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callbacks are posted to the looper of the thread that calls start, or to the main looper if
     * that thread has none.
     */
    private void initHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new Handler(looper);
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * True when no task is recorded. After cancel clears the field, late callbacks from the
     * cancelled task still pass; only a different, newer task blocks them.
     */
    private synchronized boolean isCurrentTask(StitchTask task) {
        return this.task == null || this.task == task;
    }

    /**
     * Each notify method copies the listener into a local, so a later setListener does not change
     * which listener the posted runnable calls.
     */
    private synchronized void notifyFinished(final StitchTask task) {
        if (isCurrentTask(task)) {
            // Finish, error and complete end the run: they clear started and task so that start
            // can launch again. Progress and start leave both as they are.
            started = false;
            this.task = null;
            if (listener != null) {
                final StitchListener listener = this.listener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                });
            }
        }
    }

    private synchronized void notifyError(final StitchTask task, final Exception e) {
        if (isCurrentTask(task)) {
            started = false;
            this.task = null;
            if (listener != null) {
                final StitchListener listener = this.listener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        }
    }

    private synchronized void notifyProgress(final StitchTask task, final int progress) {
        if (isCurrentTask(task)) {
            if (listener != null) {
                final StitchListener listener = this.listener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
        }
    }

    private synchronized void notifyStarted(final StitchTask task) {
        if (isCurrentTask(task)) {
            if (listener != null) {
                final StitchListener listener = this.listener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
        }
    }

    private synchronized void notifyComplete(final StitchTask task, final String path, final long spaceId) {
        if (isCurrentTask(task)) {
            started = false;
            this.task = null;
            if (listener != null) {
                final StitchListener listener = this.listener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(path, spaceId);
                    }
                });
            }
        }
    }

    /**
     * Stop the stitch task if it has started.
     */
    public synchronized void cancel() {
        // This reads and clears started and task under the lock that the notify methods hold.
        if (!started) {
            return;
        }

        MediaLog.logInfo("dvsr", "cancel");
        started = false;

        // task.cancel marks the task cancelled and wakes its wait loop. Clearing the field
        // afterwards lets that task's later notifications through isCurrentTask.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * A null or empty list leaves the stitcher with no background music.
     */
    public synchronized void setAudioSources(List<LoopSegment> sources) {
        this.audioSources.clear();
        if (sources != null && !sources.isEmpty()) {
            this.audioSources.addAll(sources);
        }
    }

    /**
     * Applied only when start builds the next task.
     */
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public synchronized void setListener(StitchListener listener) {
        this.listener = listener;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * A null list clears the effects; an empty list also leads to no video effect chain in the
     * task.
     */
    public synchronized void setVideoEffects(List<VideoFilter> effects) {
        videoEffects.clear();
        if (effects != null) {
            videoEffects.addAll(effects);
        }
    }

    public synchronized void setAudioEffects(List<MediaFrameInfo> effects) {
        audioEffects.clear();
        if (effects != null) {
            audioEffects.addAll(effects);
        }
    }

    /**
     * start stitch the videos
     *
     * @param destPath Stitched video path.
     * @param sources  video source list
     * @return Error code is:
     * 0 indicates return normally.
     * 1 a source is missing or invalid.
     * 2 the task is running.
     */
    public int start(String destPath, List<VideoSource> sources) {
        if (TextUtils.isEmpty(destPath)) {
            throw new IllegalArgumentException("[start] destPath cannot be empty");
        }
        if (sources == null || sources.isEmpty()) {
            throw new IllegalArgumentException("[start] sources cannot be empty");
        }
        // Sources are checked before the running check, so invalid input returns 1 even while a
        // task runs.
        if (!checkSources(sources)) {
            MediaLog.logError("dvsr", "[start] source error");
            return 1;
        }
        if (started) {
            MediaLog.logError("dvsr", "[start] has started");
            return 2;
        }

        started = true;

        initHandler();

        // Delete the assigned output path if it exists.
        MediaFileUtils.deleteRecursively(new File(destPath));

        // Cancels any leftover task before the field is replaced, so two tasks never both report
        // as current.
        if (task != null) {
            task.cancel();
        }
        // The task copies the sources and audio sources into its own lists.
        task = new StitchTask(destPath, sources, audioSources, audioEffects, videoEffects);
        task.setMaxHeight(maxHeight);
        task.setOutputSize(outputWidth, outputHeight);
        new Thread(task, "StitchTask").start();

        return 0;
    }

    /**
     * Runs on its own thread. Session and muxer callbacks reach it from other threads, and the
     * wait loop, onStopped, adjustTimestamp and stop share its monitor.
     */
    private class StitchTask implements Runnable {
        private final List<VideoSource> sources;
        private final List<LoopSegment> audioSourceList;
        private AdPlacement audioEffectChain;
        private SegmentFilter videoEffectChain;
        private String destPath;

        /**
         * Cleared by stop and by the muxer's onFinished. Both the loop over sources and the wait
         * inside it exit once it is false.
         */
        private boolean running = true;
        private boolean cancelled = false;
        /**
         * Set by onStopped, or at session start for a track the session has disabled. run waits
         * until both are true.
         */
        private boolean videoFinished = false;
        private boolean audioFinished = false;

        private int maxHeight = -1;
        private int outputWidth = -1;
        private int outputHeight = -1;

        /**
         * Once set, frames are dropped and the muxer's onFinished deletes the output instead of
         * reporting completion.
         */
        private boolean hasError = false;
        private long totalDurationMs = 0;

        private ScaleTypeUtil.ScaleType scaleType = ScaleTypeUtil.ScaleType.FIT_XY;

        private VideoProcessor.VideoProcessFormat videoFormat;
        private AudioProcessor.AudioProcessFormat audioFormat;
        private ImageVideoEncoder.VideoProcessFormat imageFormat;

        private RecordingSession videoTranscoder;
        private BackgroundAudioMixer audioTranscoder;
        /**
         * Raw timestamp of the last frame from the current source; startSource resets it to -1.
         */
        private long lastVideoPtsUs;
        private long lastAudioPtsUs;
        /**
         * Output timestamps. They carry on from one source to the next and are what the muxer
         * receives.
         */
        private long videoPtsOffsetUs = 0;
        private long audioPtsOffsetUs = 0;
        private MediaMuxerWrapper muxer;
        private boolean hasAudio;

        /**
         * Effect chains are built only from non-empty lists, so a null chain means no effects of
         * that kind.
         */
        public StitchTask(String destPath, List<VideoSource> sources,
                          List<LoopSegment> audioSources, List<MediaFrameInfo> audioEffects,
                          List<VideoFilter> videoEffects) {

            this.destPath = destPath;
            this.sources = new ArrayList<>(sources.size());
            this.sources.addAll(sources);
            this.audioSourceList = new ArrayList<>(audioSources.size());
            this.audioSourceList.addAll(audioSources);
            if (audioEffects != null && !audioEffects.isEmpty()) {
                audioEffectChain = new AdPlacement(audioEffects);
            }
            if (videoEffects != null && !videoEffects.isEmpty()) {
                videoEffectChain = new SegmentFilter(videoEffects);
            }
        }

        /**
         * Needs audioFormat from prepareSources, so run calls it only after that method returns no
         * error.
         */
        private void prepareAudio() {
            // 背景音乐
            if (this.audioSourceList.isEmpty()) {
                return;
            }

            AudioProcessor.AudioProcessFormat audioInfo = this.audioFormat;
            int sampleRate = audioInfo.sampleRate;
            int channelCount = audioInfo.channels;

            List<LoopSegment> invalidSourceList = new ArrayList<>();
            for (LoopSegment audioSource : audioSourceList) {
                // A null entry or a non-positive playback speed is dropped from the list.
                if (audioSource == null || audioSource.playbackSpeed <= 0) {
                    invalidSourceList.add(audioSource);
                    continue;
                }

                // Only entries whose music and video ranges are both invalid by LongRangeUtils get
                // probed. An entry with either range valid is dropped, as is one whose videoPath
                // has no audio track.
                if (LongRangeUtils.isInvalid(audioSource.musicRangeUs) &&
                        LongRangeUtils.isInvalid(audioSource.videoRangeUs)) {
                    MediaFormat[] formats =
                            VideoCodecUtils.extractTrackFormats(audioSource.videoPath);

                    MediaFormat audioFormat = formats[0];
                    if (audioFormat == null) {
                        invalidSourceList.add(audioSource);
                        continue;
                    }

                    int sampleRate0 = MediaFormatUtils.getIntOrDefault(audioFormat,
                            MediaFormat.KEY_SAMPLE_RATE, 0);
                    int channelCount0 = MediaFormatUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_CHANNEL_COUNT, 0);

                    // The mix uses the highest sample rate found. Channels rise only up to 2, so
                    // 16000 Hz mono plus a 44100 Hz stereo track gives 44100 Hz stereo, and a
                    // 6-channel track leaves the count unchanged.
                    if (sampleRate0 > sampleRate) {
                        sampleRate = sampleRate0;
                    }
                    if (channelCount0 > channelCount && channelCount0 <= 2) {
                        channelCount = channelCount0;
                    }
                } else {
                    invalidSourceList.add(audioSource);
                }
            }

            this.audioSourceList.removeAll(invalidSourceList);

            if (!this.audioSourceList.isEmpty()) {
                audioInfo = this.audioFormat;
                // This writes into the shared audioFormat, so every later session uses the raised
                // rate and channel count.
                audioInfo.sampleRate = sampleRate;
                audioInfo.channels = channelCount;
                audioTranscoder = new BackgroundAudioMixer(audioSourceList, sampleRate, channelCount);
                // If the mixer fails to start it is dropped, and hasAudio keeps whatever value
                // prepareSources gave it.
                if (!audioTranscoder.start()) {
                    audioTranscoder = null;
                } else {
                    hasAudio = true;
                }
            }
        }

        private RecordingSession.Listener videoCallback = new RecordingSession.Listener() {
            @Override
            public void onStarted(RecordingSession transcoder, boolean video) {
            }

            @Override
            public void onStopped(RecordingSession anchor, boolean video) {
                // Held on the task's monitor, which the wait loop in run also uses; the loop
                // notices the change within its 10 ms poll.
                synchronized (StitchTask.this) {
                    if (video) {
                        videoFinished = true;
                    } else {
                        audioFinished = true;
                    }
                }
            }

            @Override
            public void onFormatsReady(RecordingSession transcoder, MediaFormat videoFormat, MediaFormat audioFormat) {
                // Only the first session to report formats sets up the muxer. Later sources'
                // formats are ignored, so the output tracks follow the first source.
                if (!muxer.isStarted()) {
                    try {
                        if (audioFormat != null) {
                            // The audio track is added before the video track.
                            muxer.addSource(new MediaFormatSource(audioFormat));
                        }
                        if (videoFormat != null) {
                            // 当输出为旋转的视频时，通过需要停止旋转元数据.
                            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                                videoFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
                            }
                            muxer.addSource(new MediaFormatSource(videoFormat));
                        }
                        muxer.prepare();
                        muxer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        handleError(e);
                    }
                }
            }

            @Override
            public void onError(RecordingSession transcoder, Exception e, boolean video) {
                handleError(e);
            }

            @Override
            public void onFrameAvailable(RecordingSession transcoder, MediaBuffer buffer, boolean video) {
                // After an error, buffers are released instead of muxed, so that a late frame does
                // not reach a muxer that is being torn down.
                if (hasError) {
                    buffer.release();
                    return;
                }
                // The buffer's timestamp and its bufferInfo are both rewritten, so the muxer sees
                // the rebased time whichever field it reads.
                long ptsUs = adjustTimestamp(buffer.timestampUs, video);
                buffer.timestampUs = ptsUs;
                buffer.bufferInfo.presentationTimeUs = ptsUs;
                muxer.feedFrame(video, buffer);
            }
        };

        public void setOutputSize(int width, int height) {
            this.outputWidth = width;
            this.outputHeight = height;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        /**
         * hasError is set before cancel and notifyError, so frame callbacks and the muxer's
         * onFinished that come later see it. cancel also stops the wait loop.
         */
        private void handleError(Exception e) {
            MediaLog.logError("dvsr", "handleError ");
            hasError = true;
            MediaFileUtils.deleteRecursively(new File(destPath));
            cancel();
            notifyError(this, e);
        }

        /**
         * Sets up and starts the session for one source, after capturing the overlay frame and
         * releasing the previous session.
         */
        private void startSource(VideoSource source) {
            // With -1, the first frame of the new source records its raw time without moving the
            // offset, so that frame lands exactly at the new offset.
            this.lastVideoPtsUs = -1;
            this.lastAudioPtsUs = -1;
            // The next source begins one frame after the later track of the previous one. Video
            // ending at 4,960,000 and audio at 4,990,000 at 25 fps give 4,990,000 + 40,000 =
            // 5,030,000 for both tracks. The first source stays at 0.
            long offset = Math.max(audioPtsOffsetUs, videoPtsOffsetUs);
            this.videoPtsOffsetUs = (offset > 0 ? (offset + 1000000 / this.videoFormat.frameRate) : offset);
            this.audioPtsOffsetUs = this.videoPtsOffsetUs;

            VideoProcessor.VideoProcessFormat videoInfo = null;
            ImageVideoEncoder.VideoProcessFormat imageInfo = null;

            // capture bitmap
            Bitmap overlay = null;
            TimedOverlay sourceOverlay = source.overlay;
            // The overlay may need the last frame of the previous source, so it is captured before
            // that transcoder is released below. If such an overlay gets no frame, it is dropped
            // for this source.
            if (source.overlay != null && source.overlay.needsVideoFrame() && videoTranscoder != null) {
                overlay = videoTranscoder.getCurrentBitmap();
            }
            if (overlay != null) {
                source.overlay.value = overlay;
            } else if (sourceOverlay != null && sourceOverlay.needsVideoFrame()) {
                // not set the overlay simply
                sourceOverlay = null;
            }

            // The previous session is released only after its last frame was captured above.
            // Removing its listener first keeps its late callbacks away from the new source's
            // state.
            if (this.videoTranscoder != null) {
                this.videoTranscoder.setListener(null);
                this.videoTranscoder.release();
            }

            if (source.isVideo()) {
                // videoFormat and imageFormat are shared objects rewritten for each source, so
                // every field a source needs is set here again.
                videoInfo = this.videoFormat;
                videoInfo.startUs = source.startTime;
                videoInfo.endUs = source.endTime;
                videoInfo.rotation = source.rotation;
                videoInfo.crop = source.cropRect;
                videoInfo.muted = source.cropRelative;
                videoInfo.speeds = source.effects;
                videoInfo.overlay = sourceOverlay;
                if (source.scaleType != ScaleTypeUtil.ScaleType.UNKNOWN) {
                    videoInfo.scaleType = source.scaleType;
                } else {
                    videoInfo.scaleType = scaleType;
                }
                videoInfo = this.videoFormat;
            } else if (source.isImage()) {
                imageInfo = this.imageFormat;
                imageInfo.rangeStart = source.startTime;
                imageInfo.rangeEnd = source.endTime;
                imageInfo.rotation = source.rotation;
                imageInfo.crop = source.cropRect;
                imageInfo.mirrored = source.cropRelative;
                imageInfo.speeds = source.effects;
                imageInfo.source = source.source;
                imageInfo.watermark = sourceOverlay;
                if (source.scaleType != ScaleTypeUtil.ScaleType.UNKNOWN) {
                    imageInfo.scaleType = source.scaleType;
                } else {
                    imageInfo.scaleType = scaleType;
                }
                imageInfo = this.imageFormat;
            }

            // The audio format is set for every source, whether video or image.
            AudioProcessor.AudioProcessFormat audioInfo = this.audioFormat;
            audioInfo.rangeStart = source.startTime;
            audioInfo.rangeEnd = source.endTime;
            audioInfo.volume = source.volume;
            audioInfo.speeds = source.effects;

            // Images pass a null path; the image data travels in imageInfo.source.
            String path = source.isVideo() ? (String) source.source : null;
            this.videoTranscoder = new RecordingSession(path, videoInfo, audioInfo,
                    imageInfo, source.useAudioEffects ? audioEffectChain : null,
                    source.useVideoEffects ? videoEffectChain : null, this.audioTranscoder,
                    hasAudio);

            this.videoTranscoder.setListener(videoCallback);
            this.videoTranscoder.seekTo(this.audioPtsOffsetUs);
            // When start fails, the two flags keep their old values, but the check below reports
            // an error anyway.
            boolean startOk = this.videoTranscoder.start();
            if (startOk) {
                // A track the session has disabled counts as already finished, so the wait in run
                // does not block on it.
                videoFinished = !this.videoTranscoder.isVideoEnabled();
                audioFinished = !this.videoTranscoder.isAudioEnabled();
            }
            MediaLog.logInfo("dvsr",
                    "startOK:" + startOk + " " + videoFinished + " " + audioFinished);

            // Fails the whole task if the session did not start or has neither track enabled.
            if (!startOk || videoFinished && audioFinished) {
                handleError(new RuntimeException("An error data: " + source.source));
            }
        }

        /**
         * Needs 20 MiB on top of the size VideoCodecUtils estimates from the duration and bit
         * rate. Free space is checked on the output file's parent directory.
         */
        private boolean hasSpaceFor(long durationMs, int bitRate) {
            long reservedSize = 20L * 1024 * 1024;
            long outputSize = VideoCodecUtils.calcSampleCount(durationMs, bitRate);
            long sizeNeeded = reservedSize + outputSize;
            String destPath = new File(this.destPath).getParent();
            return DiskSpaceUtil.hasEnoughSpace(destPath, sizeNeeded);
        }

        /**
         * Returns the first failure instead of throwing. It also clamps each video's times and
         * builds the three shared formats that startSource then edits.
         */
        private Exception prepareSources(List<VideoSource> sources) {
            this.hasAudio = false;
            VideoSource maxVideo = sources.get(0);
            MP4Parser track = new MP4Parser();
            long maxImageDuration = -1;
            long maxDuration = -1;
            long totalDurationUs = 0L;
            int videoWidth = 0;
            int videoHeight = 0;
            // These defaults (8 Mbps, 25 fps, 16000 Hz mono) stay in use when the sources give no
            // value.
            int videoBitRate = 8000000;
            SeqParamSet spsData = null;

            int profile = -1;
            int level = -1;
            int imgW = 0;
            int imgH = 0;

            boolean onlyImages = true;

            int audioSampleRate = 16000;
            int audioChannelCount = 1;

            int videoFrameRate = 25;

            for (VideoSource source : sources) {
                if (source.isImage()) {
                    // An image counts with its absolute time span, and the longest one sets the
                    // image size.
                    long dt = Math.abs(source.endTime - source.startTime);
                    if (dt > maxImageDuration) {
                        maxImageDuration = dt;
                        imgW = source.width;
                        imgH = source.height;
                    }
                    totalDurationUs += dt;
                } else {
                    onlyImages = false;

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String path = (String) source.source;
                    try {
                        MediaFormat[] formats = VideoCodecUtils.extractTrackFormats(path);
                        MediaFormat audioFormat = formats[0];
                        MediaFormat videoFormat = formats[1];
                        if (videoFormat == null) {
                            return new UnsupportedFileException("The source doesn't has video track. " + path);
                        }

                        boolean hasAudioTrack = audioFormat != null;
                        if (hasAudioTrack && source.volume > 0) {
                            hasAudio = true;
                        }

                        retriever.setDataSource(path);
                        // Duration in milliseconds
                        String durationData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // A missing duration makes parseInt throw. The catch below turns that into
                        // an UnsupportedFileException for a corrupt file.
                        long duration = Integer.parseInt(durationData) * 1000L;

                        // A negative start becomes 0. An end past the file, or an end at or above
                        // 0 but below the start, becomes the file duration; for example start 2 s
                        // and end 1 s on a 10 s file gives end 10 s.
                        source.startTime = Math.max(source.startTime, 0);
                        if (source.endTime > duration) {
                            source.endTime = duration;
                        } else if (source.endTime >= 0 && source.endTime < source.startTime) {
                            source.endTime = duration;
                        }
                        // A negative endTime keeps the full file duration.
                        duration = (source.endTime >= 0 ? source.endTime : duration);

                        SpeedController controller = new SpeedController(source.effects);
                        duration = controller.getAdjustedDuration(source.startTime, duration);

                        totalDurationUs += duration;
                        int profile0 = -1;
                        int level0 = -1;

                        SeqParamSet spsData0 = VideoFormatHelper.parseSps(videoFormat);
                        if (spsData0 != null) {
                            profile0 = AvcCodecUtil.toProfileFlag(spsData0.profileIdc);
                            level0 = AvcCodecUtil.toLevelFlag(spsData0.levelIdc);
                        }
                        MediaLog.logInfo("dvsr", "profile:" + profile0 + " level:" + level0);

                        int videoWidth0 = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                        int videoHeight0 = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);

                        // Output parameters follow the longest video.
                        if (duration > maxDuration) {
                            // frame rate
                            int frameRate = MediaFormatUtils.getIntOrDefault(videoFormat,
                                    MediaFormat.KEY_FRAME_RATE, -1);

                            // get from MP4 root atom
                            int bitRate0 = -1;

                            MovieInfo mp4Info = null;
                            try {
                                track.parseFile(path);
                                mp4Info = track.getMovieInfo();
                            } catch (Exception e) {
                                // Fall back to the format and metadata values.
                            }
                            if (mp4Info != null) {
                                if (frameRate <= 0 && mp4Info.duration > 0) {
                                    // With no frame rate in the format, it is worked out from the
                                    // sample count and the movie duration: 300 samples and
                                    // 10,000,000 give 30.
                                    frameRate = (int) (mp4Info.videoTrack.sampleTimes.length * 1000000L / mp4Info.duration);
                                }

                                if (mp4Info.trackInfo.bitrate > 0) {
                                    bitRate0 = mp4Info.trackInfo.bitrate;
                                }
                            }

                            if (bitRate0 <= 0) {
                                String bitRateInfo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                                if (bitRateInfo != null) {
                                    bitRate0 = Integer.parseInt(bitRateInfo);
                                }
                            }
                            videoBitRate = bitRate0 > 0 ? bitRate0 : videoBitRate;
                            videoFrameRate = frameRate > 0 ? frameRate : videoFrameRate;

                            // 对于将被旋转的视频，交换宽度和高度
                            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                                int formatRotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                                if (formatRotation == 90 || formatRotation == 270) {
                                    int tmp = videoWidth0;
                                    videoWidth0 = videoHeight0;
                                    videoHeight0 = tmp;
                                }
                            }
                            if (source.rotation == 90 || source.rotation == 270) {
                                int tmp = videoWidth0;
                                videoWidth0 = videoHeight0;
                                videoHeight0 = tmp;
                            }

                            // When the longest video has no audio track, the audio values from an
                            // earlier video, or the defaults, stay.
                            if (hasAudioTrack) {
                                audioSampleRate = MediaFormatUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_SAMPLE_RATE, 0);
                                audioChannelCount = MediaFormatUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_CHANNEL_COUNT, 0);
                            }

                            maxVideo = source;
                            videoWidth = videoWidth0;
                            videoHeight = videoHeight0;
                            profile = profile0;
                            level = level0;
                            maxDuration = duration;
                            spsData = spsData0;
                        }
                    } catch (Exception e) {
                        UnsupportedFileException rethrow =
                                new UnsupportedFileException("The source is a corrupt video file. " + path, e);
                        return rethrow;
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            // Ignore failures while cleaning up.
                        }
                    }
                }
            }

            // Low bit rates get 1 Mbps more, so 2,500,000 becomes 3,500,000 while 3,000,000 stays.
            if (videoBitRate < 3000000) {
                videoBitRate += 1000000;
            }

            int width = videoWidth;
            int height = videoHeight;
            RectF crop = maxVideo.cropRect;
            if (crop != null) {
                width = (int) (crop.width() * (maxVideo.cropRelative ? videoWidth : 1));
                height = (int) (crop.height() * (maxVideo.cropRelative ? videoHeight : 1));
            }
            // With video effects, a portrait size is widened to 16:9 by height: 1080x1920 becomes
            // 1920*16/9 = 3413 wide by 1920 high.
            if (videoEffectChain != null) {
                width = width > height ? width : height * 16 / 9;
                scaleType = ScaleTypeUtil.ScaleType.FIT_CENTER;
            }
            if (outputWidth > 0 && outputHeight > 0) {
                width = outputWidth;
                height = outputHeight;
                scaleType = ScaleTypeUtil.ScaleType.FIT_CENTER;
            }
            // The size is scaled down to keep its aspect ratio: 3413x1920 with maxHeight 1280
            // gives 2275x1280.
            if (maxHeight > 0 && height > maxHeight) {
                width = (int) (width * 1f / height * maxHeight);
                height = maxHeight;
            }

            // With only image sources, use the longest image's size or 720x1280.
            if (onlyImages) {
                if (imgW > 0 && imgH > 0) {
                    width = imgW;
                    height = imgH;
                } else {
                    width = 720;
                    height = 1280;
                }
            }

            // Whatever selectVideoSize returns for AVC is the final output size.
            VideoSize size = VideoCodecUtils.selectVideoSize(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            width = size.getWidth();
            height = size.getHeight();
            MediaLog.logInfo("dvsr",
                    "Finally dest size is " + width + "x" + height);

            int targetProfile = profile;
            int targetLevel = level;
            // Profile and level are worked out again for the final size and frame rate. If no SPS
            // results, both become -1. When the longest video had no parsed SPS, profile is -1 and
            // spsData stays null.
            if (profile != -1) {
                spsData = VideoFormatHelper.extractSps(MediaFormat.MIMETYPE_VIDEO_AVC,
                        profile, level, width, height, videoFrameRate);
                if (spsData != null) {
                    targetProfile = AvcCodecUtil.toProfileFlag(spsData.profileIdc);
                    targetLevel = AvcCodecUtil.toLevelFlag(spsData.levelIdc);
                } else {
                    targetProfile = -1;
                    targetLevel = -1;
                }
            }

            MediaLog.logInfo("dvsr",
                    "Finally dest profile&level is " + targetProfile + "&" + targetLevel);

            // In milliseconds, and used as the divisor for progress.
            this.totalDurationMs = totalDurationUs / 1000;
            this.videoFormat = new VideoProcessor.VideoProcessFormat(width, height,
                    videoBitRate, videoFrameRate, targetProfile, targetLevel, -1, -1,
                    scaleType, spsData);
            this.imageFormat = new ImageVideoEncoder.VideoProcessFormat(width, height,
                    videoBitRate, videoFrameRate, targetProfile, targetLevel, -1, -1,
                    scaleType);
            this.audioFormat = new AudioProcessor.AudioProcessFormat(audioSampleRate, audioChannelCount, -1, -1, 1F);
            MediaLog.logInfo("dvsr",
                    "prepareSources v:" + videoFormat + "\na:" + audioFormat);

            ErrorReporter.logInfo("media_sdk", "merge_vid_time", this.totalDurationMs + "ms");
            // 128 kbps is added for audio only when a source video has audible audio. Music that
            // prepareAudio adds later is not counted.
            return hasSpaceFor(totalDurationMs, videoBitRate + (this.hasAudio ? 128000 : 0)) ?
                    null : new OutOfSpaceException("Your storage space is not enough");
        }

        /**
         * Runs at the end of run on every path, after the loop has stopped or failed.
         */
        private void releaseResources() {
            if (videoTranscoder != null) {
                videoTranscoder.setListener(null);
                videoTranscoder.release();
            }
            if (audioTranscoder != null) {
                audioTranscoder.release();
            }
            if (muxer != null) {
                muxer.abort();
            }
            if (audioEffectChain != null) {
                audioEffectChain.clear();
            }
            if (videoEffectChain != null) {
                videoEffectChain.clear();
            }
        }

        private MediaMuxerWrapper.MuxerListener muxerCallback = new MediaMuxerWrapper.MuxerListener() {

            private int lastProgress = 0;
            private long lastAudioUs = 0;
            private long lastVideoUs = 0;

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(String path, long spaceId, Exception e) {
                // Clearing running here ends the wait in run if the muxer finishes first.
                running = false;
                if (e != null) {
                    StitchTask.this.handleError(e);
                } else if (!hasError) {
                    // A cancelled run deletes its partial file and reports onFinished rather than
                    // onComplete.
                    if (cancelled) {
                        MediaFileUtils.deleteRecursively(new File(destPath));
                        VideoStitcher.this.notifyFinished(StitchTask.this);
                    } else {
                        VideoStitcher.this.notifyComplete(StitchTask.this, destPath, spaceId);
                    }
                } else {
                    MediaFileUtils.deleteRecursively(new File(destPath));
                }
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onProgress(long ptsUs, boolean video) {
                if (video) {
                    lastVideoUs = ptsUs;
                } else {
                    lastAudioUs = ptsUs;
                }
                // With audio, progress follows the average of the two tracks' last times. Video at
                // 10,000 and audio at 9,000 average to 9,500, which is 47 out of a total of
                // 20,000.
                ptsUs = hasAudio ? (lastVideoUs + lastAudioUs) / 2 : ptsUs;
                // The muxer reports milliseconds, like totalDurationMs, and the result is clamped
                // to 100 below. A totalDurationMs of 0 makes the division produce a non-finite
                // value.
                int progress = (int) (1.0f * ptsUs / StitchTask.this.totalDurationMs * 100);

                if (progress > 100) {
                    progress = 100;
                }

                // Only a change in the rounded percentage is posted, so equal values are not sent
                // twice.
                if (progress != this.lastProgress) {
                    VideoStitcher.this.notifyProgress(StitchTask.this, progress);
                    this.lastProgress = progress;
                }
            }

            @Override
            public void onRelease() {
                // A release with no error is treated like a cancel: the file is deleted and
                // onFinished is reported.
                if (!hasError) {
                    MediaFileUtils.deleteRecursively(new File(destPath));
                    VideoStitcher.this.notifyFinished(StitchTask.this);
                } else {
                    MediaFileUtils.deleteRecursively(new File(destPath));
                }
            }

            @Override
            public void onAllTracksFinished() {
                // Makes sure listeners see 100 even when rounding stopped short of it.
                if (this.lastProgress < 100) {
                    VideoStitcher.this.notifyProgress(StitchTask.this, 100);
                    this.lastProgress = 100;
                }
            }
        };

        /**
         * Each output timestamp moves on by the raw delta since the last frame of the same track.
         * At offset 5,030,000, raw times 2,000,000 and then 2,040,000 give 5,030,000 and then
         * 5,070,000. A frame earlier than the last one reuses the current offset, so output times
         * never go backwards.
         */
        private synchronized long adjustTimestamp(long ptsUs, boolean video) {
            if (video) {
                if (ptsUs >= lastVideoPtsUs) {
                    if (lastVideoPtsUs >= 0) {
                        videoPtsOffsetUs += ptsUs - lastVideoPtsUs;
                    }
                    lastVideoPtsUs = ptsUs;
                }
                return videoPtsOffsetUs;
            } else {
                if (ptsUs >= lastAudioPtsUs) {
                    if (lastAudioPtsUs >= 0) {
                        audioPtsOffsetUs += ptsUs - lastAudioPtsUs;
                    }
                    lastAudioPtsUs = ptsUs;
                }
                return audioPtsOffsetUs;
            }
        }

        /**
         * Sets cancelled before stopping, so that the muxer's onFinished deletes the file instead
         * of reporting completion.
         */
        public void cancel() {
            cancelled = true;
            stop();
        }

        @Override
        public void run() {
            notifyStarted(this);

            try {
                // The order matters: prepareSources builds the formats, the muxer must exist
                // before any session reports formats, and prepareAudio must come before the first
                // startSource so sessions receive the mixer.
                Exception error = prepareSources(sources);
                if (error == null) {
                    muxer = new MediaMuxerWrapper(muxerCallback);
                    muxer.setOutputPath(destPath);

                    prepareAudio();

                    for (VideoSource source : sources) {
                        if (!running) {
                            break;
                        }
                        MediaLog.logInfo("dvsr", "stitch --- 1");
                        startSource(source);
                        synchronized (this) {
                            // Polls every 10 ms as well as waking on notifyAll from stop, because
                            // onStopped sets the flags without notifying.
                            while (running && (!videoFinished || !audioFinished)) {
                                wait(10);
                            }
                        }
                        MediaLog.logInfo("dvsr",
                                "stitch --- 2 " + running + " " + videoFinished + " " + audioFinished);
                    }
                } else {
                    handleError(error);
                }

            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                handleError(e);
            }

            // When no session ever reported formats, the muxer never started. Without an error,
            // that run ends as finished with the output deleted.
            if (!hasError && muxer != null && !muxer.isStarted()) {
                MediaFileUtils.deleteRecursively(new File(destPath));
                notifyFinished(this);
            }

            releaseResources();
        }

        /**
         * Wakes the wait in run at once instead of at its next 10 ms poll.
         */
        public synchronized void stop() {
            running = false;
            notifyAll();
        }
    }
}
