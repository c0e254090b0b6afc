/*
 * Connects a video and an audio encoder source to one muxer that writes a temporary file, then
 * moves that file to the .mp4 output path when recording ends. Callers set the output path, add
 * sources, call prepare, then start, and later stop or abort; the sources report back through
 * sourceListener. The muxer starts once every source has requested a track, and frames that arrive
 * earlier wait until it starts or is aborted. Counters and per-track timestamps are guarded by
 * this object's monitor, and the outcome reaches the MuxerListener through onFinished or
 * onRelease.
 */
package app.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.media.util.ExceptionUtil.AVSyncException;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFileUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.RecordingPaths;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Helper class managing one MediaMuxer and its connected video and audio sources.
 * Main threads call prepare/start/setAudioEnabled/stop/abort over the muxer job lifecycle.
 * Render threads call feedFrame to send frames to the corresponding source.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaMuxerWrapper {

    private static final String TAG = "MediaMuxerWrapper";

    public interface MuxerListener {

        void onStart();

        void onReady();

        void onAllTracksFinished();

        void onProgress(long progress, boolean isAudio);

        void onFinished(String filePath, long duration, Exception e);

        void onRelease();
    }

    /**
     * These settings are handed unchanged to the muxer in prepare.
     */
    private boolean orientation = false;
    private boolean fastStart = true;

    private long offsetUs = 0;
    private boolean flagEnabled = false;

    private MuxerListener callback;

    /**
     * trackCount is the number of added sources. startedCount counts tracks added and drops as
     * sources stop, readyTrackCount counts tracks that have written at least one sample, and
     * finishedCount counts onStopped calls.
     */
    private int trackCount;
    private int startedCount;
    private int readyTrackCount = 0;
    private int finishedCount;

    /**
     * started becomes true when the muxer starts; abort sets muxerReady so frames waiting in
     * onFrame give up.
     */
    private boolean started;
    private boolean muxerReady;
    private boolean cancelled = false;

    /**
     * First presentation times in microseconds, −1 until the track's first sample; videoMs and
     * audioMs are milliseconds since that first sample.
     */
    private long firstVideoPts = -1;
    private long firstAudioPts = -1;
    private long videoMs = -1;
    private long audioMs = -1;

    private Exception error = null;

    /**
     * lock and released let stop run its body once per recording even under concurrent calls;
     * prepare and a deferred stop reset released.
     */
    private final Object lock = new Object();
    private boolean stopPending = false;
    private volatile boolean released;

    /**
     * Last written timestamp per track, which checkTimestamp uses to reject samples that go
     * backwards.
     */
    private long lastAudioPts = -1;
    private long lastVideoPts = -1;

    private String outputPath;
    private String tempPath;

    private boolean audioEnabled = true;
    private MuxerWrapper muxer;

    private AudioEncoder videoSource;
    private AudioEncoder audioSource;

    /**
     * Receives every source's callbacks; whether the muxer has started decides between the full
     * stop path and the early-finish path.
     */
    private final AudioEncoder.EncoderCallback sourceListener = new AudioEncoder.EncoderCallback() {
        @Override
        public void onError(AudioEncoder source, boolean isAudio, Exception e) {
            MediaLog.logInfo(TAG, "onError " + isAudio);
            // The error is recorded first, which also aborts both sources. Then the muxer is
            // finalised if it was running, or this source is dropped if it was not.
            setError(e);
            if (started) {
                onAllStopped();
            } else {
                finishSource(isAudio);
            }
        }

        @Override
        public void onStarted(AudioEncoder source, boolean isAudio) {
            MediaLog.logInfo(TAG, "onStop " + isAudio);
            // Takes the same two paths as onError without recording an error: after the muxer has
            // started it counts toward stopping, otherwise it drops this source.
            if (started) {
                onAllStopped();
            } else {
                finishSource(isAudio);
            }
        }

        @Override
        public void onEnded(AudioEncoder source, boolean isAudio) {
        }

        @Override
        public int onFormatRequested(AudioEncoder source, boolean isAudio, MediaFormat format) {
            // A rotation in the video format reaches the muxer only for the four right-angle
            // values; any other value leaves the muxer's rotation unchanged.
            if (!isAudio && format.containsKey("rotation-degrees")) {
                synchronized (MediaMuxerWrapper.this) {
                    if (muxer != null) {
                        int rotation = format.getInteger("rotation-degrees");
                        if (rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270) {
                            muxer.setRotationDegrees(rotation);
                        }
                    }
                }
            }

            // Each format request adds a track and counts one start; the muxer starts on the
            // request that makes that count equal the number of sources.
            int trackIndex = addTrack(format);
            startIfReady();
            return trackIndex;
        }

        @Override
        public void onFormatChanged(AudioEncoder source, boolean isAudio, MediaFormat format) {
        }

        @Override
        public void onFrame(AudioEncoder source, boolean isAudio, MediaBuffer frame) {
            // Frames that arrive before the muxer starts block here, rechecking every 100 ms,
            // until startIfReady's notifyAll wakes them or abort sets muxerReady. An interrupt
            // also ends the wait. If the muxer still has not started, the frame is released and
            // dropped.
            if (!started) {
                synchronized (MediaMuxerWrapper.this) {
                    // wait for muxer prepared
                    while (!muxerReady && !started) {
                        MediaLog.logInfo(TAG, "wait muxer ready isaudio:" + isAudio);
                        try {
                            MediaMuxerWrapper.this.wait(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    if (!started) {
                        frame.release();
                        return;
                    }
                }
            }

            writeFrame(frame);
        }

        @Override
        public void onStopped(AudioEncoder source, boolean isAudio) {
            // Counts a stopped source toward onAllTracksFinished.
            MediaMuxerWrapper.this.onTrackFinished();
        }

    };

    /**
     * Constructor
     */
    public MediaMuxerWrapper(MuxerListener callback) {
        new ArrayList<>();

        if (callback == null) {
            throw new NullPointerException("MediaMuxerListener is null");
        }

        startedCount = 0;
        trackCount = 0;
        started = false;
        this.callback = callback;
    }

    /**
     * Early-finish path, used when a source ends before the muxer has started. It clears that
     * source, and once no source remains it releases the muxer without stopping it and then
     * reports the error or cleans up. The empty temp path check only logs.
     */
    private synchronized void finishSource(boolean isAudio) {
        if (!isAudio) {
            videoSource = null;
        } else {
            audioSource = null;
        }

        if (videoSource != null || audioSource != null) {
            return;
        }

        MediaLog.logInfo(TAG, "softStop release!!!!!!");

        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                MediaLog.logErrorWithThrowable(TAG, "failed release muxer", e);
            } finally {
                muxer = null;
            }

            if (TextUtils.isEmpty(tempPath)) {
                ErrorReporter.logError("test softStop",
                        new RuntimeException("tmp path is null"));
            }

            started = false;
            if (error != null) {
                reportError();
            } else {
                cleanup();
            }
        }
    }

    /**
     * Needs trackCount > 0. With two sources the first call leaves startedCount at 1 and returns
     * false, and the second reaches 2 and starts the muxer. notifyAll runs even when the muxer is
     * null so waiting frames wake, and the stored audio setting is applied again.
     */
    private synchronized boolean startIfReady() {
        MediaLog.logInfo(TAG, "start:");
        startedCount++;
        if ((trackCount > 0) && (startedCount == trackCount)) {
            if (muxer != null) {
                muxer.start();
                started = true;
            }

            notifyAll();
            MediaLog.logInfo(TAG, "MediaMuxer started:");
            setAudioEnabled(audioEnabled);
        }

        return this.started;
    }

    /**
     * Each call lowers startedCount; only the call that brings it to zero stops and releases the
     * muxer. A stop failure is only logged, so release is still attempted.
     */
    private synchronized void onAllStopped() {
        MediaLog.logInfo(TAG, "stop:mStartedCount=" + startedCount);
        startedCount--;
        if ((trackCount > 0) && (startedCount <= 0)) {
            if (muxer != null) {
                try {
                    MediaLog.logInfo(TAG, "stop release!!!!!!");
                    muxer.stop();
                } catch (Exception e) {
                    MediaLog.logErrorWithThrowable(TAG, "failed stopping muxer", e);
                } finally {
                    try {
                        muxer.release();
                    } catch (Exception e) {
                        MediaLog.logErrorWithThrowable(TAG, "failed releasing muxer", e);
                    }
                    muxer = null;
                }
            }

            // A started recording is kept only when every track wrote a sample: any existing
            // output is deleted, the temp file is moved over it, and onFinished gets the longer of
            // the two durations. Otherwise the error is reported or the temp files are removed.
            if (started) {
                if (this.cancelled) {
                    MediaLog.logInfo(TAG, "MediaMuxer cancelled:");
                    cleanup();
                } else {
                    MediaLog.logInfo(TAG, "stop notify " + readyTrackCount + " " + trackCount +
                            " hasError:" + (error != null));
                    if (readyTrackCount == trackCount) {
                        MediaFileUtils.deleteRecursively(new File(outputPath));
                        if (MediaFileUtils.moveFile(tempPath, outputPath)) {
                            callback.onFinished(outputPath, Math.max(videoMs, audioMs), error);
                            deleteTempFiles();
                            if (trackCount > 1) {
                                // Timestamps are in microseconds, so 2000000 is 2 s; a wider gap
                                // between the first audio and video samples is only reported, and
                                // the file is kept.
                                if (Math.abs(firstVideoPts - firstAudioPts) > 2000000) {// 2s
                                    ErrorReporter.logException(
                                            new AVSyncException("a(" + firstAudioPts / 1000 + ") v(" +
                                                    firstVideoPts / 1000 + ") sync failed."));
                                }
                            }
                        } else {
                            setError(new IOException("save file failed. " + outputPath + " <tmp file(" + tempPath +
                                    ")" + (new File(tempPath).exists() ? "" : " not") + " exists>"));
                            reportError();
                        }
                    } else {
                        if (error != null) {
                            reportError();
                        } else {
                            cleanup();
                        }
                    }
                    MediaLog.logInfo(TAG, "MediaMuxer stopped:");
                }

                started = false;
            } else {
                cleanup();
            }
        }
    }

    /**
     * Writes only while started, with a muxer present and no error. A sample on an unknown track
     * index is not written. One that goes back in time makes checkTimestamp throw, and the catch
     * turns that into an error which aborts recording.
     */
    private synchronized void writeSample(final int trackIndex,
                                          final ByteBuffer byteBuf,
                                          final MediaCodec.BufferInfo bufferInfo) {
        try {
            if (started && muxer != null && error == null) {
                if (checkTimestamp(trackIndex, bufferInfo.presentationTimeUs)) {
                    muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
                }


                // A track's first sample fixes its base time and counts the track as ready.
                // Progress is reported in whole milliseconds since then and only when the value
                // changes: a base of 5,000,000 µs and a sample at 5,250,400 µs give 250 ms.
                if (videoSource != null && trackIndex == videoSource.getTrackIndex()) {
                    if (firstVideoPts == -1) {
                        firstVideoPts = bufferInfo.presentationTimeUs;
                        this.readyTrackCount++;
                        MediaLog.logInfo(TAG, "first video pts:" + (firstVideoPts / 1000));
                    }
                    lastVideoPts = bufferInfo.presentationTimeUs;
                    long ms = (bufferInfo.presentationTimeUs - firstVideoPts) / 1000;
                    if (ms != videoMs) {
                        videoMs = ms;
                        callback.onProgress(videoMs, false);
                    }
                } else if (audioSource != null && trackIndex == audioSource.getTrackIndex()) {
                    if (firstAudioPts == -1) {
                        firstAudioPts = bufferInfo.presentationTimeUs;
                        this.readyTrackCount++;
                        MediaLog.logInfo(TAG, "first audio pts:" + (firstAudioPts / 1000));
                    }
                    lastAudioPts = bufferInfo.presentationTimeUs;
                    long ms = (bufferInfo.presentationTimeUs - firstAudioPts) / 1000;
                    if (ms != audioMs) {
                        audioMs = ms;
                        callback.onProgress(audioMs, true);
                    }
                }

                // Completes a stop that stop() deferred because some track had no sample yet, as
                // soon as every track is ready.
                if (stopPending && (readyTrackCount == trackCount)) {
                    stop();
                }
            }
        } catch (Exception e) {
            MediaLog.logInfo(TAG, e.getMessage());
            String errorMessage = "mux error";

            if (videoSource != null && trackIndex == videoSource.getTrackIndex()) {
                errorMessage = "video mux error: " + started + " " + bufferInfo.presentationTimeUs + " " +
                        bufferInfo.flags + " " + lastVideoPts + " " + videoMs;
                MediaLog.logInfo(TAG, errorMessage);
            } else if (audioSource != null && trackIndex == audioSource.getTrackIndex()) {
                errorMessage = "audio mux error: " + started + " " + bufferInfo.presentationTimeUs + " " +
                        bufferInfo.flags + " " + lastAudioPts + " " + audioMs;
                MediaLog.logInfo(TAG, errorMessage);
            }

            setError(new Exception(errorMessage, e));
        }
    }

    /**
     * Tracks cannot be added after the muxer starts; without a muxer the index returned is 0.
     */
    private synchronized int addTrack(final MediaFormat format) throws IllegalStateException {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }

        final int trackIx = this.muxer != null ?
                this.muxer.addTrack(format) : 0;
        MediaLog.logInfo(TAG, "addTrack:trackNum=" + trackCount + ",trackIx=" + trackIx +
                ",format=" + format);
        return trackIx;
    }

    /**
     * Returns false for a track index that belongs to neither source; equal timestamps pass and
     * only decreasing ones throw.
     */
    private boolean checkTimestamp(int trackIndex, long timestampUs) throws IllegalArgumentException {
        if (videoSource != null && trackIndex == videoSource.getTrackIndex()) {
            if (timestampUs < lastVideoPts) {
                throw new IllegalArgumentException("timestampUs " + timestampUs +
                        " < lastTimestampUs " + lastVideoPts + " for Video track");
            }
        } else if (audioSource != null && trackIndex == audioSource.getTrackIndex()) {
            if (timestampUs < lastAudioPts) {
                throw new IllegalArgumentException("timestampUs " + timestampUs +
                        " < lastTimestampUs " + lastAudioPts + " for Audio track");
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Removes both the temp recording and the companion file whose name TempPaths.getMoovPath
     * gives.
     */
    private void deleteTempFiles() {
        if (!TextUtils.isEmpty(tempPath)) {
            MediaFileUtils.deleteRecursively(new File(tempPath));
            MediaFileUtils.deleteRecursively(new File(TempPaths.getMoovPath(tempPath)));
        }
    }

    /**
     * Drops the last four characters of the output file name, the .mp4 that setOutputPath
     * requires, and appends the source parameters and .rec. For example, clip.mp4 with 1280 × 720
     * video at rotation 90 and 44100 Hz two-channel audio becomes
     * clip_vi_1280_720_90_au_44100_2.rec in the directory from RecordingPaths.getRecordingDir.
     */
    private String buildTempPath(String originPath) {
        String suffix = "";
        if (videoSource != null) {
            suffix +=
                    "_vi_" + videoSource.getWidth() + "_"
                            + videoSource.getHeight() + "_"
                            + videoSource.getRotation();
        }

        if (audioSource != null) {
            suffix +=
                    "_au_" + audioSource.getSampleRate()
                            + "_" + audioSource.getChannelCount();
        }

        String dir = RecordingPaths.getRecordingDir(originPath);
        MediaFileUtils.ensureDirectory(dir);

        File tmpFile = new File(originPath);
        String name = tmpFile.getName();
        name = name.substring(0, name.length() - 4) + suffix + ".rec";
        return dir + File.separator + name;
    }

    /**
     * The frame is released after writing whether or not the sample was accepted, since
     * writeSample catches its own exceptions.
     */
    private void writeFrame(MediaBuffer frame) {
        writeSample(frame.trackIndex, frame.buffer, frame.bufferInfo);
        frame.release();
    }

    /**
     * Keeps only the first error. Recording it aborts both sources, so later failures caused by
     * that abort do not replace it.
     */
    private void setError(Exception e) {
        if (error == null) {
            error = e;
            abort();
        }
    }

    /**
     * Used whenever no output file is delivered: removes the temp files and signals onRelease.
     */
    private void cleanup() {
        deleteTempFiles();
        callback.onRelease();
    }

    /**
     * Fires once as many sources have stopped as startedCount currently holds, and only while that
     * count is positive.
     */
    private synchronized void onTrackFinished() {
        finishedCount++;

        if ((startedCount > 0) && (finishedCount == startedCount)) {
            callback.onAllTracksFinished();
        }
    }

    /**
     * Temp files are deleted only when some track never wrote a sample; the listener always gets a
     * null path and zero duration.
     */
    private void reportError() {
        if (error != null) {
            if (readyTrackCount != trackCount) {
                deleteTempFiles();
            } else if (videoSource != null) {
            }

            callback.onFinished(null, 0, error);
        }
    }

    /**
     * Needs prepare to have created the muxer. Both sources get the same start time,
     * System.nanoTime in microseconds, so their timestamps share one base.
     */
    public synchronized void start() {
        if (muxer == null) {
            throw new IllegalStateException("You must prepare first!");
        }

        long nowTp = System.nanoTime() / 1000;
        if (videoSource != null) {
            videoSource.startAt(nowTp);
        }

        if (audioSource != null) {
            audioSource.startAt(nowTp);
        }

        callback.onStart();
    }

    /**
     * request stop recording
     */
    public synchronized void abort() {
        // Setting muxerReady releases frames waiting in onFrame. The sources are asked to stop and
        // then forgotten, so stop and feedFrame no longer reach them and later frames are released
        // instead.
        this.muxerReady = true;
        if (videoSource != null) {
            videoSource.requestStop();
            videoSource = null;
        }

        if (audioSource != null) {
            audioSource.requestStop();
            audioSource = null;
        }
    }

    /**
     * add a video or audio source to this MediaMuxerWrapper
     */
    public void addSource(AudioEncoder source) throws
            IllegalStateException, IllegalArgumentException {
        // A source whose isDone() is false fills the video slot, and one whose isDone() is true
        // fills the audio slot. Each slot takes one source, and trackCount is recomputed from the
        // filled slots.
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null");
        }

        if (!source.isDone()) {
            if (videoSource != null) {
                throw new IllegalStateException("Video source already added.");
            } else {
                videoSource = source;
                videoSource.setListener(sourceListener);
            }
        } else if (source.isDone()) {
            if (audioSource != null) {
                throw new IllegalStateException("Audio source already added.");
            } else {
                audioSource = source;
                audioSource.setListener(sourceListener);
            }
        } else {
            throw new IllegalArgumentException("unsupported source");
        }

        trackCount = (videoSource != null ? 1 : 0) + (audioSource != null ? 1 : 0);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * request stop recording
     */
    public void stop() {
        // The lock-guarded released flag lets only one caller through. If some track has not yet
        // written a sample, the stop is deferred: stopPending is set and released cleared so
        // writeSample can call stop again once every track is ready. Otherwise both sources are
        // asked to stop and onReady fires.
        synchronized (lock) {
            if (released) {
                return;
            }

            released = true;
        }


        synchronized (this) {
            if (readyTrackCount != trackCount) {
                this.stopPending = true;
                // let the pending stop from writeSample get through later
                released = false;
                return;
            }
            this.stopPending = false;

            if (videoSource != null) {
                videoSource.requestStop();
            }
            if (audioSource != null) {
                audioSource.requestStop();
            }

            callback.onReady();
        }
    }

    /**
     * Prepares the sources and creates the muxer writing to a temporary file.
     */
    public boolean prepare() throws IOException {
        // Requires an output path. Resets per-recording state so the same wrapper can record
        // again. Returns false, creating no muxer, when there is no source or a source fails to
        // reset.
        if (TextUtils.isEmpty(outputPath)) {
            throw new IllegalStateException("You must set path first!");
        }

        if (muxer != null) {
            muxer.release();
            muxer = null;
        }

        readyTrackCount = 0;
        released = false;
        firstVideoPts = -1;
        firstAudioPts = -1;
        started = false;
        muxerReady = false;
        cancelled = false;
        error = null;

        boolean res = videoSource != null || audioSource != null;
        if (videoSource != null) {
            res = videoSource.reset();
        }
        if (res && audioSource != null) {
            res = audioSource.reset();
        }

        if (res) {
            tempPath = buildTempPath(outputPath);
            MediaLog.logInfo(TAG, "tmp path: " + tempPath);
            File file = new File(tempPath);
            MediaFileUtils.ensureDirectory(file.getParent());
            MediaFileUtils.deleteRecursively(file);
            // The muxer writes to the temp path, which was emptied just above; the three settings
            // fields are passed as they stand.
            muxer = new MuxerWrapper(
                    tempPath,
                    0,
                    fastStart);
            this.muxer.setSaveMoovCache(orientation);
            muxer.setMaxFileSize(offsetUs);
            muxer.setUse64BitOffset(flagEnabled);
        } else {
            MediaLog.logInfo(TAG, "prepare sources failed");
        }

        return res;
    }

    /**
     * Frame data here will be transferred to the matching source for encoding
     */
    public synchronized void feedFrame(boolean isAudio, MediaBuffer frame) {
        // A frame for a missing source is released here, since nothing else takes it.
        if (isAudio) {
            if (audioSource != null) {
                audioSource.processFrame(frame);
            } else {
                frame.release();
            }
        } else {
            if (videoSource != null) {
                videoSource.processFrame(frame);
            } else {
                frame.release();
            }
        }
    }

    public synchronized void setAudioEnabled(boolean on) {
        MediaLog.logInfo(TAG, "setAudioON " + on);
        // The value is stored so startIfReady can apply it again when the muxer starts.
        audioEnabled = on;

        if (audioSource != null) {
            if (on) {
                audioSource.onPause();
            } else {
                audioSource.onPrepare();
            }
        }
    }

    /**
     * Set output file path.
     */
    public void setOutputPath(String path) {
        // Only .mp4 paths are accepted; buildTempPath relies on this when it cuts four characters
        // from the name.
        if (TextUtils.isEmpty(path) || !path.endsWith(".mp4")) {
            throw new IllegalArgumentException("The path cannot be null " +
                    "and must end with .mp4");
        }

        this.outputPath = path;
    }

}
