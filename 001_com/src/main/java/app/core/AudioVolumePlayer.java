/*
 * Plays a local audio file through an AudioTrack with adjustable volume, speed and a start/end
 * range. A MediaDecoder (an ExtractorMediaPlayer) decodes the file and pushes output buffers into
 * the AudioWriter queue through playerListener; a dedicated writer thread drains that queue,
 * converting for speed, scaling volume and writing PCM to the track. The public methods drive a
 * small state machine: setDataSource, then prepare (IDLE to READY), start (to PLAYING), and the
 * writer marks COMPLETE at end of stream. The queue, track and buffers are guarded by the writer's
 * monitor, while positionMs, state and started are shared between callers and the writer thread.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioVolumePlayer {
    private String sourcePath;
    private MediaDecoder player;
    private ErrorListener errorListener;
    /**
     * Moves IDLE to READY in prepare, to PLAYING in start, to COMPLETE at end of stream or on a
     * seek past the end, and back to IDLE on release, which errors also trigger.
     */
    private int state = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_COMPLETE = 3;
    /**
     * Playback window in microseconds; -1 in a field means that bound is unset, and the writer
     * only checks endUs when it is positive.
     */
    private final TimeRange range = new TimeRange(-1, -1);
    private float speed = 1;
    private float volume = 1;
    private boolean started = false;
    /**
     * A seek asked for before playback could seek; -1 means none, and start replays it once the
     * state is PLAYING.
     */
    private long pendingSeekMs = -1;
    private CompletionListener completionListener;

    /**
     * Media time in milliseconds of the last chunk handed to the track, or the last seek target.
     */
    private int positionMs = 0;
    private int durationMs = 0;


    /**
     * Decoder callbacks: the output format opens the track, each decoded buffer is queued for the
     * writer thread, and an end marker is queued at end of stream when the last buffer lacked that
     * flag.
     */
    private MediaDecoder.DecoderCallback playerListener = new MediaDecoder.DecoderCallback() {
        // True when the most recent output buffer carried the end-of-stream flag, so onOutputEos
        // does not queue a second end marker.
        boolean eos = false;
        private boolean failed = false;

        @Override
        public void onInputFormatChanged(MediaDecoder process, boolean audio, MediaFormat format) {
            long duration = MediaFormatUtils.getLongOrDefault(format, MediaFormat.KEY_DURATION, 0);
            // KEY_DURATION is in microseconds, so 5,000,000 becomes 5000 ms; a format without a
            // duration gives 0.
            durationMs = (int) (duration / 1000);
        }

        @Override
        public void onStarted(MediaDecoder process, boolean audio) {

        }

        @Override
        public void onOutputFormatChanged(MediaDecoder process, boolean audio, MediaFormat format) {
            int sampleRate = MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_SAMPLE_RATE, 0);
            int channelCount = MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_CHANNEL_COUNT, 0);
            // A failed track setup stops the decoder; the error is reported later from onStopped,
            // where the failed flag is checked.
            if (!writer.startTrack(sampleRate, channelCount)) {
                failed = true;
                writer.releaseTrack();
                process.stop();
            }
        }

        @Override
        public void onError(MediaDecoder process, boolean audio, Exception e) {
            writer.releaseTrack();
            if (errorListener != null) {
                errorListener.onError(AudioVolumePlayer.this, e);
            }
            // release drops the decoder and returns to IDLE, so prepare must run again before
            // playback.
            release();
        }

        @Override
        public void onOutputEos(MediaDecoder process, boolean audio) {
            // Output is held at end of stream until start or seekTo resumes the decoder.
            process.pauseOutput();
            if (!eos) {
                eos = true;
                writer.enqueue(MediaBuffer.createEndOfStream());
            }
        }

        @Override
        public void onStopped(MediaDecoder process, boolean audio) {
            writer.releaseTrack();
            if (failed) {
                if (errorListener != null) {
                    errorListener.onError(AudioVolumePlayer.this, new RuntimeException("AudioTrack setup failed"));
                }
            }
        }

        @Override
        public void onOutputBuffer(MediaDecoder process, boolean audio, MediaBuffer mediaBuffer) {
            eos = (mediaBuffer.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            writer.enqueue(mediaBuffer);
        }
    };

    /**
     * Every decoder seek drops queued and partly written audio so samples from before the seek are
     * not played.
     */
    private MediaDecoder.SeekListener prepareCompletionListener = new MediaDecoder.SeekListener() {
        @Override
        public void onSeek(MediaDecoder process, boolean audio) {
            writer.clearBuffers();
        }
    };

    private final AudioWriter writer = new AudioWriter();

    /**
     * Owns the AudioTrack and the queue of decoded chunks, and runs as the writer thread. All
     * public methods synchronize on this object and run holds the same lock while writing one
     * chunk, so enqueue, pause and release wait for at most one non-blocking write.
     */
    private class AudioWriter implements Runnable {
        private AudioTrack audioTrack = null;
        private int channelCount;
        private final List<MediaBuffer> pendingChunks = new ArrayList<>(6);
        private boolean paused = false;

        /**
         * Points at whichever buffer is written next: the decoded chunk itself, directBuffer, or
         * resampleOutput.
         */
        private ByteBuffer outputBuffer;
        private ByteBuffer directBuffer;//预先分配的ByteBuffer，避免每次循环都分配导致内存暴涨
        /**
         * Bytes still unread in the current chunk; when it reaches 0 without end of stream the
         * chunk counts as used up.
         */
        private int remainingBytes;

        private Resampler resampler;
        private ByteBuffer resampleOutput;
        /**
         * Output bytes not yet accepted by the track; while nonzero, writeChunk resumes writing
         * instead of converting again.
         */
        private int pendingBytes;
        private int sampleRate;

        /**
         * Three cases: at 1 the track volume is reset to 1; up to AudioTrack.getMaxVolume the
         * track applies the gain itself; above that maximum the 16-bit samples are scaled in
         * software into directBuffer and the track stays at 1, so the gain is not applied twice.
         */
        private void applyVolume(ByteBuffer samples, int offset, int size) {
            if (volume != 1) {
                if (!(volume <= AudioTrack.getMaxVolume())) {
                    if (directBuffer == null || directBuffer.capacity() < size) {
                        directBuffer = ByteBuffer.allocateDirect(size);
                    }
                    outputBuffer = directBuffer;
                    outputBuffer.clear();
                    BufferUtils.adjustVolume(samples, outputBuffer, volume, offset, size, 16);
                    writer.setTrackVolume(1);
                } else {
                    writer.setTrackVolume(volume);
                    outputBuffer = samples;
                }
            } else {
                writer.setTrackVolume(1);
                outputBuffer = samples;
            }
        }

        private int currentRate = -1;

        /**
         * Returns how many bytes of outputBuffer are ready for the track, or 0 when nothing should
         * be written yet. Without a resampler the chunk is copied into directBuffer, grown to the
         * chunk's capacity; with one, input gathers in inputBuffer and is converted when transfer
         * reports true, the rate changed or the stream ended.
         */
        private int resample(ByteBuffer in, boolean eos) {
            int spd = updateSpeed();
            if (resampler == null) {
                if (in.remaining() > 0) {
                    if(directBuffer == null || directBuffer.capacity() < in.capacity()) {
                        directBuffer = ByteBuffer.allocateDirect(in.capacity());
                    }
                    outputBuffer = directBuffer;
                    outputBuffer.clear();
                    if (!BufferUtils.transfer(in, outputBuffer)) {
                        outputBuffer.flip();
                    }
                    return outputBuffer.remaining();
                }
                return 0;
            }
            if (spd == currentRate && !BufferUtils.transfer(in, inputBuffer) && !eos) {
                return 0;
            }
            if (spd != currentRate || eos) {
                // rate changed or end of stream: flush what is buffered
                if (inputBuffer.position() <= 0) {
                    return 0;
                }
                inputBuffer.flip();
            }


            // Tells the resampler to flush its remaining state on a rate change, or at end of
            // stream once the chunk has no bytes left.
            boolean finished = spd != currentRate || (eos && (in.remaining() <= 0));
            resampler.process(inputBuffer, resampleOutput, inputBuffer.remaining(), finished);

            inputBuffer.clear();
            return (outputBuffer = resampleOutput).remaining();
        }

        private ByteBuffer inputBuffer;

        /**
         * Returns the rate input is converted to. On Android M and later the track itself plays
         * faster with pitch raised by the same factor, so the sample rate comes back unchanged and
         * no resampler is built. On older versions the rate is sampleRate / speed: 44100 Hz at
         * speed 2 gives 22050, so the track, still at 44100 Hz, plays half as many samples in the
         * same time.
         */
        private int updateSpeed() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams params = audioTrack.getPlaybackParams();
                params.setSpeed(speed);
                params.setPitch(speed);
                audioTrack.setPlaybackParams(params);
                return sampleRate;
            } else {
                int newRate = (int)(sampleRate / speed);
                // The resampler is only rebuilt while inputBuffer is empty, so a speed change
                // never discards buffered input; until then the old rate stays in use.
                if (currentRate != newRate && (inputBuffer == null || inputBuffer.position() == 0)) {
                    if (sampleRate != newRate) {
                        // 8192 bytes per channel, e.g. 16384 for stereo; the output buffer is
                        // sized by the resampler for that input.
                        int inputSize = channelCount * 8192;
                        resampler = new Resampler(sampleRate, newRate, channelCount, inputSize);

                        if (inputBuffer == null || inputBuffer.capacity() < inputSize) {
                            inputBuffer = ByteBuffer.allocateDirect(inputSize);
                        }
                        inputBuffer.clear();
                        int outputSize = resampler.getOutputSize(inputSize);

                        if (resampleOutput == null || resampleOutput.capacity() < outputSize) {
                            resampleOutput = ByteBuffer.allocateDirect(outputSize);
                        }
                        resampleOutput.clear();
                    } else {
                        // rate not changed
                        resampler = null;
                    }

                    currentRate = newRate;
                }
                return newRate;
            }
        }

        /**
         * Returns 0 to keep the chunk at the queue head and be called again, STATE_FINISH when the
         * chunk is used up, STATE_EOS after the end-of-stream chunk drains, or STATE_ERROR when
         * the track rejects a write.
         */
        private int writeChunk(MediaBuffer chunk) {
            boolean eos = (chunk.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (remainingBytes == 0)
                remainingBytes = chunk.bufferInfo.size;

            if (pendingBytes == 0) {
                // Conversion only happens once the previous output has fully drained, and
                // positionMs only moves when bytes were produced.
                pendingBytes = resample(chunk.buffer, eos);
                remainingBytes = chunk.buffer.remaining();

                if (pendingBytes > 0) {
                    applyVolume(outputBuffer, 0, pendingBytes);
                    positionMs = (int)(chunk.timestampUs / 1000);
                }
            }

            if (pendingBytes > 0) {
                // A non-blocking write may take only part of the data; the track advances
                // outputBuffer's position by what it accepted, and the rest stays in pendingBytes
                // for the next loop pass.
                int written = audioTrack.write(outputBuffer, pendingBytes, AudioTrack.WRITE_NON_BLOCKING);
                if (written < 0) {
                    return STATE_ERROR;
                } else {
                    pendingBytes -= written;
                }
            }

            if (pendingBytes == 0 && eos) {
                return STATE_EOS;
            }

            if (pendingBytes == 0) {
                // Once drained, a chunk past the range end is dropped; with endUs 10,000,000 a
                // chunk at 10,020 ms returns STATE_FINISH.
                if (range.endUs > 0 && positionMs > range.endUs / 1000) {
                    return STATE_FINISH;
                }
            }

            if (remainingBytes == 0 && !eos)
                return STATE_FINISH;

            return 0;
        }

        /**
         * Results of writeChunk, separate from the player's state constants, which run still uses
         * for state.
         */
        private static final int STATE_ERROR = 2;
        private static final int STATE_EOS = 3;
        private static final int STATE_FINISH = 1;

        /**
         * Maps 1 to 8 channels to an output mask; any other count throws, which startTrack catches
         * and reports as a failed setup.
         */
        private int channelMask(int channelCount) {
            int channelConfig;
            switch (channelCount) {
                case 1:
                    channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    break;
                case 2:
                    channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                    break;
                case 3:
                    channelConfig = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
                    break;
                case 4:
                    channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
                    break;
                case 5:
                    channelConfig = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
                    break;
                case 6:
                    channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                    break;
                case 7:
                    channelConfig = AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
                    break;
                case 8:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        channelConfig = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
                    } else {
                        channelConfig = AudioFormat.CHANNEL_OUT_7POINT1;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported channel count: " + channelCount);
            }
            return channelConfig;
        }

        /**
         * Uses four times the minimum track buffer, but caps it at 750 ms of 16-bit audio when
         * that cap lies between the minimum and four times it. For 44100 Hz stereo the cap is
         * 44100 × 0.75 × 2 × 2 = 132300 bytes; a minimum of 40000 would give 160000, so 132300 is
         * used.
         */
        private int computeBufferSize(int sampleRate, int channelCount) {
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask(channelCount), AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = 4 * minBufferSize;
            int maxBufferSize = (int) (sampleRate * 750000L * channelCount * 2L / 1000000L);
            if (minBufferSize < maxBufferSize && maxBufferSize < bufferSize) {
                bufferSize = maxBufferSize;
            }
            MediaLog.logInfo("avp", "minBuffer:" + minBufferSize + " maxBufferSize:" + maxBufferSize + " bufferSize:" + bufferSize);
            return bufferSize;
        }

        /**
         * Called on each output format change. With a track already open it releases that track
         * and keeps the running thread; without one it starts a writer thread, which blocks on
         * this monitor until startTrack returns and so sees the new track. Returns false if the
         * mask or AudioTrack setup throws.
         */
        public synchronized boolean startTrack(int sampleRate, int channelCount) {
            if (audioTrack != null) {
                audioTrack.release();
            } else {
                new Thread(this, "audio volume player").start();
            }

            try {
                // Queued chunks belong to the old format and are dropped before the new parameters
                // are stored.
                clearBuffers();
                this.sampleRate = sampleRate;
                this.channelCount = channelCount;

                int channelConfig = channelMask(channelCount);
                int bufferSize = computeBufferSize(sampleRate, channelCount);
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                        AudioTrack.MODE_STREAM);

                audioTrack.play();
                // The writer starts unpaused for the new track.
                resumeWriter();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void run() {
            boolean error = false;
            while (true) {
                try {
                    synchronized (this) {
                        // Waits while a track exists but there is nothing to write or output is
                        // paused; releaseTrack nulls the track and wakes this loop so the thread
                        // exits.
                        while (audioTrack != null && (pendingChunks.isEmpty() || paused)) {
                            wait();
                        }

                        // break cycle when released
                        if (audioTrack == null || pendingChunks.isEmpty()) {
                            break;
                        }

                        // write the head chunk
                        MediaBuffer headChunk = pendingChunks.get(0);
                        if (headChunk != null) {
                            int ret = writeChunk(headChunk);
                            if (ret == STATE_FINISH) {
                                pendingChunks.remove(headChunk);
                                headChunk.release();
                            } else if (ret == STATE_EOS) {
                                pendingChunks.remove(headChunk);
                                headChunk.release();

                                // Completion fires only when the end marker was the last queued
                                // chunk; the listener runs on this thread with the writer lock
                                // held.
                                if (pendingChunks.isEmpty()) {
                                    state = STATE_COMPLETE;
                                    started = false;
                                    if (completionListener != null) {
                                        completionListener.onCompletion(AudioVolumePlayer.this);
                                    }
                                }
                            } else if (ret == STATE_ERROR) {
                                error = true;
                                break;
                            }
                        }
                    }

                    // The 10 ms sleep happens outside the lock, giving enqueue, pause and seek a
                    // chance to take the monitor between chunks.
                    if (state == STATE_PLAYING) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // release runs only after the lock is left, since it frees the track and the decoder.
            if (error) {
                release();
                if (errorListener != null) {
                    errorListener.onError(AudioVolumePlayer.this, new RuntimeException("AudioTrack write error"));
                }
            }
        }

        /**
         * The writer takes ownership of the chunk: it is queued while a track is open, otherwise
         * released at once.
         */
        public synchronized void enqueue(MediaBuffer chunk) {
            if (audioTrack != null) {
                pendingChunks.add(chunk);
                notifyAll();
            } else {
                chunk.release();
            }
        }

        public synchronized void pauseWriter() {
            paused = true;
            notifyAll();
        }

        public synchronized void resumeWriter() {
            paused = false;
            notifyAll();
        }

        /**
         * Frees the track and every queued chunk, then wakes the writer thread so it leaves its
         * loop.
         */
        public synchronized void releaseTrack() {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            for (MediaBuffer buffer : pendingChunks) {
                buffer.release();
            }
            pendingChunks.clear();

            notifyAll();
        }

        /**
         * Drops queued audio and resets the conversion buffers and counters so the next chunk
         * starts clean, as after a seek or a new format.
         */
        public synchronized void clearBuffers() {
            for (MediaBuffer buffer : pendingChunks) {
                buffer.release();
            }
            pendingChunks.clear();

            if (inputBuffer != null)
                inputBuffer.clear();
            if (resampleOutput != null)
                resampleOutput.clear();
            if (outputBuffer != null)
                outputBuffer.clear();
            remainingBytes = 0;
            pendingBytes = 0;
        }

        public synchronized void setTrackVolume(float volume) {
            if (audioTrack != null) {
                audioTrack.setVolume(volume);
            }
        }
    }

    /**
     * Stores the window in microseconds, e.g. 1500 ms becomes 1,500,000. With force, playback
     * jumps to the start; otherwise only the decoder's range is updated, and without a decoder the
     * range waits for prepare.
     */
    public void setRangeMs(int startMs, int endMs, boolean force) {
        range.startUs = (long) startMs * 1000;
        range.endUs = (long) endMs * 1000;

        if (force) {
            seekTo(startMs);
            positionMs = startMs;
        } else if (player != null) {
            player.seekRange(range.startUs, range.endUs, true, false);
        }
    }

    public void setEndMs(int endMs) {
        range.endUs = (long)endMs * 1000;
        if (player != null) {
            // Keeps playing from the current position when it lies before the new end, e.g.
            // position 3000 with end 5000 continues at 3,000,000 µs; otherwise it goes back to the
            // range start.
            long startUs = positionMs < endMs ? positionMs * 1000L : range.startUs;
            player.seekRange(startUs, range.endUs, true, false);
            if (isPlaying()) {
                player.resume();
            }
        }
    }

    /**
     * A null pair clears both bounds to -1 without touching the decoder.
     */
    public void setRange(Pair<Integer, Integer> range, boolean force) {
        if (range == null) {
            this.range.startUs = -1;
            this.range.endUs = -1;
            return;
        }
        setRangeMs(range.first, range.second, force);
    }

    /**
     * Forces a seek only when not playing, so running playback is not interrupted.
     */
    public void setRangeAuto(Pair<Integer, Integer> range) {
        setRange(range, !isPlaying());
    }

    /**
     * Values above the track's maximum are applied in software by applyVolume; the new value is
     * read when the next chunk is converted.
     */
    public void setVolume(float volume) {
        if (volume < 0) {
            throw new IllegalArgumentException("Make sure volume >= 0");
        }
        this.volume = volume;
    }

    /**
     * Read by updateSpeed for each chunk the writer converts.
     */
    public void setSpeed(float speed) {
        if (speed <= 0) {
            throw new IllegalArgumentException("Make sure speed > 0");
        }
        this.speed = speed;
    }

    /**
     * Needs an existing file set by setDataSource. Replaces any earlier decoder, and on failure
     * returns to IDLE with no decoder. On success it seeks to the stored range and enters READY;
     * durationMs is filled in later by the decoder's format callback.
     */
    public boolean prepare() {
        MediaLog.logInfo("avp", "prepare AudioVolumePlayer");
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            return false;
        }
        if (player != null) {
            player.release();
        }

        player = new ExtractorMediaPlayer();
        player.setDataSourcePath(sourcePath);
        player.setCallback(playerListener);
        player.setSeekListener(prepareCompletionListener);
        player.setTruncateToMillis(false);

        if (!player.prepare()) {
            player.release();
            player = null;
            state = STATE_IDLE;
            return false;
        }
        player.seek(range.startUs, range.endUs);
        state = STATE_READY;
        return true;
    }

    /**
     * Only records the path; prepare opens it.
     */
    public boolean setDataSource(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }

        sourcePath = path;
        return true;
    }

    /**
     * In IDLE or READY, or with no decoder, the target is kept in pendingSeekMs for start.
     * Otherwise the end is the range end or the duration; while playing, the writer and decoder
     * output pause, queued audio is dropped, and a target at or past the end marks COMPLETE. From
     * COMPLETE, a target before the end returns to PLAYING. With a 10000 ms end, seekTo(12000)
     * while playing goes to COMPLETE.
     */
    public void seekTo(long ms) {
        MediaLog.logInfo("avp", "seek to " + ms + " ms when state is " + stateName(state));

        if (state == STATE_IDLE || state == STATE_READY || player == null) {
            // 暂不支持打开文件前调用seek
            pendingSeekMs = ms;
            return;
        }
        pendingSeekMs = -1;
        positionMs = (int)ms;
        int endMs = (int) (range.endUs >= 0 ? range.endUs / 1000 : durationMs);

        if (state == STATE_PLAYING) {
            writer.pauseWriter();
            writer.clearBuffers();
            player.pauseOutput();
            if (ms >= endMs) {
                state = STATE_COMPLETE;
            }
        } else if (state == STATE_COMPLETE) {
            if (ms < endMs) {
                state = STATE_PLAYING;
            }
        }
        player.seek(ms * 1000, range.endUs);
        // Decoder and writer resume only when playback was started, so a seek while paused stays
        // paused.
        if (isPlaying()) {
            player.resume();
            writer.resumeWriter();
        }
    }

    private String stateName(int state) {
        switch (state) {
            case STATE_IDLE:
                return "STATE_IDLE";
            case STATE_READY:
                return "STATE_READY";
            case STATE_PLAYING:
                return "STATE_PLAYING";
            case STATE_COMPLETE:
                return "STATE_COMPLETE";
        }

        return "STATE_UNKNOWN";
    }

    public void pause() {
        MediaLog.logInfo("avp", "pause when state is " + stateName(state));

        if (state == STATE_IDLE ) {
            return;
        }

        // state is left unchanged; pausing only clears started, which makes isPlaying false.
        started = false;
        writer.pauseWriter();
        if (player != null) {
            player.pauseOutput();
        }
    }

    /**
     * Needs a prepared decoder. From READY it seeks to the range and starts decoding; from
     * COMPLETE it seeks back to the range start (startUs 2,000,000 gives seekTo(2000)), or to 0
     * without one; otherwise it resumes. A seek kept from before runs once the state is PLAYING,
     * and the writer is resumed last.
     */
    public void start() {
        MediaLog.logInfo("avp", "start when state is " + stateName(state));

        if (state == STATE_IDLE)
            return;

        if (player == null)
            return;
        started = true;
        if (state == STATE_READY) {
            player.seek(range.startUs, range.endUs);
            player.start();
        } else {
            if (state == STATE_COMPLETE) {
                seekTo(range.startUs > 0 ? range.startUs / 1000 : 0);
            }
            player.resume();
        }
        state = STATE_PLAYING;

        if (pendingSeekMs != -1) {
            seekTo(pendingSeekMs);
        }

        writer.resumeWriter();
    }

    /**
     * Also reached on decoder and write errors; afterwards prepare is needed before start.
     */
    public void release() {
        state = STATE_IDLE;
        started = false;
        writer.releaseTrack();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Updated by the writer thread from chunk timestamps and by seeks.
     */
    public int getPosition() {
        return positionMs;
    }

    /**
     * 0 until the decoder reports a format with a duration.
     */
    public int getDuration() {
        return durationMs;
    }

    /**
     * True only after start and before pause, end of stream or release.
     */
    public boolean isPlaying() {
        return state != STATE_IDLE && started;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private class TimeRange {
        long startUs;
        long endUs;

        TimeRange(long startUs, long endUs) {
            this.startUs = startUs;
            this.endUs = endUs;
        }
    }

    /**
     * Called on the writer thread while its lock is held.
     */
    public interface CompletionListener {
        void onCompletion(AudioVolumePlayer player);
    }

    /**
     * May be called from the decoder callbacks or from the writer thread.
     */
    public interface ErrorListener {
        void onError(AudioVolumePlayer player, Exception e);
    }
}
