/*
 * Decodes one track of a media file with MediaCodec on its own thread and hands decoded buffers,
 * formats and end-of-stream to a callback. A caller sets a data source (the subclass picks the
 * track), prepares the codec, then starts the thread. The thread's loop waits while paused,
 * applies any pending flush or seek, drains output and feeds input until stopped. Output buffers
 * reach the callback as pooled MediaBuffer objects and must come back through onBufferReleased
 * before a flush or release can finish. The shared flags and buffer count are guarded by lock,
 * whose notifyAll wakes the paused loop and waiting releases.
 */
package app.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.io.FileDescriptor;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Base class for decoders. Use MediaCodec to decode video or audio stream.
 * See onStarted and onStopped callback.
 */
@TargetApi(21)
public abstract class MediaDecoder implements Runnable, BufferReleaseListener {

    /**
     * Guards the control flags, the buffer pool and pendingOutputBuffers; wait/notifyAll on it
     * wake the paused loop and the buffer-return waits in release and handleFlush.
     */
    private final Object lock = new Object();
    private MediaExtractor extractor;
    private MediaCodecWrapper codec;
    private DecoderCallback listener;
    private SeekListener seekListener;
    private MediaFormat trackFormat;

    /**
     * When true, seeks keep the exact seekTimeUs and earlier frames are dropped on output; when
     * false, seekTimeUs moves to the sync sample the extractor landed on.
     */
    private boolean seekToSyncFrame = false;
    /**
     * Start of the current range; output frames earlier than this are dropped unless at EOS or
     * endReached.
     */
    private long seekTimeUs = 0;
    /**
     * A negative value means the range has no end; every end check tests seekEndTimeUs >= 0 first.
     */
    private long seekEndTimeUs = -1;

    /**
     * MediaBuffer wrappers returned by the consumer, reused by sendOutputBuffer instead of
     * allocating new ones.
     */
    private List<MediaBuffer> bufferPool = new ArrayList<>();
    /**
     * Buffers handed to the callback and not yet returned; flush and release wait for this to
     * reach zero.
     */
    private int pendingOutputBuffers = 0;
    /**
     * Set by an IllegalStateException from the codec; it stops feeding and draining and is
     * reported through onError when the thread exits.
     */
    private Exception lastError = null;
    /**
     * Holds the latest presentation time among the video samples queued once the last sample is
     * queued, or -1 when it has not been queued since start or the last flush.
     */
    private long inputEosTimeUs;
    /**
     * Highest, not last, presentation time queued since start or the last flush, so it stays
     * correct when timestamps are queued out of order.
     */
    private long maxQueuedTimeUs = -1;
    private boolean truncateToMillis = false;

    //control flags.
    private volatile boolean decodeLoopEnabled = true;
    private volatile boolean stopped; // handle exit
    private volatile boolean paused;  // handle pause
    private volatile boolean released; // already released, waiting for all buffers back.
    private volatile boolean flushPending = false;
    private volatile boolean runWorkActive = false; // true while run() is working; release() waits for it
    private boolean started; // handle start
    //running only flags
    private volatile boolean runStarted = true; // true until the first pass of the run loop is done
    /**
     * Set once a sample at or after seekTimeUs has been queued; used to detect a range end that
     * arrives before the target.
     */
    private boolean reachedSeekTarget = false;
    private boolean inputEos;
    private boolean outputEos;
    /**
     * True when video input ran out before reaching the seek target. Output then bypasses the
     * before-target drop so the last frames are still delivered, and samples past the range end
     * are not cut.
     */
    private boolean endReached = false;
    /**
     * Never reset in this class, so the output format is reported once per object.
     */
    private boolean formatChanged = false;
    // output buffer held back until the output format has been reported
    private int pendingOutputIndex = -1;
    private Handler callbackHandler = null;
    /**
     * Reused for every dequeue; it still describes a held-back buffer when pendingOutputIndex is
     * replayed, since no new dequeue happens in between.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    //software codecs
    private final HashSet<String> softwareDecoders = new HashSet<>();

    /**
     * Codec names listed here make isHardwareDecoder return false; any other name counts as
     * hardware.
     */
    public MediaDecoder() {
        softwareDecoders.add("OMX.SEC.h263.sw.dec");
        softwareDecoders.add("OMX.SEC.avc.sw.dec");
        softwareDecoders.add("OMX.SEC.mpeg4.sw.dec");
        softwareDecoders.add("OMX.SEC.vc1.sw.dec");
        softwareDecoders.add("OMX.SEC.wmv7.dec");
        softwareDecoders.add("OMX.SEC.wmv8.dec");
        softwareDecoders.add("OMX.SEC.mp43.dec");
        softwareDecoders.add("OMX.SEC.h263sr.dec");
        softwareDecoders.add("OMX.SEC.vp8.dec");
        softwareDecoders.add("OMX.google.h264.decoder");
        softwareDecoders.add("OMX.google.mpeg4.decoder");
        softwareDecoders.add("OMX.google.h263.decoder");
        softwareDecoders.add("OMX.google.vp8.decoder");
        softwareDecoders.add("OMX.google.vp9.decoder");
    }

