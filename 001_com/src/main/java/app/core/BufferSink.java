/*
 * Drives a MediaCodec encoder with two worker threads that share state under lock2. processFrame
 * queues incoming MediaBuffers. The input thread copies each one into a codec input buffer and
 * bumps a pending-frame counter. That counter wakes the output thread, which drains encoded
 * buffers, keeps their timestamps increasing and hands them on through notifyFrame. Consumers
 * return drained buffers through onBufferReleased, which frees the codec slot and recycles the
 * wrapper. The expected order is reset (create the codec and report its format), startAt (spawn
 * threads), requestStop (end input and let output drain to end of stream) and onCleanup (wait for
 * threads and release the codec).
 */
package app.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.CallSuper;

import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BufferSink extends AudioEncoder implements BufferReleaseListener {
    /**
     * Guards the queues, counters and run-state flags below. It is also the monitor that both
     * worker threads, requestStop and onCleanup wait on and notify.
     */
    protected final Object lock2 = new Object();
    /**
     * Count of frames signalled but not yet drained. The output thread sleeps while it is zero and
     * no stop has been requested.
     */
    private volatile int pendingFrames;
    /**
     * Set by onPrepare and cleared by onPause while running, so each real transition calls
     * onSuspend or onResume once.
     */
    private volatile boolean suspended;
    /**mediacodec 看做互相独立没有任何联系的两个模块，MediaCodec流程是输入--处理--输出
     *  * 创建MediaCodec
     *  * 申请/分配buffer
     *  * 输入pcm/yuv数据
     *  * 获取编码后的aac/h264
     */
    protected MediaCodecWrapper codec;
    protected MediaFormat outputFormat;
    protected long startTimeUs;
    /**
     * Microseconds spent paused. It is added in requestStop when a stop arrives while paused,
     * measured from pauseStartTimeUs.
     */
    protected long pausedDurationUs = 0;
    protected volatile boolean paused;
    protected boolean inputEos;
    protected boolean outputEos;
    protected volatile boolean stopping;
    protected volatile boolean running = false;
    /**
     * First failure passed to setError. Once it is non-null, feedInput and drainOutput do nothing,
     * and the output thread ends with notifyError instead of notifyEnded.
     */
    protected Exception error = null;
    private long pauseStartTimeUs;
    /**
     * Frames queued by processFrame and taken in FIFO order by the input thread. Any left at
     * cleanup are released there.
     */
    private List<MediaBuffer> pendingInputs = new ArrayList<>();
    private long lastErrorTimeMs;
    /**
     * Initialised true, which makes drainOutput zero the size of codec-config buffers so they are
     * released instead of forwarded.
     */
    private boolean dropCodecConfig = true;
    /**
     * Lets onCleanup run only once per reset; reset clears it.
     */
    private volatile boolean released2 = false;
    /**
     * MediaBuffer wrappers handed back by onBufferReleased and reused by onFrameDrained, so a new
     * wrapper is only built when this list is empty.
     */
    private List<MediaBuffer> freeBuffers = new ArrayList<>();
    /**
     * Timestamp of the previous drained buffer, used to keep output timestamps from going
     * backwards.
     */
    private long lastPtsUs = 0;
    /**
     * Suppresses the large-gap report for the first drained buffer, whose predecessor is the
     * initial 0.
     */
    private boolean firstFrame = true;

    public BufferSink() {
        new Bundle();
    }

    private void decrementPendingFrames() {
        synchronized (lock2) {
            // Only decrements when isDone() is false. When isDone() is true, signalFrame pins the
            // count at 1 and it is never lowered, so after the first signal the output thread
            // keeps draining without waiting.
            if (!isDone() && pendingFrames > 0) {
                --pendingFrames;
            }

        }
    }

    private void reportPtsError(String message) {
        long now = System.currentTimeMillis();
        // Drops reports within 500 ms of the previous one, so a run of bad timestamps yields at
        // most two reports per second.
        if (now - lastErrorTimeMs < 500) {
            return;
        }
        lastErrorTimeMs = now;
        Bundle args = new Bundle();
        args.putString("exception", "LARGEPTSINTERVALERR");
        args.putString("message", message);
        ErrorReporter.saveState(args);
    }

    @Override
    public void onPrepare() throws IllegalStateException {
        log("suspendRecording");
        // Ignored unless recording is running, not stopping and not already suspended, so repeated
        // calls trigger onSuspend only once; onSuspend runs outside the lock.
        synchronized (lock2) {
            if (!running || stopping || suspended)
                return;
            suspended = true;
        }
        onSuspend();
    }

    @Override
    public void onPause() throws IllegalStateException {
        log("unSuspendRecording");
        synchronized (lock2) {
            // The mirror of onPrepare: only a running, non-stopping, suspended sink clears the
            // flag and calls onResume.
            if (!running || stopping || !suspended)
                return;
            suspended = false;
        }
        onResume();

    }

    /**
     * Expected to assign codec and return true on success. reset then queries codec for its input
     * format and input buffers.
     */
    protected abstract boolean initCodec();

    protected void onFormatChanged(MediaFormat format) {
    }

    protected void onStop() {
    }

    protected void onSuspend() {
    }

    protected void onResume() {
    }

    protected abstract void onStartRecording();

    protected void onPauseRecording() {
    }

    /**
     * Returning false skips the input thread. Then requestStop calls onEndOfStream itself, and the
     * stop and cleanup waits ignore inputRunning.
     */
    protected boolean hasInputThread() {
        return true;
    }

    /**
     * Returning true makes the input thread skip queueing its own end-of-stream buffer after it
     * stops.
     */
    protected boolean onEndOfStream() {
        return false;
    }

    /**
     * Frames rejected here are released at once by processFrame.
     */
    protected boolean acceptFrame(MediaBuffer frame) {
        return true;
    }

    /**
     * 信号帧同步 开始 停止 处理
     *
     */
    protected void signalFrame() {
        // Wakes the output thread only while running and not stopping; signals that arrive after a
        // stop request are dropped.
        synchronized (lock2) {
            if (running && !stopping) {
                //任何一个完成 设置pendingFrames = 1,否则需要设置。++pendingFrames;
                if (isDone()) {
                    pendingFrames = 1;
                } else {
                    ++pendingFrames;
                }
                lock2.notifyAll();
            }

        }
    }

    protected void log(String s) {
        String type = isDone() ? "[audio]" : "[video]";
        MediaLog.logInfo("mer", new StringBuffer().append(type).append(s).toString());
    }

    @CallSuper
    protected void onFrameDrained(int bufferIndex, ByteBuffer buf, MediaCodec.BufferInfo info) {

        // Backward timestamps are pushed forward. With lastPtsUs 1000, an incoming 900 becomes
        // 1100, or 1300 for an end-of-stream buffer.
        if (info.presentationTimeUs < lastPtsUs) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                info.presentationTimeUs = lastPtsUs + 300L;
            } else {
                info.presentationTimeUs = lastPtsUs + 100;
            }
        }

        // After the first buffer, a jump of more than one hour (3600 s in microseconds) from the
        // previous timestamp is reported, rate-limited by reportPtsError.
        if (!firstFrame && Math.abs(info.presentationTimeUs - lastPtsUs) > (3600 * 1000L * 1000L)) {
            reportPtsError("onFrameDrained, curPTS " + info.presentationTimeUs + ", lastPTS " + lastPtsUs + ", isAudio " + isDone() + ", name " + codec.getName());
        }
        lastPtsUs = info.presentationTimeUs;

        MediaBuffer frame;
        synchronized (lock2) {
            // A new wrapper gets its own copy of info because drainOutput reuses one BufferInfo
            // object for every dequeue; recycled wrappers copy it into their existing bufferInfo.
            if (freeBuffers.isEmpty()) {
                MediaCodec.BufferInfo newInfo = new MediaCodec.BufferInfo();
                newInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                frame = new MediaBuffer(this, bufferIndex, trackIndex, newInfo, buf, newInfo.presentationTimeUs);
            } else {
                frame = freeBuffers.remove(0);
                frame.buffer = buf;
                frame.bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                frame.trackIndex = trackIndex;
                frame.timestampUs = frame.bufferInfo.presentationTimeUs;
                frame.bufferIndex = bufferIndex;
            }
        }

        // When notifyFrame returns false, the codec output slot is released here without
        // rendering.
        if (!notifyFrame(frame)) {
            codec.releaseOutputBuffer(bufferIndex, /*render*/false);
        }

        if (firstFrame) {
            firstFrame = false;
        }
    }

    @Override
    public void onBufferReleased(MediaBuffer frame, boolean render) {
        synchronized (lock2) {
            try {
                // codec is null after onCleanup. Any IllegalStateException from the release is
                // printed, and the wrapper is still recycled.
                if (codec != null) {
                    codec.releaseOutputBuffer(frame.bufferIndex, render);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            freeBuffers.add(frame);
        }
    }

    protected void setError(Exception error) {
        // Stores the error before requesting stop, so the output thread reports it through
        // notifyError when it exits.
        this.error = error;
        requestStop();
    }

    @Override
    protected int notifyFormatRequested(MediaFormat format) {
        //分析当前数据的帧率，需不需要去设置帧率
        if (!isDone() && !format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, getOutputCount());
        }
        return super.notifyFormatRequested(format);
    }

    @Override
    protected void notifyStopped() {
        // Each worker thread calls this right after marking itself running. The superclass is
        // reached only when the output thread, and the input thread if used, are both marked
        // running.
        synchronized (lock2) {
            if (hasInputThread() && !inputRunning) {
                return;
            }
            if (!outputRunning) {
                return;
            }
        }
        super.notifyStopped();
    }

    @Override
    @CallSuper
    protected void onCleanup() {
        log("release enc:");

        synchronized (lock2) {
            // Later calls return at once until reset clears released2.
            if (released2) return;
            // Setting stopping and both end-of-stream flags makes the workers leave their loops
            // and skip further codec calls; notifyAll wakes any that are waiting.
            stopping = true;
            inputEos = true;
            outputEos = true;
            lock2.notifyAll();
            boolean hasInput = hasInputThread();

            // Waits for the worker threads to clear their running flags; an interrupt ends the
            // wait early.
            while ((hasInput && inputRunning) || outputRunning) {
                try {
                    log("wait InputRunnable and OutputRunnable stopped");
                    lock2.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Frames never fed to the codec are released here.
            for (int i = pendingInputs.size() - 1; i >= 0; --i) {
                pendingInputs.remove(i).release();
            }

            freeBuffers.clear();
            // If stop throws, the error is logged, and release plus the null assignment still
            // happen in finally.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    MediaLog.logErrorWithThrowable("mer", "failed stop MediaCodec", e);
                } finally {
                    log("release MediaCodec enc");
                    codec.release();
                    codec = null;
                }
            }
            released2 = true;
        }
    }

    //暂停录屏
    @Override
    public final void onFinish() {
        log("pauseRecording");
        synchronized (lock2) {
            //判断是否已经开启录制，且未停止录制，未暂停过
            if (!running || stopping || paused)
                return;

            // A pause only records its start time and notifies waiters. requestStop turns that
            // start time into pausedDurationUs if the sink is still paused when stopped.
            paused = true;
            this.pauseStartTimeUs = System.nanoTime() / 1000L; //纳秒转微秒
            lock2.notifyAll();
            onPauseRecording();
        }
    }

    @Override
    public final boolean reset() {
        // Any previous codec session is marked stopped before the flags are cleared and a new
        // codec is created.
        super.reset();
        if (codec != null) {
            markStopped();
        }

        boolean ok = false;
        released2 = false;
        inputEos = false;
        outputEos = false;
        // Stays -1 until the output thread sees its first output format change and gets an index
        // from notifyFormatRequested.
        trackIndex = -1;
        running = false;

        if (initCodec()) {
            MediaFormat format = null;
            try {
                format = codec.getInputFormat();
                // When the input format omits KEY_MAX_INPUT_SIZE, it is filled with the capacity
                // of the first input buffer, e.g. 65536 for a 64 KiB buffer, or 0 if that buffer
                // is null.
                if (!format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    ByteBuffer[] bufs = codec.getInputBuffers();
                    if (bufs != null && bufs.length > 0) {
                        ByteBuffer buf = bufs[0];
                        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, buf == null ? 0 : buf.capacity());
                    }
                }
                MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_MAX_INPUT_SIZE, -1);
            } catch (Exception e) {
            }
            // Exceptions above are ignored; the format is still reported, and it is null if
            // getInputFormat threw.
            notifyFormatChanged(format);
            onFormatChanged(format);
            ok = true;
        }

        return ok;
    }

    @Override
    public void processFrame(MediaBuffer frame) {
        // Frames are queued only while running and not stopping; otherwise they are released at
        // once.
        if (acceptFrame(frame)) {
            synchronized (lock2) {
                if (running && !stopping) {
                    pendingInputs.add(frame);
                    lock2.notifyAll();
                } else {
                    frame.release();
                }
            }
        } else {
            frame.release();
        }
    }

    /**
     * Each worker sets its flag at start and clears it at exit under lock2; requestStop and
     * onCleanup wait on these flags.
     */
    private volatile boolean outputRunning;
    private volatile boolean inputRunning;
    /**
     * Reused by every drainOutput call on the output thread.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    @Override
    public final void startAt(long startTimeUs) {
        log("startRecording");
        super.startAt(startTimeUs);
        synchronized (lock2) {
            // State is set under the lock before the threads start, so they see running true from
            // their first check.
            running = true;
            stopping = false;
            paused = false;
            suspended = false;
            pausedDurationUs = 0;
            this.startTimeUs = startTimeUs;
            lock2.notifyAll();
        }

        // The output thread always starts; the input thread starts only when hasInputThread() is
        // true.
        Thread outputThread = new Thread(new OutputRunnable(), new StringBuilder().append(isDone() ? "audio" : "video").append("encode out thread").toString());
        outputThread.start();
        if (hasInputThread()) {
            Thread inputThread = new Thread(new InputRunnable(), new StringBuilder().append(isDone() ? "audio" : "video").append("encode in thread").toString());
            inputThread.start();
        }
        onStartRecording();
    }

    //停止录屏
    @Override
    public final void requestStop() {
        log("stopRecording " + isDone() + " " + this.stopping + " " + this.running);

        synchronized (lock2) {
            // A stop before startAt only marks the sink stopped, and a second stop while already
            // stopping is ignored.
            if (!running) {
                markStopped();
                return;
            }
            if (stopping) return;

            if (paused) {
                // A stop while paused closes the current pause: paused at 5,000,000 µs and stopped
                // at 7,000,000 µs adds 2,000,000 to pausedDurationUs.
                pausedDurationUs += (System.nanoTime() / 1000L) - pauseStartTimeUs;
            }

            boolean hasInput = hasInputThread();
            // Blocks until the output thread, and the input thread if used, have marked themselves
            // running, so stopping is never set before they start.
            while ((hasInput && !inputRunning) || !outputRunning) {
                try {
                    lock2.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            stopping = true;
            lock2.notifyAll();//并发线程操作控制，lock2.notifyAll()通知所有已经休眠池在此锁中的所有线程
        }

        onStop();

        // Without an input thread, onEndOfStream is called here instead of from the input thread's
        // exit path.
        if (!hasInputThread()) {
            onEndOfStream();
        }

    }

    private class InputRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (lock2) {
                inputRunning = true;
                lock2.notifyAll();
            }

            notifyStopped();

            long lastTimestampUs = 0;
            // After waking, the queue is rechecked in a second locked block, so a wake-up caused
            // by stop or with no frame simply finds nothing to feed.
            while (!stopping) {
                synchronized (lock2) {
                    if (!stopping && pendingInputs.isEmpty()) {
                        try {
                            lock2.wait();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }

                MediaBuffer buf = null;
                synchronized (lock2) {
                    if (!pendingInputs.isEmpty()) {
                        buf = pendingInputs.remove(0);
                    }
                }

                if (buf != null) {
                    // The last fed timestamp seeds the end-of-stream timestamp below.
                    lastTimestampUs = buf.timestampUs;
                    feedInput(
                            buf.buffer,
                            buf.remaining(),
                            buf.timestampUs,
                            buf.bufferInfo != null ? buf.bufferInfo.flags : 0);
                    // The frame is released right after its bytes are copied into the codec, and
                    // then the output thread is signalled.
                    buf.release();
                    signalFrame();
                }
            }

            // Unless onEndOfStream handled it, an empty end-of-stream buffer is queued 10,000 µs
            // after the last fed frame, e.g. at 1,010,000 µs after a frame at 1,000,000 µs.
            if (!onEndOfStream()) {
                if (!inputEos) {
                    log("sending EOS to encoder");
                    feedInput(null, 0, lastTimestampUs + 10000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                }
            }

            synchronized (lock2) {
                inputRunning = false;
                lock2.notifyAll();
            }
        }

        private void feedInput(ByteBuffer buf, int size, long timestampUs, int flags) {
            // Skips all input once stopped, failed or past end of stream.
            if (!running || error != null || inputEos) {
                return;
            }
            try {
                int emptyCount = 0;
                int inputIndex;
                do {
                    synchronized (lock2) {
                        if (!running || error != null) {
                            return;
                        }
                    }

                    // An end-of-stream attempt gives up after 10 dequeues with no free buffer
                    // (about half a second) and sets inputEos without queueing anything.
                    // Data-bearing calls keep retrying while running with no error.
                    if (size <= 0) {
                        ++emptyCount;
                        if (emptyCount > 10) {
                            log("stop send BUFFER_FLAG_END_OF_STREAM. saw input eos");
                            inputEos = true;
                            return;
                        }
                    }
                    // The timeout is 50,000 µs; a negative index means no free input buffer yet,
                    // so the loop tries again.
                    inputIndex = codec.dequeueInputBuffer(50000);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuf = codec.getInputBuffer(inputIndex);
                        if (inputBuf == null) {
                            return;
                        }
                        ((Buffer) inputBuf).clear();

                        int bytesToRead = size;
                        if (buf != null) {
                            // Data larger than the input buffer is cut to fit: 8192 bytes into a
                            // buffer with 4096 remaining queues only the first 4096.
                            if (size > inputBuf.remaining()) {
                                bytesToRead = inputBuf.remaining();
                            }

                            // 从位置0开始，最多复制 bytesToRead 字节
                            ((Buffer) buf).position(0);
                            ((Buffer) buf).limit(bytesToRead);
                            inputBuf.put(buf);
                        }

                        // end of stream when size <= 0.
                        if (size <= 0 || (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            inputEos = true;
                            log("send BUFFER_FLAG_END_OF_STREAM");
                            size = size <= 0 ? 0 : size;// since size could be less than zero, we have to reset it.
                            codec.queueInputBuffer(inputIndex, 0, size, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, bytesToRead, timestampUs, 0);
                        }
                        return;
                    }
                } while (inputIndex < 0);
            } catch (IllegalStateException e) {
                if (e instanceof MediaCodec.CodecException) {
                    log("feedInputBuffer error isTransient:" + ((MediaCodec.CodecException) e).isTransient() +
                            " isRecoverable:" + ((MediaCodec.CodecException) e).isRecoverable());
                }
                e.printStackTrace();
                // A failure while sending end of stream only sets inputEos and logs, so the stop
                // path can still finish.
                if (size <= 0) {
                    log("send BUFFER_FLAG_END_OF_STREAM failed");
                    inputEos = true;
                    ErrorReporter.logError("send eos failed", e);
                } else if (!inputEos) {
                    // 不是发送结束符时出现异常，通知录制线程发生了异常应当结束掉。
                    setError(new Exception("feedInputBuffer error", e));
                }
            }
        }
    }

    private class OutputRunnable implements Runnable {
        /**
         * Ensures only the first output format change is forwarded, so trackIndex is assigned
         * once.
         */
        private boolean sentFormat = false;

        @Override
        public void run() {
            synchronized (lock2) {
                outputRunning = true;
                lock2.notifyAll();
            }

            notifyStopped();

            try {
                while (true) {
                    boolean stopped;
                    boolean got;
                    synchronized (lock2) {
                        // Sleeps until a frame is signalled or stop is requested. Both conditions
                        // are sampled under the lock and acted on outside it.
                        while (!stopping && pendingFrames <= 0) {
                            lock2.wait();
                        }
                        stopped = stopping;
                        got = pendingFrames > 0;
                    }
                    // On stop, the thread drains what is ready, then polls every 10 ms until the
                    // input side has sent or abandoned end of stream. It drains once more to
                    // collect the final output before exiting.
                    if (stopped) {
                        drainOutput();
                        synchronized (lock2) {
                            while (!inputEos) {
                                lock2.wait(10);
                            }
                        }
                        drainOutput();
                        break;
                    } else if (got) {
                        drainOutput();
                    }
                }
            } catch (InterruptedException e) {
            }
            log("Encoder thread exiting");
            synchronized (lock2) {
                outputRunning = false;
                lock2.notifyAll();
            }
            // The sink is marked stopped, and the stored error, if any, decides between
            // notifyError and notifyEnded.
            markStopped();
            if (error != null) {
                notifyError(error);
            } else {
                notifyEnded();
            }
        }

        private void drainOutput() {
            if (!running || error != null || outputEos) {
                return;
            }

            // once input has reached end of stream, wait longer for the remaining output
            int maxRetries = inputEos ? 10 : 5;
            // Each empty dequeue waits up to 50 ms. The drain returns after 6 consecutive empty
            // results, or 11 once input has ended (about 300 or 550 ms), and the counter resets
            // only after a forwarded frame.
            int retries = 0;

            try {
                while (running) {
                    if (error != null) {
                        log("has error ...");
                        return;
                    }

                    int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 50000);
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        ++retries;
                        if (retries > maxRetries) {
                            // Past input end of stream, a long silence is taken as the end of
                            // output: outputEos is set and the same calls as for a real
                            // end-of-stream buffer follow.
                            if (inputEos) {
                                log("stop wait eos. saw out eos.");
                                outputEos = true;
                                notifyStarted();
                                onFinish();
                            }
                            return;
                        }
                    } else {
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            log("INFO_OUTPUT_FORMAT_CHANGED");
                            MediaFormat newFormat = codec.getOutputFormat();
                            log("output format:" + newFormat);

                            if (!sentFormat) {
                                sentFormat = true;
                                trackIndex = notifyFormatRequested(newFormat);
                            }
                            log("INFO_OUTPUT_FORMAT_CHANGED out");
                        } else if (outputIndex < 0) {
                            MediaLog.logWarning("mer", "drain:unexpected result from encoder#dequeueOutputBuffer: " + outputIndex);
                        } else {
                            ByteBuffer outputBuf = codec.getOutputBuffer(outputIndex);
                            if (outputBuf == null) {
                                throw new RuntimeException("encoderOutputBuffer " + outputIndex + " was null");
                            }

                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                log("drain:BUFFER_FLAG_CODEC_CONFIG");
                                if (dropCodecConfig) {
                                    bufferInfo.size = 0;
                                }
                            }

                            // Zero-size buffers, including dropped config data, go straight back
                            // to the codec. Others are passed to onFrameDrained, which forwards or
                            // releases them.
                            if (bufferInfo.size != 0) {
                                onFrameDrained(outputIndex, outputBuf, bufferInfo);
                                retries = 0;
                            } else {
                                codec.releaseOutputBuffer(outputIndex, /* render */ false);
                            }

                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                log("saw out eos.");
                                outputEos = true;
                                notifyStarted();
                                onFinish();
                                return;
                            }

                            // Before input end of stream, one frame per call is drained and the
                            // pending count drops by one. After it, the loop keeps draining until
                            // end of stream or timeout.
                            if (bufferInfo.size != 0) {
                                decrementPendingFrames();

                                // until input eos, drain only until one frame has been output
                                if (!inputEos) {
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (e instanceof MediaCodec.CodecException) {
                    log("drainOutputBuffer error isTransient:" + ((MediaCodec.CodecException) e).isTransient() +
                            " isRecoverable:" + ((MediaCodec.CodecException) e).isRecoverable());
                }
                e.printStackTrace();
                // Errors after input end of stream are only printed, so the stop path can
                // complete.
                if (!inputEos) {
                    // 不是发送结束符时出现异常，通知录制线程发生了异常应当结束掉。
                    setError(new Exception("drainOutputBuffer error", e));
                }
            }
        }
    }
}
