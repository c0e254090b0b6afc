/*
 * Reads PCM from an AudioRecordWrapper on one background thread and passes each chunk to a
 * Listener as a MediaBuffer with a computed timestamp. prepare must succeed before start, because
 * it opens or adopts the recorder and fixes sampleRate and channelCount, which the timing math
 * uses. start submits an AudioRecordRunnable that loops until stop sets stopped. pause makes the
 * loop wait on this object's monitor, and each synchronized setter calls notifyAll to wake it.
 * Timestamps come from the number of bytes delivered rather than wall time, and checkPts reports
 * negative, sign-flipping or hour-long jumps through ErrorReporter.
 */
package com.fenlerex.screen.recorder.media.encode.audio;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.util.AudioRecordFinder;
import com.fenlerex.screen.recorder.media.util.AudioRecordWrapper;
import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import app.core.BufferUtils;
import app.core.ErrorReporter;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AudioRecordTask {
    private final Listener callback;
    private AudioRecordWrapper audioSource = null;

    private int sampleRate;
    private int channelCount;

    /**
     * This is the number of bytes per read. The runnable compares it on every pass and rebuilds
     * its buffers when setBufferSize changes it.
     */
    private int bufferSize;

    /**
     * It starts true so nothing reads before start. The flags are volatile because callers set
     * them while the recording thread reads them.
     */
    private volatile boolean stopped = true;
    private volatile boolean paused;
    private volatile boolean bypass;

    private ExecutorService executor;

    /**
     * This holds the two frames around the first timestamp sign change, and it is reported once
     * when the loop ends.
     */
    private StringBuilder ptsLog = new StringBuilder();
    private boolean ptsSignChanged;

    private long frameCount;
    private long lastPts;

    private boolean ptsErrorReported;
    private long lastIntervalReportTime;
    /**
     * This counts bytes, not samples, and computeNextPts turns the count into time.
     */
    private long samplesWritten = 0;
    private long startPts = -1;

    public interface Listener {
        void onBuffer(AudioRecordTask task, MediaBuffer buffer);
        void onError(AudioRecordTask task, Exception exception);
    }

    /**
     * Sample rate and channel count stay zero here until prepare copies them from the recorder.
     */
    AudioRecordTask(AudioRecordWrapper recorder, @NonNull Listener callback) {
        this.audioSource = recorder;
        this.bufferSize = 2048;
        this.callback = callback;
    }

    AudioRecordTask(int sampleRate, int channelCount, @NonNull Listener callback) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bufferSize = 2048;
        this.callback = callback;
    }

    /**
     * lastPts is seeded from the first frame, where frameCount is already 1, so the first
     * comparison sees no jump. Only the first sign flip is logged. A jump over 3600000000 µs,
     * which is one hour, is reported at most once per 500 ms.
     */
    private void checkPts(long curPts) {
        if (frameCount <= 1) {
            lastPts = curPts;
        }

        if (curPts < 0) {
            reportNegativePts(curPts);
        }
        if (!ptsSignChanged) {
            if ((lastPts < 0 && curPts > 0) || (lastPts > 0 && curPts < 0)) {
                ptsLog.append(frameCount - 1).append(" frame is ").append(lastPts)
                        .append(", ");
                ptsLog.append(frameCount).append(" frame is ").append(curPts);
                ptsSignChanged = true;
            }
        }
        if (Math.abs(curPts - lastPts) > 3600000000L) {
            reportLargePtsInterval("AudioRecordTask, " + "audio curPTS "
                    + curPts + ", lastPTS " + lastPts + ", num " + frameCount);
        }
        lastPts = curPts;

    }

    /**
     * A read that returns sooner than half the playing time of its bytes is taken as stale
     * buffered data and dropped. Example: 44100 Hz mono gives 88200 bytes per second, so 2048
     * bytes play for 23219 µs, and a read arriving within 11609 µs of the previous one is dropped.
     */
    private boolean shouldDropFrame(long startReadingTime, long lastReadingTime, int read, long bytesPerSecond) {
        long lastExpectReadingTime = read * 1000000L / bytesPerSecond / 2;
        long readingInterval = startReadingTime - lastReadingTime;
        if (readingInterval <= lastExpectReadingTime) {
            MediaLog.logInfo("arta", "drop " + lastExpectReadingTime + " " + readingInterval);
            return true;
        }
        MediaLog.logInfo("arta", "encode " + lastExpectReadingTime + " " + readingInterval);
        return false;
    }

    /**
     * The pts is computed before size is added, so each buffer carries the time of its first byte.
     * Example: at 88200 bytes per second, the third 2048-byte buffer gets startPts + 1000000 *
     * 4096 / 88200 = startPts + 46439 µs. Dropped reads never reach here and do not advance the
     * clock.
     */
    private long computeNextPts(int size, long bytesPerSecond) {
        long pts = startPts + 1000000L * samplesWritten / bytesPerSecond;
        samplesWritten += size;
        return pts;
    }

    /**
     * Only the first negative timestamp of this task is reported.
     */
    private void reportNegativePts(long curPts) {
        if (ptsErrorReported) {
            return;
        }

        ptsErrorReported = true;
        Bundle param = new Bundle();
        param.putString("exception", "PTSNEGATIVEERROR");
        param.putString("message", "audio negative pts " + curPts
                + ", num " + frameCount);
        ErrorReporter.saveState(param);
    }

    private void reportLargePtsInterval(String message) {
        long curTime = System.currentTimeMillis();

        if (curTime - lastIntervalReportTime < 500) {
            return;
        }
        lastIntervalReportTime = curTime;
        Bundle param = new Bundle();
        param.putString("exception", "LARGEPTSINTERVALERR");
        param.putString("message", message);
        ErrorReporter.saveState(param);
    }

    /**
     * This is called once after the loop, so at most one sign-change report is sent per run.
     */
    private void reportPtsSignChange() {
        if (!ptsSignChanged) {
            return;
        }

        Bundle param = new Bundle();
        param.putString("exception", "PTSSIGNTRANSFORM");
        param.putString("message", "audio " + ptsLog.toString());
        ErrorReporter.saveState(param);
    }

    @Keep
    private class AudioPTSNegativeException extends ExceptionUtil.PTSNegativeException{
        private AudioPTSNegativeException(String msg){
            super(msg);
        }
    }

    private class AudioRecordRunnable implements Runnable {
        int bufferSize, readSize;
        byte[] pcmBuffer;
        ByteBuffer directBuffer;
        final ConcurrentLinkedQueue<MediaBuffer> bufferPool = new ConcurrentLinkedQueue<>();
        /**
         * Released buffers are cleared and returned to the pool, which the loop polls before
         * allocating.
         */
        BufferReleaseListener bufferCallback = new BufferReleaseListener() {
            @Override
            public void onBufferReleased(MediaBuffer buffer, boolean dropped) {
                buffer.buffer.clear();
                bufferPool.add(buffer);
            }
        };

        private void prepareBuffers() {
            MediaLog.logInfo("zsn", "mBufferSize:" + AudioRecordTask.this.bufferSize);
            // readSize is what is requested from the recorder, and it equals bufferSize except in
            // the 8-bit case below.
            bufferSize = readSize = AudioRecordTask.this.bufferSize;
            pcmBuffer = new byte[bufferSize];
            directBuffer = null;

            // For format 3 (8-bit PCM) the data is read into a separate direct buffer and converted into
            // the output buffer. Only half of the buffer size is read, so the converted result can
            // take up to twice the bytes read.
            if (AudioRecordTask.this.audioSource.getAudioFormat() == 3) {
                readSize /= 2;
                directBuffer = ByteBuffer.allocateDirect(bufferSize);
            }
        }

        @Override
        public void run() {
            try {
                if (AudioRecordTask.this.audioSource != null) {
                    try {
                        prepareBuffers();

                        // This is the base timestamp in microseconds from the monotonic clock, and
                        // AudioEncoder later subtracts its own start time from it.
                        AudioRecordTask.this.startPts = System.nanoTime() / 1000;
                        if (AudioRecordTask.this.startPts < 0) {
                            ErrorReporter.logException(new AudioPTSNegativeException("audio start pts "
                            + AudioRecordTask.this.startPts + " error"));
                        }

                        // This assumes two bytes per sample, so 44100 Hz stereo gives 176400 bytes
                        // per second. The value drives both drop detection and timestamps.
                        long bytesPerSecond = AudioRecordTask.this.sampleRate * AudioRecordTask.this.channelCount * 2L;
                        long lastReadingTime = System.nanoTime() / 1000;
                        boolean expectReadAudioData = true;
                        int shortReadingTimes = 0;
                        while (!AudioRecordTask.this.stopped) {
                            if (!AudioRecordTask.this.stopped && AudioRecordTask.this.paused) {
                                //AudioRecord手动暂停
                                synchronized (AudioRecordTask.this) {
                                    // The flags are checked again under the lock, because stop and
                                    // pause change them while holding it, so a stop between the
                                    // first test and wait cannot leave the loop waiting. notifyAll
                                    // from stop, pause, enableBypass or disableBypass ends the
                                    // wait, and the loop then re-checks everything.
                                    if (!AudioRecordTask.this.stopped && AudioRecordTask.this.paused) {
                                        try {
                                            AudioRecordTask.this.wait();
                                        } catch (final InterruptedException e) {
                                            break;
                                        }
                                        // Time spent waiting must not count as a read interval, or
                                        // the first reads after the wait would be judged wrongly.
                                        lastReadingTime = System.nanoTime() / 1000;
                                        // restart short-read detection after resuming
                                        expectReadAudioData = true;
                                        shortReadingTimes = 0;
                                        continue;
                                    }
                                }
                            }

                            // setBufferSize can change the size from another thread, for example
                            // after the codec reports its maximum input size.
                            if (bufferSize != AudioRecordTask.this.bufferSize) {
                                prepareBuffers();
                            }

                            MediaBuffer buffer = bufferPool.poll();
                            // A pooled buffer smaller than the current size, left from before a
                            // size change, is abandoned and a new direct buffer is allocated.
                            if (buffer == null || buffer.buffer.capacity() < bufferSize) {
                                buffer = new MediaBuffer(bufferCallback,
                                        ByteBuffer.allocateDirect(bufferSize), 0L);
                            }
                            ByteBuffer byteBuffer = buffer.buffer;
                            // 8-bit input is read into directBuffer and converted into the pooled
                            // buffer further down.
                            if (directBuffer != null) {
                                byteBuffer = directBuffer;
                            }
                            byteBuffer.clear();
                            int read = AudioRecordTask.this.audioSource.read(byteBuffer, readSize);
                            //安全起见，读数据前后都检测  后续可注释前面的判断
                            if (AudioRecordTask.this.paused || AudioRecordTask.this.stopped) {
                                // Data read while paused or after stop is discarded, and the
                                // polled buffer is not sent.
                                continue;
                            }

                            // short-read check is only done until two frames have passed it
                            if (expectReadAudioData) {
                                // Each accepted read counts toward shortReadingTimes. After two,
                                // the check is off until a pause ends and re-enables it.
                                long startReadingTime = System.nanoTime() / 1000;
                                if (shouldDropFrame(startReadingTime, lastReadingTime, read, bytesPerSecond)) {
                                    lastReadingTime = startReadingTime;
                                    continue;
                                }
                                lastReadingTime = startReadingTime;
                                shortReadingTimes++;
                                expectReadAudioData = shortReadingTimes < 2;
                            }
                            // Zero or negative reads produce no buffer and do not advance the
                            // timestamp.
                            if (read > 0) {
                                ++frameCount;
                                final ByteBuffer buf = buffer.buffer;
                                // In bypass, the bytes put come from pcmBuffer, which
                                // prepareBuffers allocates and nothing in this class writes, so
                                // they are zeros. The 8-bit conversion is skipped.
                                if (bypass) {
                                    buf.put(pcmBuffer, 0, read);
                                } else if (directBuffer != null) {
                                    BufferUtils.convert(directBuffer, buf, 0, read);
                                    // After conversion, the length is whatever BufferUtils.convert
                                    // leaves remaining in buf, so the limit and the timestamp use
                                    // the converted size.
                                    read = buf.remaining();
                                }
                                // The position is reset and the limit set, so the listener sees
                                // bytes 0 to read.
                                buf.clear();
                                buf.limit(read);

                                long curPts = computeNextPts(read, bytesPerSecond);
                                buffer.timestampUs = curPts;

                                checkPts(curPts);
                                // The listener runs on this thread, so the next read waits until
                                // it returns.
                                AudioRecordTask.this.callback.onBuffer(AudioRecordTask.this, buffer);
                            }

                        }
                        reportPtsSignChange();
                    } finally {
                        // This runs on any exit from the loop, including exceptions, so the
                        // recorder is released by the thread that read from it.
                        bufferPool.clear();
                        AudioRecordTask.this.audioSource.release();
                    }
                } else {
                    // This branch is reached when prepare was never called or found no recorder.
                    // The failure goes to the listener.
                    MediaLog.logError("arta", "failed to initialize AudioRecord");
                    AudioRecordTask.this.callback.onError(AudioRecordTask.this,
                            new RuntimeException("failed to initialize AudioRecord"));
                }
            } catch (final Exception e) {
                // Exceptions are logged and forwarded to the listener wrapped in a
                // RuntimeException instead of ending the thread silently.
                MediaLog.logErrorWithThrowable("arta", "AudioThread#run", e);
                AudioRecordTask.this.callback.onError(AudioRecordTask.this,
                        new RuntimeException("AudioThread#run error", e));
            }
            MediaLog.logInfo("arta", "AudioThread:finished");
        }
    }

    public synchronized void start() {
        stopped = false;
        // Each start creates a new executor and a new runnable with fresh buffers and a new
        // startPts.
        executor = Executors.newSingleThreadExecutor();
        executor.submit(new AudioRecordRunnable());
    }

    /**
     * notifyAll wakes a paused loop so it can see stopped and exit. shutdown lets the running loop
     * finish without interrupting a blocking read.
     */
    public synchronized void stop() {
        stopped = true;
        notifyAll();
        executor.shutdown();
    }

    /**
     * Bypass does not stop reading. notifyAll only wakes a waiting loop, which then returns to its
     * pause check.
     */
    public synchronized void enableBypass() {
        bypass = true;
        notifyAll();
    }

    public synchronized void disableBypass() {
        bypass = false;
        notifyAll();
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public synchronized void pause() {
        paused = true;
        notifyAll();
    }

    /**
     * A recorder passed to the constructor is kept; otherwise AudioRecordFinder opens one for the
     * requested rate and channels. Either way, rate and channels are then taken from the recorder,
     * and AudioEncoder builds its codec format from them.
     */
    public boolean prepare() {
        if (audioSource == null) {
            audioSource = AudioRecordFinder.getAvailableAudioRecord(sampleRate,
                    channelCount, 2048, true);
        }
        if (audioSource != null) {
            sampleRate = audioSource.getSampleRate();
            channelCount = audioSource.getChannelCount();
        }
        return audioSource != null;
    }

    /**
     * Non-positive sizes, such as the -1 AudioEncoder passes when the codec gives no maximum input
     * size, fall back to 2048 bytes.
     */
    void setBufferSize(int bufferSize) {
        if (bufferSize <= 0) {
            bufferSize = 2048;
        }
        if (bufferSize != this.bufferSize) {
            this.bufferSize = bufferSize;
        }
    }
}