    abstract protected boolean isAudio();

    /**
     * A null result makes setDataSourceFd and setDataSourcePath return false and prepare do
     * nothing.
     */
    protected abstract MediaFormat selectTrack(MediaExtractor extractor);

    /**
     * A null result makes prepare and reconfigure return false.
     */
    protected abstract MediaCodecWrapper createCodec(MediaFormat trackFormat);

    /**
     * In sync mode, video tries previous, next, closest, then previous sync again, stopping once
     * the sample time is not past seekTimeUs; audio takes the previous sync only. Otherwise the
     * closest sync sample is used, which may lie after the target.
     */
    private void seekExtractor() {
        if (seekToSyncFrame) {
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            if (!isAudio()) {
                if (extractor.getSampleTime() > seekTimeUs) {
                    extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
                }
                if (extractor.getSampleTime() > seekTimeUs) {
                    extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                if (extractor.getSampleTime() > seekTimeUs) {
                    extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
            }
        } else {
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
    }

    /**
     * Drain output buffer.
     *
     * @return true if has more data to decode, otherwise false.
     */
    private boolean drainOutput() {
        // paused covers both an explicit pause and the pause set here after output EOS, so
        // draining stops until resume() is called.
        if (codec == null || outputEos || stopped || lastError != null || paused) {
            return false;
        }
        try {
            int decoderStatus;
            if (pendingOutputIndex >= 0) {
                decoderStatus = pendingOutputIndex;
            } else {
                // The 10000 timeout is in microseconds (10 ms). A timeout code is negative and
                // matches no branch below, so the method returns false and the loop moves on to
                // feeding input.
                decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
            }
            // A buffer that arrives before any format change is held in pendingOutputIndex, and a
            // format change is reported first; the next call replays the held index.
            if (decoderStatus >= 0 && !formatChanged) {
                pendingOutputIndex = decoderStatus;
                decoderStatus = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
            }
            if (decoderStatus >= 0) {
                pendingOutputIndex = -1;
                ByteBuffer outputBuffer = codec.getOutputBuffer(decoderStatus);
                // for video, the buffer of the last queued sample also ends the stream (fake eos).
                boolean outputEos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        || (!isAudio() && inputEosTimeUs >= 0 && bufferInfo.presentationTimeUs == inputEosTimeUs);
                if (outputEos) {
                    bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    // An EOS buffer with no payload gets an empty window, so the consumer reads
                    // zero bytes from it.
                    if (bufferInfo.size <= 0) {
                        if (outputBuffer != null) {
                            ((Buffer) outputBuffer).position(0);
                            ((Buffer) outputBuffer).limit(0);
                        }
                        bufferInfo.size = 0;
                    }
                }
                sendOutputBuffer(decoderStatus, outputBuffer, bufferInfo, outputEos);
                if (outputEos) {
                    logDebug("saw output EOS. <" + bufferInfo.size + " " + bufferInfo.presentationTimeUs + ">");
                    // Pausing makes the run loop wait after EOS until resume() or stop(), instead
                    // of spinning on a finished codec.
                    pauseOutput();
                    this.outputEos = true;
                    notifyOutputEos();
                }
                return !outputEos;
            }
            if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                //avoid repeat notify decoder change
                if (!formatChanged) {
                    formatChanged = true;
                    handleFormatChanged();
                }
                return true;
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                return true;
            }
        } catch (IllegalStateException e) {
            // A codec state error ends the thread; run() then releases and reports it through
            // onError.
            e.printStackTrace();
            lastError = e;
            stop();
        }
        return false;
    }

    private boolean feedInput() {
        if (codec == null || inputEos || stopped || lastError != null || paused) {
            return false;
        }
        try {
            // Same 10 ms timeout; when no input buffer is free the method returns false.
            int inputStatus = codec.dequeueInputBuffer(10000);
            if (inputStatus >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputStatus);
                if (inputBuffer != null) {
                    // The next sample time is read after advance so the current sample can be
                    // recognised as the last one; getSampleTime returns a negative value at end of
                    // stream.
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    long presentationTimeUs = extractor.getSampleTime();
                    extractor.advance();

                    long nextSampleTime = extractor.getSampleTime();
                    boolean eos = nextSampleTime < 0
                            || (seekEndTimeUs >= 0 && nextSampleTime > seekEndTimeUs);
                    // Example: seekTimeUs at 10 s in a 9 s video. The last sample is queued with
                    // reachedSeekTarget still false, so endReached is set and sendOutputBuffer
                    // delivers the final frames rather than dropping them as before the target.
                    if (!reachedSeekTarget && eos && !isAudio()) {
                        endReached = true;
                    }
                    //cut by seekRange
                    if (seekEndTimeUs >= 0 && this.roundTime(presentationTimeUs) > seekEndTimeUs
                            && !endReached) {
                        // Example with seekEndTimeUs 5,000,000: a sample at 5,000,400 is cut here,
                        // but with truncateToMillis it rounds to 5,000,000 and is still queued. A
                        // cut sample becomes the EOS buffer below.
                        sampleSize = 0;
                    }
                    if (sampleSize > 0) {
                        if (presentationTimeUs >= seekTimeUs) {
                            reachedSeekTarget = true;
                        }
                        codec.queueInputBuffer(inputStatus, 0,
                                sampleSize,
                                presentationTimeUs,
                                0 /*flags*/);
                        if (presentationTimeUs > maxQueuedTimeUs) {
                            maxQueuedTimeUs = presentationTimeUs;
                        }
                        // drainOutput() treats the output buffer with the latest queued timestamp
                        // as EOS, without waiting for the codec's own EOS flag.
                        if (eos && !isAudio()) {
                            logDebug("saw input EOS ~1. <" + sampleSize + " " + presentationTimeUs + ">");
                            inputEosTimeUs = maxQueuedTimeUs;
                        }
                        return true;
                    }
                    // Reached when readSampleData gave no data (negative at end of stream) or the
                    // sample was cut. An empty buffer carries the codec EOS flag, and no more
                    // input is fed until a flush.
                    logDebug("saw input EOS ~2.");
                    codec.queueInputBuffer(inputStatus, 0, 0, 0L,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            lastError = e;
            stop();
        }
        return false;
    }

    private static String formatLogMessage(boolean isAudio, String message) {
        return new StringBuffer()
                .append("[").append(isAudio?"audio":"video").append("]")
                .append(message).toString();
    }

    protected void logDebug(String message) {
        MediaLog.logInfo("mdr", formatLogMessage(isAudio(), message));
    }

    private void logInfo(String message) {
        MediaLog.logWarning("mdr", formatLogMessage(isAudio(), message));
    }

    private void logError(String message, Exception e) {
        MediaLog.logErrorWithThrowable("mdr", formatLogMessage(isAudio(), message), e);
    }

    /**
     * Example: 1,234,567 µs becomes 1,234,000 when truncateToMillis is on; used only for the
     * range-end check.
     */
    private long roundTime(long timeUs) {
        if (truncateToMillis) {
            return (timeUs / 1000) * 1000;
        }
        return timeUs;
    }

    /**
     * Reports codec.getOutputFormat() to the callback; for audio with more than two channels it
     * also logs the channel count through ErrorReporter.
     */
    private void handleFormatChanged() {
        MediaFormat format = codec.getOutputFormat();
        logInfo("output format has changed to " + format);
        notifyOutputFormat(format);

        // log audio channel count more than 2
        if (isAudio()) {
            int mChannelCount = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
            if (mChannelCount > 2) {
                // log media sdk audio channel count
                ErrorReporter.logInfo("media_sdk", "audio_mult_ch", "" + mChannelCount);
            }

        }
    }

    /**
     * Runs on the decoding thread. The pending request is consumed under lock, the seek listener
     * is told, the extractor is moved if it is not already at seekTimeUs, and the codec is flushed
     * when needed. The EOS and seek-target state is reset for any consumed request.
     */
    private void handleFlush() {
        boolean doFlush = false;
        boolean didFlush = false;
        synchronized (lock) {
            if (!stopped && flushPending) {
                // reset flag
                flushPending = false;
                doFlush = true;
            }
        }

        if (doFlush) {
            if (seekListener != null) {
                seekListener.onSeek(this, isAudio());
            }
            if (extractor != null && seekTimeUs != extractor.getSampleTime()) {
                seekExtractor();
                // Example: seeking to 3,200,000 without sync lands on a sync sample at 3,000,000,
                // so seekTimeUs becomes 3,000,000 and no decoded frame is dropped; if it lands on
                // 4,000,000 with an end of 3,500,000, the end is raised to 4,000,000.
                if (!seekToSyncFrame) {
                    seekTimeUs = extractor.getSampleTime();
                    if (seekEndTimeUs >= 0 && seekTimeUs > seekEndTimeUs) {
                        seekEndTimeUs = seekTimeUs;
                    }
                }
                didFlush = true;
            }
            // The codec is not flushed on the run's first pass, nor when the extractor did not
            // move and no EOS was seen.
            if (codec != null && !runStarted && (inputEos || outputEos || didFlush)) {
                synchronized (lock) {
                    if (pendingOutputBuffers > 0) {
                        logDebug("wait for all buffers back. count: " + pendingOutputBuffers);
                    }
                    try {
                        // Flushing invalidates output buffer indexes, so this polls every 10 ms
                        // until the consumer has returned every buffer; lock.wait releases the
                        // monitor so onBufferReleased can get in.
                        while (!stopped && pendingOutputBuffers > 0) {
                            lock.wait(10);
                        }
                    } catch (InterruptedException ignore) {

                    }
                }

                logDebug("flush MediaCodec");
                try {
                    if (codec != null) {
                        codec.flush();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            //allow decode again.
            reachedSeekTarget = false;
            endReached = false;
            inputEos = false;
            outputEos = false;
            inputEosTimeUs = -1;
            maxQueuedTimeUs = -1;
        }
    }

    /**
     * Takes a pooled wrapper or makes one with its own BufferInfo copy, since bufferInfo is reused
     * by the next dequeue. Frames before seekTimeUs are released unrendered unless at EOS or
     * endReached; the rest are counted and passed on. Without a callback, each buffer is released
     * and rendered at once.
     */
    private void sendOutputBuffer(int bufferIndex, ByteBuffer buf, MediaCodec.BufferInfo bufInfo, boolean outputEOS) {
        if (listener != null) {
            final MediaBuffer buffer;
            synchronized (lock) {
                if (bufferPool.isEmpty()) {
                    buffer = new MediaBuffer(this, bufferIndex, buf, bufInfo.presentationTimeUs);
                    buffer.bufferInfo = new MediaCodec.BufferInfo();
                    buffer.bufferInfo.set(bufInfo.offset, bufInfo.size, bufInfo.presentationTimeUs, bufInfo.flags);
                } else {
                    buffer = bufferPool.remove(0);
                    buffer.buffer = buf;
                    buffer.timestampUs = bufInfo.presentationTimeUs;
                    buffer.bufferIndex = bufferIndex;
                    buffer.bufferInfo.set(bufInfo.offset, bufInfo.size, bufInfo.presentationTimeUs, bufInfo.flags);
                }
            }
            if (bufInfo.presentationTimeUs < seekTimeUs && !outputEOS && !endReached) {
                codec.releaseOutputBuffer(bufferIndex, false);
            } else {
                synchronized (lock) {
                    ++pendingOutputBuffers;
                }

                notifyOutputBuffer(buffer);
            }
        } else {
            codec.releaseOutputBuffer(bufferIndex, true);
        }
    }

    /**
     * This and the other notify methods post to callbackHandler when one is set, else call the
     * callback on the current thread; the callback reference is read once, so a concurrent
     * setCallback cannot change it midway.
     */
    private void notifyOutputBuffer(final MediaBuffer buffer) {
        final DecoderCallback callback = listener;
        if (callback != null) {
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onOutputBuffer(MediaDecoder.this, isAudio(), buffer);
                    }
                });
            } else {
                callback.onOutputBuffer(this, isAudio(), buffer);
            }
        }
    }

    /**
     * Notify error
     */
    private void notifyError(final Exception e) {
        final DecoderCallback callback = listener;
        if (callback != null) {
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(MediaDecoder.this, isAudio(), e);
                    }
                });
            } else {
                callback.onError(this, isAudio(), e);
            }
        }
    }

    /**
     * Pass input format
     */
    private void onInputFormatReceived(final MediaFormat format) {
        logDebug("onInputFormatReceived " + format);
        notifyInputFormat(format);
    }

    private void notifyInputFormat(final MediaFormat format) {
        final DecoderCallback callback = listener;
        if (callback != null) {
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onInputFormatChanged(MediaDecoder.this, isAudio(), format);
                    }
                });
            } else {
                callback.onInputFormatChanged(this, isAudio(), format);
            }
        }
    }

    private void notifyOutputFormat(final MediaFormat format) {
        final DecoderCallback callback = listener;
        if (callback != null) {
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onOutputFormatChanged(MediaDecoder.this, isAudio(), format);
                    }
                });
            } else {
                callback.onOutputFormatChanged(this, isAudio(), format);
            }
        }
    }

    private void notifyOutputEos() {
        final DecoderCallback callback = listener;
        if (callback != null) {
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onOutputEos(MediaDecoder.this, isAudio());
                    }
                });
            } else {
                callback.onOutputEos(this, isAudio());
            }
        }
    }

    private void notifyStarted() {
        final DecoderCallback callback = listener;
        if (callback != null) {
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStarted(MediaDecoder.this, isAudio());
                    }
                });
            } else {
                callback.onStarted(this, isAudio());
            }
        }
    }

    private void notifyStopped() {
        final DecoderCallback callback = listener;
        if (callback != null) {
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStopped(MediaDecoder.this, isAudio());
                    }
                });
            } else {
                callback.onStopped(this, isAudio());
            }
        }
    }

    /**
     * Pause outputting.
     */
    public void pauseOutput() {
        // Has no effect before start, after stop or when already paused; notifyAll wakes threads
        // waiting on lock.
        synchronized (lock) {
            if (!started || stopped || paused) {
                return;
            }
            paused = true;
            lock.notifyAll();
            return;
        }
    }

    /**
     * Prepare codec.
     *
     * @return true if prepare done.
     */
    public boolean prepare() {
        // An existing codec is torn down through release(), which waits for outstanding output
        // buffers.
        if (this.codec != null) {
            release();
        }
        started = false;
        boolean suc = false;
        // Returns false when no track was selected, or when the extractor has been released (a
        // second prepare, or one after a run has ended), as there is then nothing to feed. The
        // input format is reported before the codec is created.
        if (trackFormat != null && extractor != null) {
            onInputFormatReceived(trackFormat);
            this.codec = createCodec(trackFormat);
            suc = (this.codec != null);
        }
        return suc;
    }

    /**
     * Release decoder.
     */
    public void release() {
        // Polls every 10 ms until run() has left its loop and every output buffer is back, then
        // stops and releases the codec and the extractor; the codec is released in finally even if
        // stop() throws. run() calls this on exit, so a later call finds nothing left to free.
        synchronized (lock) {
            if (!stopped) {
                stopped = true;
                lock.notifyAll();
            }
            released = true;
            if (pendingOutputBuffers > 0) {
                logDebug("wait for all buffers back. count: " + pendingOutputBuffers);
            }
            if (runWorkActive) {
                logDebug("wait for breaking run work");
            }
            try {
                while (runWorkActive || pendingOutputBuffers > 0) {
                    lock.wait(10);
                }
            } catch (InterruptedException ignore) {

            }
            // release codec
            if (this.codec != null) {
                try {
                    this.codec.stop();
                } catch (Exception e) {
                    logError("failed stop MediaCodec", e);
                } finally {
                    logDebug("release MediaCodec dec");
                    codec.release();
                    codec = null;
                }
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            bufferPool.clear();
        }
    }

    /**
     * Reconfigure codec with current trackFormat.
     */
    public boolean reconfigure() {
        // Releases the codec without stopping it and builds a new one from trackFormat; no output
        // buffer wait is done here.
        if (codec != null) {
            codec.release();
        }
        codec = createCodec(trackFormat);
        return codec != null;
    }

    /**
     * Resume output.
     */
    public void resume() {
        // Has no effect unless started, not stopped and paused.
        synchronized (lock) {
            if (!started || stopped || !paused) {
                return;
            }
            if (paused) {
                paused = false;
            }
            lock.notifyAll();
        }
    }

    public void setCallback(DecoderCallback callback) {
        this.setCallbackHandler(callback, null);
    }

    /**
     * A handler without a looper is treated as none, so callbacks then run directly on the thread
     * that triggers them.
     */
    public void setCallbackHandler(DecoderCallback callback, Handler handler) {
        this.listener = callback;
        if (handler == null || handler.getLooper() == null) {
            handler = null;
        }
        callbackHandler = handler;
    }

    /**
     * Exceptions are printed, not thrown; the result is whether trackFormat is set.
     */
    public boolean setDataSourceFd(FileDescriptor fd) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(fd);
            trackFormat = selectTrack(extractor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackFormat != null;
    }

    public boolean setDataSourcePath(String path) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            trackFormat = selectTrack(extractor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackFormat != null;
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setDecodeLoop(boolean enable) {
        this.decodeLoopEnabled = enable;
    }

    public void seek(long beginTimeUs, long endTimeUs) {
        seekRange(beginTimeUs, endTimeUs, true, true);
    }

    public void seekWithSync(long beginTimeUs, long endTimeUs, boolean isSyncFrame) {
        seekRange(beginTimeUs, endTimeUs, isSyncFrame, true);
    }

    /**
     * Negative begin times are clamped to 0; a negative end means no end. With immediately false,
     * a flush is requested only if an EOS was seen; otherwise the new range applies to samples
     * still to be fed. Example: seekRange(-500, -1, true, false) before any EOS sets 0 with no end
     * and leaves the extractor where it is.
     */
    public void seekRange(long beginTimeUs, long endTimeUs, boolean isSyncFrame, boolean immediately) {
        seekTimeUs = Math.max(beginTimeUs, 0);
        seekEndTimeUs = endTimeUs;
        seekToSyncFrame = isSyncFrame;
        if (immediately || outputEos || inputEos) {
            flush();
        }
    }

    /**
     * Set whether round presentation time to milli second.
     */
    public void setTruncateToMillis(boolean mode) {
        this.truncateToMillis = mode;
    }

    /**
     * Start decoding.
     */
    public void start() {
        // Resets the stop, pause and EOS state before the thread exists, so run() begins clean; a
        // flush requested before start is kept.
        synchronized (lock) {
            started = true;
            inputEos = false;
            outputEos = false;
            stopped = false;
            paused = false;
            released = false;
            inputEosTimeUs = -1;
            maxQueuedTimeUs = -1;
        }
        Thread t = new Thread(this, "mDecoder");
        t.start();
    }

    /**
     * Throws if prepare has not created a codec; otherwise true for any codec name not in
     * softwareDecoders.
     */
    public boolean isHardwareDecoder() {
        if (codec == null) {
            throw new IllegalStateException("should prepare first");
        }
        return !(softwareDecoders.contains(codec.getCodecInfo().getName()));
    }

    /**
     * Buffer has been released.
     */
    @Override
    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        // Called by the consumer for each MediaBuffer it was given. The codec renders only when
        // asked and the buffer has data, so the empty EOS buffer is never rendered. After the
        // codec is released the count still drops, which lets release and flush waits end.
        synchronized (lock) {
            --pendingOutputBuffers;
            if (codec != null) {
                try {
                    codec.releaseOutputBuffer(buffer.bufferIndex, render && buffer.bufferInfo.size > 0);
                    bufferPool.add(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (released && pendingOutputBuffers <= 0) {
                logDebug("all buffers back");
            }
        }
    }

    /**
     * Request a flush; it is done by the decoding thread.
     */
    public void flush() {
        // Only records the request; handleFlush on the decoding thread does the work on its next
        // pass. Ignored once stopped.
        synchronized (lock) {
            logDebug("flush media decoder");
            if (stopped) {
                return;
            }
            flushPending = true;
        }
    }

    /**
     * Get the track format.
     */
    public MediaFormat getTrackFormat() {
        return trackFormat;
    }

    /**
     * True while the current range ended on video input before reaching seekTimeUs; cleared by the
     * next flush.
     */
    public boolean isEndReached() {
        return endReached;
    }

    public boolean isPaused() {
        synchronized (lock) {
            return started && paused;
        }
    }

    public boolean isStarted() {
        synchronized (lock) {
            return started;
        }
    }

    @Override
    public void run() {
        notifyStarted();
        // runStarted marks the first pass, so handleFlush does not flush a codec that has not yet
        // been used; runWorkActive makes release() wait for this loop.
        runStarted = true;
        runWorkActive = true;
        while (!stopped) {
            synchronized (lock) {
                // Waits without timeout; pauseOutput, resume, stop and release call notifyAll. An
                // interrupt ends the wait and the pass continues.
                while (!stopped && paused) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Flush first so a seek applies before more output is taken. With decodeLoopEnabled
            // false, drain and feed each run once per pass instead of until they return false.
            handleFlush();
            while (drainOutput() && decodeLoopEnabled) ;
            while (this.feedInput() && decodeLoopEnabled) ;
            runStarted = false;
        }
        // Cleared before release(), which would otherwise wait for it forever on this same thread.
        runWorkActive = false;
        release();
        if (lastError != null) {
            notifyError(lastError);
        } else {
            notifyStopped();
        }
    }

    /**
     * Stop decoding.
     */
    public void stop() {
        // If start() never ran, there is no thread to clean up, so the decoder is released here;
        // otherwise setting stopped ends the run loop, which releases on exit. Codec errors on the
        // decoding thread also call this.
        synchronized (lock) {
            logDebug("stop " + stopped);
            if (!started) {
                release();
            }
            if (stopped) {
                return;
            }
            stopped = true;
            lock.notifyAll();
        }
    }

    /**
     * All calls are posted to the handler when one is set. Without one, onInputFormatChanged runs
     * on the thread calling prepare() and the rest on the decoding thread.
     */
    public interface DecoderCallback {
        /**
         * Decode started.
         */
        void onStarted(MediaDecoder decoder, boolean audio);

        /**
         * Notify input format change event.
         */
        void onInputFormatChanged(MediaDecoder decoder, boolean audio, MediaFormat format);

        /**
         * Notify format change event.
         */
        void onOutputFormatChanged(MediaDecoder decoder, boolean audio, MediaFormat format);

        /**
         * Notify error event.
         */
        void onError(MediaDecoder decoder, boolean audio, Exception e);

        /**
         * Notify output EOS event.
         */
        void onOutputEos(MediaDecoder decoder, boolean audio);

        /**
         * Decode stopped.
         */
        void onStopped(MediaDecoder decoder, boolean audio);

        /**
         * Notify output buffer event.
         */
        void onOutputBuffer(MediaDecoder decoder, boolean audio, MediaBuffer byteBuffer);
    }

    /**
     * Called directly on the decoding thread, not through the handler, when a flush request is
     * consumed and before the extractor moves.
     */
    public interface SeekListener {
        void onSeek(MediaDecoder decoder, boolean audio);
    }
}
