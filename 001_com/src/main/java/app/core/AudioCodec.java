/*
 * Turns one audio source into a stream of PCM buffers in the format CodecConfig asks for, and
 * hands them on through notifyOutput. startProcessing picks the source. It uses a decoder over the
 * file when volume is above zero and prepare succeeds. Otherwise, if useEncoder is set, it uses a
 * PcmSilenceSource in the target format that lasts for the range, or forever when looping. Both
 * sources feed processBuffer, which either retimes the buffer or converts it into a pool of three
 * 2048-byte buffers that return through recycleBuffer. run clears running, which ends processing
 * loops and waits, and stops the active source.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioCodec extends BaseAudioStage {
    /**
     * Used only as the initial capacity of freeBuffers; the constructor fills the pool with its
     * own literal count of three.
     */
    private static final int BUFFER_COUNT = 3;
    private CodecConfig config;
    private MediaDecoder decoder;

    private BackgroundAudioMixer mixer;
    /**
     * Output time at which the silence source ends, in microseconds: range duration plus the clock
     * at start, or -1 when looping so queueOutput never ends it.
     */
    private long endTimeUs;

    /**
     * Pool of output buffers guarded by its own monitor: obtainBuffer takes from the front and
     * waits when empty, recycleBuffer puts released buffers back and wakes waiters.
     */
    private final List<MediaBuffer> freeBuffers;
    private PcmSilenceSource encoder;

    private int inputChannelCount;

    /**
     * Collects input bytes between resampler passes; initResampler creates it only when the sample
     * rates differ, so it stays null otherwise.
     */
    private ByteBuffer resampleInput;
    /**
     * Last source timestamp accepted by updateTimestamp, -1 until the first one arrives.
     */
    private long lastInputTimeUs;

    private ByteBuffer resampleOutput;

    /**
     * Output buffer being filled; it stays set across processBuffer calls so a partly filled
     * buffer is continued by the next input.
     */
    private MediaBuffer pendingBuffer;
    private Resampler resampler;
    private boolean running;

    private int inputSampleRate;

    private String path;

    private boolean useEncoder;
    private long currentTimeUs;
    /**
     * Bytes emitted on the processing path; processBuffer derives the output clock from this
     * count.
     */
    private int totalBytes;

    private PcmSilenceSource.Callback silenceCallback;

    private BufferReleaseListener releaseListener;

    private MediaDecoder.DecoderCallback decoderCallback;

    public AudioCodec(String path, CodecConfig config, boolean useEncoder) {
        this(path, config, (BackgroundAudioMixer) null, useEncoder);
    }

    /**
     * Returns the length of the configured range in microseconds and clamps config.rangeEndUs in
     * place. The value read for metadata key 9 is scaled by 1000 into pathDuration. A negative
     * start counts as 0, and a negative end means the end of the file. An end past the file, or
     * before the start, is replaced by the file length. Example: a 10,000,000 µs file with range
     * 2,000,000 to -1 gives 8,000,000. A RuntimeException while reading yields 0.
     */
    private long getRangeDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(path);
            long pathDuration = ((long) Integer.parseInt(retriever.extractMetadata(9))) * 1000;
            long startTime = Math.max(this.config.rangeStartUs, 0L);
            if (this.config.rangeEndUs > pathDuration || (this.config.rangeEndUs >= 0 && this.config.rangeEndUs < this.config.rangeStartUs)) {
                this.config.rangeEndUs = pathDuration;
            }
            duration = (this.config.rangeEndUs >= 0 ? this.config.rangeEndUs : pathDuration) - startTime;
        } catch (RuntimeException ignored) {

        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    /**
     * A buffer that notifyOutput does not take is released at once, which sends a pool buffer back
     * to freeBuffers. Only the silence source has an end time, and reaching it ends the stream
     * through notifyStarted.
     */
    private void queueOutput(MediaBuffer mediaBuffer) {
        if (!notifyOutput(mediaBuffer)) {
            mediaBuffer.release();
        }

        if (encoder != null && endTimeUs > 0 && currentTimeUs >= endTimeUs) {
            notifyStarted();
        }
    }

    /**
     * Built once, and only when the source rate differs from the target. maxSampleCount is the
     * byte capacity of resampleInput: stereo input gives 2 × 20480 = 40960 bytes. resampleOutput
     * is sized by the resampler for that input.
     */
    private void initResampler() {
        if (resampler == null && inputSampleRate != config.sampleRate) {
            int maxSampleCount = inputChannelCount * 20480;
            resampler = new Resampler(inputSampleRate, config.sampleRate, inputChannelCount, maxSampleCount);
            resampleInput = ByteBuffer.allocate(maxSampleCount);
            resampleOutput = ByteBuffer.allocate(resampler.getOutputSize(maxSampleCount));
        }
    }

    /**
     * The source buffer may be forwarded unchanged only when channels and rate already match,
     * volume is exactly 1 and there is no mixer.
     */
    private boolean needsProcessing() {
        return inputChannelCount != config.channelCount || inputSampleRate != config.sampleRate || config.volume != 1.0f || mixer != null;
    }

    private void processBuffer(MediaBuffer mediaBuffer) {
        // Pass-through: the source's own buffer goes downstream with only its timestamps rewritten
        // onto the output clock.
        if (!needsProcessing()) {
            currentTimeUs = updateTimestamp(mediaBuffer.timestampUs);
            mediaBuffer.timestampUs = currentTimeUs;
            mediaBuffer.bufferInfo.presentationTimeUs = currentTimeUs;
            queueOutput(mediaBuffer);
            return;
        }
        initResampler();
        ByteBuffer inputBuffer = mediaBuffer.buffer;
        // Limit the buffer to the valid bytes the source reported, from offset to offset plus
        // size.
        inputBuffer.clear();
        inputBuffer.position(mediaBuffer.bufferInfo.offset);
        inputBuffer.limit(mediaBuffer.bufferInfo.offset + mediaBuffer.bufferInfo.size);

        boolean hasEnded = false;
        // When looping, the end-of-stream flag is ignored here, because onOutputEos restarts the
        // decoder.
        if (!config.loop && (mediaBuffer.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            hasEnded = true;
        }

        // The stream has ended and its data is consumed, but resampler input or a partly filled
        // output buffer remains. One frame's worth of bytes is exposed (inputChannelCount × 2, so
        // 4 for stereo), which makes the loop run once more and flush them.
        if (hasEnded && ((this.resampleInput != null && this.resampleInput.position() > 0) || pendingBuffer != null) && inputBuffer.remaining() <= 0) {
            inputBuffer.position(0);
            inputBuffer.limit(inputChannelCount * 2);
        }

        try {
            while (running && inputBuffer.remaining() > 0) {
                int remaining = 0;
                ByteBuffer buffer = null;
                // Same rate: only channel conversion, and remaining stays 0 so the end-of-window
                // test depends only on hasEnded.
                if (inputSampleRate == config.sampleRate) {
                    buffer = BufferUtils.convertChannels(inputBuffer, inputChannelCount, config.channelCount);
                } else if (BufferUtils.transfer(inputBuffer, this.resampleInput) || hasEnded) {
                    if (hasEnded && this.resampleInput.position() > 0) {
                        this.resampleInput.flip();
                    }
                    // The last argument marks the final pass: the stream has ended and no input
                    // bytes are left.
                    resampler.process(this.resampleInput, resampleOutput, this.resampleInput.remaining(), hasEnded && inputBuffer.remaining() <= 0);
                    buffer = BufferUtils.convertChannels(resampleOutput, inputChannelCount, config.channelCount);
                    this.resampleInput.clear();
                    remaining = inputBuffer.remaining();
                }

                if (buffer != null) {
                    // True for the last chunk of the stream, so a partly filled output buffer is
                    // emitted instead of being kept.
                    boolean inputWindowEnd = hasEnded && remaining <= 0;
                    while (running && buffer.remaining() > 0) {
                        if (pendingBuffer == null) {
                            pendingBuffer = obtainBuffer();
                        }
                        // A null buffer means the pool stayed empty until stop; the finally block
                        // still releases the source buffer.
                        if (pendingBuffer == null) {
                            return;
                        }
                        // Unless transfer returns true or this is the final chunk, the loop keeps
                        // filling the same buffer. If the converted data runs out first,
                        // pendingBuffer carries over to the next call.
                        if (!BufferUtils.transfer(buffer, pendingBuffer.buffer) && !inputWindowEnd) {
                            continue;
                        }

                        // A final partial buffer is flipped so its size is the bytes actually
                        // written; otherwise the full capacity of 2048 bytes is reported.
                        if (inputWindowEnd && pendingBuffer.buffer.position() > 0) {
                            pendingBuffer.buffer.flip();
                            pendingBuffer.bufferInfo.size = pendingBuffer.buffer.remaining();
                        } else {
                            pendingBuffer.bufferInfo.size = pendingBuffer.buffer.capacity();
                        }

                        if (config.volume != 1.0f) {
                            BufferUtils.adjustVolume(pendingBuffer.buffer, pendingBuffer.buffer, config.volume, 0, pendingBuffer.buffer.remaining(), 16);
                        }

                        int effectSize = pendingBuffer.buffer.remaining();
                        // The mixer sees the current output time on the buffer; a negative result
                        // from mixSamples falls back to the bytes left in the buffer.
                        if (mixer != null) {
                            pendingBuffer.bufferInfo.presentationTimeUs = currentTimeUs;
                            pendingBuffer.timestampUs = currentTimeUs;
                            effectSize = mixer.mixSamples(pendingBuffer, pendingBuffer);
                            if (effectSize < 0) {
                                effectSize = pendingBuffer.buffer.remaining();
                            }
                        }

                        pendingBuffer.bufferInfo.offset = 0;
                        pendingBuffer.bufferInfo.size = effectSize;
                        totalBytes += effectSize;
                        pendingBuffer.bufferInfo.set(0, effectSize, currentTimeUs, mediaBuffer.bufferInfo.flags);
                        pendingBuffer.timestampUs = currentTimeUs;
                        queueOutput(pendingBuffer);

                        pendingBuffer = null;
                        // The clock follows emitted bytes at 2 bytes per sample per channel, then
                        // passes through updateTimestamp. Example: at 44100 Hz stereo, totalBytes
                        // 176400 gives 176400 × 1000000 / 176400 = 1,000,000 µs.
                        currentTimeUs = updateTimestamp((totalBytes * 1000000L) / (config.sampleRate * config.channelCount * 2L));
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The source buffer is released on every exit, including an early return or a
            // swallowed exception.
            mediaBuffer.release();
        }
    }

    /**
     * Waits in 10 ms steps while running and the pool is empty. Returns null once stopped with
     * nothing free, or if the wait throws.
     */
    private MediaBuffer obtainBuffer() {
        try {
            synchronized (freeBuffers) {
                while (running && freeBuffers.isEmpty()) {
                    freeBuffers.wait(10L);
                }
                if (!freeBuffers.isEmpty()) {
                    return freeBuffers.remove(0);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void recycleBuffer(MediaBuffer mediaBuffer) {
        synchronized (freeBuffers) {
            // After stop, released buffers are dropped rather than pooled, so obtainBuffer cannot
            // hand them out again.
            if (!running) {
                return;
            }
            mediaBuffer.buffer.clear();
            mediaBuffer.bufferInfo.flags = 0;
            mediaBuffer.bufferInfo.size = 0;
            freeBuffers.add(mediaBuffer);
            freeBuffers.notifyAll();
        }
    }

    // Advances the output clock by the time elapsed since the last accepted input timestamp
    private synchronized long updateTimestamp(long timeUs) {
        // A timestamp older than the last accepted one leaves the clock unchanged. The first call,
        // with lastInputTimeUs at -1, only records the time. Example: last 1000, timeUs 1500 adds
        // 500 to currentTimeUs.
        if (timeUs >= lastInputTimeUs) {
            if (lastInputTimeUs >= 0L) {
                currentTimeUs += timeUs - lastInputTimeUs;
            }
            lastInputTimeUs = timeUs;
        }
        return currentTimeUs;
    }

    @Override
    protected boolean isAudio() {
        return true;
    }

    @Override
    protected boolean notifyStarted() {
        // Reached from queueOutput and onOutputEos when the stream ends; the sources are stopped
        // through run before the base implementation is called.
        run();
        return super.notifyStarted();
    }

    @Override
    public void run() {
        // Clearing running first ends processBuffer's loops and obtainBuffer's wait; each callback
        // is detached before its source is stopped.
        running = false;
        if (decoder != null) {
            decoder.setCallback(null);
            decoder.stop();
        }
        if (encoder != null) {
            encoder.setCallback(null);
            encoder.stop();
        }
    }

    public boolean startProcessing() {
        // Needs a non-empty path to an existing file; otherwise nothing starts and false is
        // returned.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // A volume of 0 skips decoding and, with useEncoder, produces silence of the range's
            // length instead. A decoder that fails prepare falls through the same way.
            if (config.volume > 0.0f) {
                decoder = new ExtractorMediaPlayer();
                decoder.setDataSourcePath(path);
                decoder.seekWithSync(config.rangeStartUs, config.rangeEndUs, false);
                decoder.setCallback(decoderCallback);
                if (decoder.prepare()) {
                    decoder.start();
                    running = true;
                    return true;
                }
            }

            if (!useEncoder) {
                return false;
            }

            if (config.loop) {
                endTimeUs = -1L;
            } else {
                // getRangeDuration also clamps config.rangeEndUs; the end time is offset by the
                // current output clock.
                endTimeUs = getRangeDuration(path) + currentTimeUs;
            }

            encoder = new PcmSilenceSource(config.sampleRate, config.channelCount);
            encoder.setCallback(silenceCallback);
            encoder.start();
            running = true;
            return true;
        }
        return false;
    }


    /**
     * 音频处理配置类
     */
    public static class CodecConfig {
        /**
         * 采样率
         */
        public int sampleRate;
        /**
         * 声道数
         */
        public int channelCount;
        /**
         * 处理范围
         */
        public long rangeStartUs;
        /**
         * 处理范围
         */
        public long rangeEndUs;
        /**
         * 音量
         */
        public float volume;
        /**
         * 循环
         */
        public boolean loop;

        @Override
        public String toString() {
            return "AudioPCMProcessFormat:" + this.hashCode() + " <sampleRate:" + this.sampleRate +
                    " channels:" + this.channelCount +
                    " range:" + rangeStartUs + "~" + rangeEndUs +
                    " volume:" + volume +
                    " loop:" + loop + ">";
        }
    }

    public AudioCodec(String mixFile, CodecConfig config, BackgroundAudioMixer mixer, boolean useEncoder) {
        this.running = false;
        this.totalBytes = 0;
        this.currentTimeUs = 0;
        this.lastInputTimeUs = -1;
        this.freeBuffers = new ArrayList<>(BUFFER_COUNT);
        this.releaseListener = new BufferReleaseListener() {
            @Override
            public void onBufferReleased(MediaBuffer mediaBuffer, boolean bool) {
                recycleBuffer(mediaBuffer);
            }
        };
        this.decoderCallback = new MediaDecoder.DecoderCallback() {
            @Override
            public void onStarted(MediaDecoder decoder, boolean bool) {
                notifyComplete();
            }

            @Override
            public void onOutputFormatChanged(MediaDecoder decoder, boolean bool, MediaFormat mediaFormat) {
                // 0 is passed as the default for either key.
                inputSampleRate = MediaFormatUtils.getIntOrDefault(mediaFormat, "sample-rate", 0);
                inputChannelCount = MediaFormatUtils.getIntOrDefault(mediaFormat, "channel-count", 0);
            }

            @Override
            public void onError(MediaDecoder decoder, boolean bool, Exception e) {
                notifyError(e);
            }

            @Override
            public void onOutputEos(MediaDecoder decoder, boolean bool) {
                // Output is paused first. When looping and still running, the decoder is flushed
                // and resumed to play again; otherwise the stream ends through notifyStarted.
                decoder.pauseOutput();
                if (running && AudioCodec.this.config.loop) {
                    decoder.flush();
                    decoder.resume();
                } else {
                    notifyStarted();
                }
            }

            @Override
            public void onOutputBuffer(MediaDecoder decoder, boolean bool, MediaBuffer mediaBuffer) {
                processBuffer(mediaBuffer);
            }

            @Override
            public void onInputFormatChanged(MediaDecoder decoder, boolean bool, MediaFormat mediaFormat) {

            }

            @Override
            public void onStopped(MediaDecoder decoder, boolean bool) {

            }
        };
        this.silenceCallback = new PcmSilenceSource.Callback() {

            @Override
            public void onBufferAvailable(MediaBuffer mediaBuffer) {
                processBuffer(mediaBuffer);
            }
        };
        this.path = mixFile;
        this.config = config;
        this.mixer = mixer;
        this.useEncoder = useEncoder;
        // The input format is taken as the target until the decoder reports its output format, so
        // needsProcessing starts out depending only on volume and mixer.
        this.inputSampleRate = config.sampleRate;
        this.inputChannelCount = config.channelCount;
        for (int i = 0; i < 3; i++) {
            // Direct 2048-byte buffers whose release goes through releaseListener into
            // recycleBuffer.
            this.freeBuffers.add(new MediaBuffer(releaseListener, ByteBuffer.allocateDirect(2048), new MediaCodec.BufferInfo()));
        }
    }
}
