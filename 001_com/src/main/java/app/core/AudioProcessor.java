/*
 * Produces an encoded audio stream from one source file, in one of three modes picked by
 * startProcessing. If the source track already matches the target, MediaExtractorWrapper reads it
 * and its samples are forwarded with rebased timestamps. Otherwise a decoder feeds PCM into
 * processInputBuffer, which resamples per speed segment, converts channels, scales volume,
 * optionally mixes, and hands filled buffers to AudioEncoder. When the source is missing, muted or
 * unreadable and pass-through is allowed, a PcmSilenceSource feeds processInputBuffer until
 * endTimeUs instead. presentationUs is the running timeline for every mode; setTimestamp must
 * precede startProcessing, and run() stops everything.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.media.encode.audio.AudioEncoder;
import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类将输入文件作如下处理：
 * <ul>
 *     <li>重采样</li>
 *     <li>音量调节</li>
 *     <li>变速处理</li>
 *     <li>声道混合</li>
 *     <li>音频编辑</li>
 * </ul>
 * <p>
 *     使用该类前，必须指定一个 {@link AudioProcessFormat} 用于指定输出的 PCM 的采样率、声道数、时间范围、音量
 *     还有变速规则（即 Speed），如果不指定输出格式，那么将导致 Crash
 * </p>
 */
public class AudioProcessor extends BaseAudioStage {

    /**
     * Target of the processing: output PCM rate and channel count, the source range in
     * microseconds, gain, and optional speed segments. A rangeEnd below zero means the end of the
     * file, and queryDurationUs may rewrite rangeEnd to the file duration. needsProcessing treats
     * null or empty speeds as no speed change.
     */
    public static class AudioProcessFormat {

        // 采样率
        public int sampleRate;
        // 声道数
        public int channels;
        // 截取的音频的时间范围
        public long rangeStart;
        public long rangeEnd;
        // 原始音量的放大倍数
        public float volume;
        // 可设定的多段变速
        public List<SpeedPoint> speeds;

        public AudioProcessFormat(int sampleRate, int channels, long rangeStart, long rangeEnd, float volume) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.volume = volume;
        }

        @Override
        public String toString() {
            return "AudioProcessFormat:" + hashCode() + " <sampleRate:" + sampleRate + " channels:" + channels +
                    " range:" + rangeStart + "~" + rangeEnd + " volume:" + volume +
                    " speeds:" + speeds + ">";
        }
    }

    /**
     * Shared with callers through getFormat; queryDurationUs may rewrite rangeEnd on it.
     */
    private AudioProcessFormat format;
    /**
     * Built in startProcessing only on the encoding path; resolveSampleRate and queryDurationUs
     * depend on it.
     */
    private SpeedController timeScaler;
    private BackgroundAudioMixer effectProcessor;
    /**
     * Whether startProcessing may fall back to the PcmSilenceSource when the source cannot be
     * used.
     */
    private boolean allowPassThrough;
    private String sourcePath;

    private AudioEncoder encoder;
    /**
     * Set only after startProcessing succeeds and cleared by run(). Every loop and pool wait
     * checks it, so a stop ends work within one 10 ms wait.
     */
    private boolean running = false;
    /**
     * Non-null only when the file was opened for the direct-copy check; it stays the active source
     * in copy mode.
     */
    private MediaExtractorWrapper reader;

    private MediaDecoder decoder;
    /**
     * Rate and channel count of the PCM entering processInputBuffer. They hold the target values
     * until the decoder reports its own format through updateFormat.
     */
    private int outSampleRate;
    private int outChannels;
    /**
     * Converts outSampleRate to the speed-adjusted rate and is null when the two match.
     * pendingInput collects input for it, and resampleOutput receives its result.
     */
    private Resampler resampler;
    private ByteBuffer pendingInput;
    private ByteBuffer resampleOutput;
    /**
     * Rate the current resampler was built for. It is -1 after startProcessing, so the first call
     * to resolveSampleRate always sets up the resampler.
     */
    private int activeSampleRate;
    /**
     * Output buffer being filled. It is kept across calls, so a partly filled buffer continues
     * with the next input buffer.
     */
    private MediaBuffer currentOutput;
    /**
     * Bytes of PCM sent to the encoder so far; this is the base for advancing presentationUs.
     */
    private long totalBytesOut = 0L;

    /**
     * Timestamp in microseconds given to the next output buffer or forwarded sample.
     */
    private long presentationUs = 0L;
    private MediaFormat outputFormat;

    private PcmSilenceSource extraSource;
    /**
     * Timeline point at which the PcmSilenceSource is stopped and the encoder input closed.
     */
    private long endTimeUs;

    /**
     * Last timestamp folded into presentationUs by adjustTimestamp. A value of -1 with firstFrame
     * true means nothing has been seen yet.
     */
    private long firstTimestamp = -1;
    private boolean firstFrame = true;

    /**
     * Advances presentationUs by the gap between this timestamp and the previous one, then returns
     * it. The first call adds the whole value, so the timeline starts at the setTimestamp offset
     * plus the first timestamp. A timestamp lower than the previous one leaves presentationUs
     * unchanged. Example: offset 5,000,000 with samples at 1,000,000 then 1,023,000 gives
     * 6,000,000 then 6,023,000.
     */
    private long adjustTimestamp(long presentationTimeUs) {
        synchronized (this) {
            if (firstFrame) {
                presentationUs += presentationTimeUs;
                firstTimestamp = presentationTimeUs;
                firstFrame = false;
            } else if (presentationTimeUs >= firstTimestamp) {
                presentationUs += presentationTimeUs - firstTimestamp;
                firstTimestamp = presentationTimeUs;
            }
            return presentationUs;
        }
    }

    /**
     * Start from here, the audio will
     * take previous total presentation time as the initial timestamp.
     *
     * @param presentationTimeUs initial presentation time, ignored while running
     */
    public synchronized void setTimestamp(long presentationTimeUs) {
        if (running) {
            return;
        }
        presentationUs = presentationTimeUs;
    }

    /**
     * A null format throws at once. Output rate and channels start as the target values, so
     * pass-through mode needs no resampling.
     */
    public AudioProcessor(String sourcePath, AudioProcessFormat format, BackgroundAudioMixer effectProcessor, boolean allowPassthrough) {
        if (format == null) {
            throw new IllegalArgumentException("The format is null!");
        }

        this.sourcePath = sourcePath;
        this.format = format;
        this.effectProcessor = effectProcessor;
        this.allowPassThrough = allowPassthrough;
        outSampleRate = format.sampleRate;
        outChannels = format.channels;
    }

    // free output buffers waiting to be filled
    private final List<MediaBuffer> outputPool = new ArrayList<>(3);

    /**
     * Routes buffers the encoder has finished with back into outputPool.
     */
    private BufferReleaseListener outputPoolListener = new BufferReleaseListener() {
        @Override
        public void onBufferReleased(MediaBuffer buffer, boolean byUser) {
            releaseBuffer(buffer);
        }
    };

    /**
     * Decoder events. A format change records the decoded PCM format, and each decoded buffer goes
     * through processInputBuffer. End of stream stops the decoder and closes the encoder input,
     * and errors are reported upward.
     */
    private MediaDecoder.DecoderCallback decoderListener = new MediaDecoder.DecoderCallback() {
        @Override
        public void onOutputFormatChanged(MediaDecoder mediaDecoder, boolean byUser, MediaFormat mediaFormat) {
            updateFormat(mediaFormat);
        }

        @Override
        public void onInputFormatChanged(MediaDecoder mediaDecoder, boolean byUser, MediaFormat mediaFormat) {
        }

        @Override
        public void onOutputBuffer(MediaDecoder mediaDecoder, boolean byUser, MediaBuffer mediaBuffer) {
            processInputBuffer(mediaBuffer);
        }

        @Override
        public void onStarted(MediaDecoder mediaDecoder, boolean byUser) {
            notifyComplete();
        }

        @Override
        public void onOutputEos(MediaDecoder mediaDecoder, boolean byUser) {
            mediaDecoder.stop();
            sendEndOfStream();
        }

        @Override
        public void onError(MediaDecoder mediaDecoder, boolean byUser, Exception e) {
            notifyError(e);
        }

        @Override
        public void onStopped(MediaDecoder mediaDecoder, boolean byUser) {

        }
    };

    /**
     * onFrame passes each encoded frame on and releases it if nobody takes it. onStopped leads to
     * notifyStarted, which also tears down every stage.
     */
    private AudioEncoder.EncoderCallback encoderListener = new AudioEncoder.EncoderCallback() {
        @Override
        public int onFormatRequested(app.core.AudioEncoder mediaEncoder, boolean byUser, MediaFormat mediaFormat) {
            notifyFormat(mediaFormat);
            return 0;
        }

        @Override
        public void onStarted(app.core.AudioEncoder mediaEncoder, boolean byUser) {
        }

        @Override
        public void onFrame(app.core.AudioEncoder mediaEncoder, boolean byUser, MediaBuffer buffer) {
            if(!notifyOutput(buffer)){
                buffer.release();
            }
        }

        @Override
        public void onStopped(app.core.AudioEncoder mediaEncoder, boolean byUser) {
            notifyStarted();
        }

        @Override
        public void onEnded(app.core.AudioEncoder mediaEncoder, boolean byUser) {
        }

        @Override
        public void onFormatChanged(app.core.AudioEncoder mediaEncoder, boolean byUser, MediaFormat outputFormat) {
            // Pool buffers are sized to the encoder's KEY_MAX_INPUT_SIZE when it reports a
            // positive value, otherwise to 2048 bytes.
            int size = 2048;
            if (outputFormat != null && outputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                int maxInputSize = outputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                if (maxInputSize > 0) {
                    size = maxInputSize;
                }
            }

            // Three direct buffers are added per call. processInputBuffer waits in
            // takeOutputBuffer when all of them are with the encoder.
            for (int i = 0; i < 3; i++) {
                MediaBuffer buffer = new MediaBuffer(outputPoolListener, ByteBuffer.allocateDirect(size), new MediaCodec.BufferInfo());
                outputPool.add(buffer);
            }
        }

        @Override
        public void onError(app.core.AudioEncoder mediaEncoder, boolean byUser, Exception e) {
            notifyError(e);
        }
    };

    /**
     * PCM from the PcmSilenceSource takes the same path as decoded audio.
     */
    private PcmSilenceSource.Callback muxerListener = new PcmSilenceSource.Callback() {
        @Override
        public void onBufferAvailable(MediaBuffer mediaBuffer) {
            processInputBuffer(mediaBuffer);
        }
    };

    /**
     * Copy-mode events. The extractor's end tears everything down, and its start reports the
     * source format as the output format. Each compressed sample is passed on unchanged except for
     * its rebased timestamp.
     */
    private MediaExtractorWrapper.ExtractListener readerListener = new MediaExtractorWrapper.ExtractListener() {

        @Override
        public void onEnd(MediaExtractorWrapper extractorWrapper, boolean error) {
            notifyStarted();
        }

        @Override
        public void onStart(MediaExtractorWrapper extractorWrapper, boolean firstTime) {
            notifyComplete();
            notifyFormat(outputFormat);
        }

        @Override
        public void onSample(MediaExtractorWrapper extractorWrapper, boolean firstTime, MediaBuffer buffer) {
            // Both timestamp fields are set, so a reader of either one sees the rebased value.
            buffer.timestampUs = adjustTimestamp(buffer.timestampUs);
            buffer.bufferInfo.presentationTimeUs = buffer.timestampUs;
            if(!notifyOutput(buffer)){
                buffer.release();
            }
        }
    };

    // config ratio change by time
    private int resolveSampleRate(long presentationTimeUs) {
        if (extraSource != null) {
            return format.sampleRate;
        }

        float resampleSpeedIn = timeScaler.getSpeedAt(presentationTimeUs);
        int sampleRate = (int) ((float) format.sampleRate / resampleSpeedIn);
        // While pendingInput still holds data, the returned rate differs from activeSampleRate.
        // processInputBuffer takes that mismatch as the cue to empty pendingInput before the
        // switch.
        if (activeSampleRate != sampleRate) {
            // only switch rate once the pending input has been consumed
            if (pendingInput == null || pendingInput.position() == 0) {
                if (outSampleRate != sampleRate) {
                    // Example: stereo gives a 16384-byte pendingInput, and resampleOutput is sized
                    // by the resampler for that input. When the rates match, the resampler is
                    // dropped and only channel conversion is used.
                    int tableSize = outChannels * 1024 * 8;
                    resampler = new Resampler(outSampleRate, sampleRate, outChannels, tableSize);
                    pendingInput = ByteBuffer.allocate(tableSize);
                    resampleOutput = ByteBuffer.allocate(resampler.getOutputSize(tableSize));
                } else {
                    resampler = null;
                }
                activeSampleRate = sampleRate;
            }
        }
        return sampleRate;
    }

    /**
     * Decides between direct copy and decoding. Copy is chosen only when the track is AAC with the
     * target rate and channels, gain is 1, no mixer is set and no speed segments are given. A
     * missing rate or channel key reads as 0 and so forces processing.
     */
    private boolean needsProcessing(MediaFormat decoderFormat) {
        // find decoder sample and channel
        int backgroundSampleRate = MediaFormatUtils.getIntOrDefault(decoderFormat, MediaFormat.KEY_SAMPLE_RATE, 0);
        int backgroundChannel = MediaFormatUtils.getIntOrDefault(decoderFormat, MediaFormat.KEY_CHANNEL_COUNT, 0);
        String mime = decoderFormat.getString(MediaFormat.KEY_MIME);

        MediaLog.logInfo("apor", "needToProcess:<" +
            backgroundChannel + " " + format.channels + ">, <" +
            backgroundSampleRate + " " + (format.sampleRate) + ">, <" +
            (format.volume) + ">, <" +
            (effectProcessor != null) + ">, <" +
            mime +">, <speed size:" + (format.speeds != null ? format.speeds.size() : null) + ">"
        );

        return backgroundChannel != format.channels ||
            backgroundSampleRate != format.sampleRate ||
            format.volume != 1f ||
            effectProcessor != null ||
            !TextUtils.equals(mime, MediaFormat.MIMETYPE_AUDIO_AAC) ||
            (format.speeds != null && !format.speeds.isEmpty());
    }

    /**
     * Feeds one PCM buffer through resampling, channel conversion, volume, mixing and encoding,
     * and always releases it at the end. One input may be split over several output buffers, and
     * one output buffer may span several inputs. A stop or an empty pool after a stop ends the
     * call early.
     */
    private void processInputBuffer(MediaBuffer inputBuffer) {
        ByteBuffer data = inputBuffer.buffer;
        ((Buffer) data).clear();
        ((Buffer) data).position(inputBuffer.bufferInfo.offset);
        MediaCodec.BufferInfo inputInfo = inputBuffer.bufferInfo;
        ((Buffer) data).limit(inputInfo.offset + inputInfo.size);
        boolean endOfStream = (inputBuffer.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // The dummy chunk is one frame of 16-bit PCM, outChannels × 2 bytes (4 for stereo), read
        // from position 0 of the end-of-stream buffer.
        if (endOfStream) {
            // feed a short dummy chunk so that the remaining pending data gets flushed
            if ((pendingInput != null && pendingInput.position() > 0 || currentOutput != null) && data.remaining() <= 0) {
                ((Buffer) data).position(0);
                ((Buffer) data).limit(outChannels * 2);
            }
        }
        try {
            // Each pass picks the rate, produces a PCM chunk or none yet, then drains that chunk
            // into output buffers.
            while (running && data.remaining() > 0) {
                int sampleRate = resolveSampleRate(inputBuffer.bufferInfo.presentationTimeUs);
                ByteBuffer pcm;
                int inputLeft;
                // Without a resampler the whole input is channel-converted in one go. inputLeft is
                // 0, so on an end-of-stream buffer this chunk counts as the last one.
                if (resampler == null) {
                    pcm = BufferUtils.convertChannels(data, outChannels, format.channels);
                    inputLeft = 0;
                } else {
                    // A chunk is resampled only when the transfer into pendingInput reports true,
                    // the rate is changing, or the stream is ending. Otherwise pcm stays null and
                    // the loop keeps transferring.
                    if (sampleRate == activeSampleRate && !BufferUtils.transfer(data, pendingInput) && !endOfStream) {
                        pcm = null;
                    } else {
                        // On a rate change or at the end of the stream, pendingInput is flipped so
                        // that only the bytes gathered so far are resampled. If it is empty, the
                        // loop goes round again, and resolveSampleRate can then switch rates.
                        if (sampleRate != activeSampleRate || endOfStream) {
                            if (pendingInput.position() <= 0) {
                                continue;
                            }
                            ((Buffer) pendingInput).flip();
                        }
                        // The final argument is true before a rate switch, and at end of stream
                        // once the input is used up.
                        resampler.process(pendingInput, resampleOutput, pendingInput.remaining(),
                                sampleRate != activeSampleRate || endOfStream && data.remaining() <= 0);
                        pcm = BufferUtils.convertChannels(resampleOutput, outChannels, format.channels);
                        ((Buffer) pendingInput).clear();
                    }
                    inputLeft = data.remaining();
                }
                if (pcm != null) {
                    // Only the chunk produced after all input of an end-of-stream buffer is used
                    // may send a short, partly filled output buffer.
                    boolean lastChunk = endOfStream && inputLeft <= 0;
                    while (running && pcm.remaining() > 0) {
                        if (currentOutput == null) {
                            currentOutput = takeOutputBuffer();
                        }
                        // Null means a stop came while waiting for a free buffer; the finally
                        // block still releases the input.
                        if (currentOutput == null) {
                            return;
                        }
                        // An output buffer that is not yet full is kept and filled further, unless
                        // this is the last chunk.
                        if (!BufferUtils.transfer(pcm, currentOutput.buffer) && !lastChunk) {
                            continue;
                        }
                        // The last, partial buffer is sized to its filled bytes; every other
                        // buffer is sent at full capacity.
                        if (lastChunk && currentOutput.buffer.position() > 0) {
                            ((Buffer) currentOutput.buffer).flip();
                            currentOutput.bufferInfo.size = currentOutput.buffer.remaining();
                        } else {
                            currentOutput.bufferInfo.size = currentOutput.buffer.capacity();
                        }
                        // Gain is applied in place on 16-bit samples, before mixing.
                        if (format.volume != 1.0F) {
                            BufferUtils.adjustVolume(currentOutput.buffer, currentOutput.buffer, format.volume, 0,
                                    currentOutput.buffer.remaining(), 16);
                        }
                        int outSize;
                        if (effectProcessor != null) {
                            // The mixer receives the buffer stamped with the current timeline
                            // position. A negative result means nothing was mixed, and the
                            // buffer's own samples go on at half volume.
                            currentOutput.bufferInfo.presentationTimeUs = presentationUs;
                            currentOutput.timestampUs = presentationUs;
                            outSize = effectProcessor.mixSamples(currentOutput, currentOutput);
                            if (outSize < 0) {
                                outSize = currentOutput.buffer.remaining();
                                BufferUtils.adjustVolume(currentOutput.buffer, currentOutput.buffer, 0.5F, 0,
                                        currentOutput.buffer.remaining(), 16);
                            }
                        } else {
                            outSize = currentOutput.buffer.remaining();
                        }
                        if (outSize > 0) {
                            currentOutput.bufferInfo.offset = 0;
                            currentOutput.bufferInfo.size = outSize;
                            totalBytesOut += (long) outSize;
                            // Keeps the offset and size set just above and copies the input
                            // buffer's flags. This is how the end-of-stream flag
                            // reaches the encoder.
                            currentOutput.bufferInfo.set(0, outSize,
                                    presentationUs, inputBuffer.bufferInfo.flags);
                            currentOutput.timestampUs = presentationUs;
                            writeOutput(currentOutput);
                            // The timeline advances by the duration of all bytes sent so far, at 2
                            // bytes per sample. The buffer just written carries the earlier value,
                            // which is its start time. Example: 44100 Hz stereo with 4096 bytes
                            // sent gives 4096 × 1000000 / 176400 = 23219 µs.
                            presentationUs = adjustTimestamp(totalBytesOut * 1000000L / (format.sampleRate * format.channels * 2L));
                        }
                        currentOutput = null;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and not passed on.
            e.printStackTrace();
        } finally {
            inputBuffer.release();
        }
    }

    /**
     * Waits in 10 ms steps while running and the pool is empty. It returns the oldest free buffer,
     * or null if the pool is still empty after a stop or the wait is interrupted.
     */
    private MediaBuffer takeOutputBuffer() {
        try {
            synchronized (outputPool) {
                while (running && outputPool.isEmpty()) {
                    outputPool.wait(10L);
                }
                if (!outputPool.isEmpty()) {
                    return outputPool.remove(0);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Clearing position, flags and size keeps a stale end-of-stream flag or length from carrying
     * into the next use. After a stop, returned buffers are not pooled again.
     */
    private void releaseBuffer(MediaBuffer buffer) {
        synchronized (outputPool) {
            if (!running) {
                return;
            }
            ((Buffer) buffer.buffer).clear();
            buffer.bufferInfo.flags = 0;
            buffer.bufferInfo.size = 0;
            outputPool.add(buffer);
            outputPool.notifyAll();
        }
    }

    /**
     * In PcmSilenceSource mode, once the written buffer's timestamp reaches endTimeUs, the source
     * is stopped and the encoder input closed. Example: with endTimeUs 3,000,000 the stream ends
     * after the first buffer stamped at or past 3 s.
     */
    private void writeOutput(MediaBuffer buffer) {
        encoder.processFrame(buffer);
        if (extraSource != null && presentationUs >= endTimeUs) {
            extraSource.stop();
            sendEndOfStream();
        }
    }

    /**
     * An empty MediaBuffer with null data is what closes the encoder input; nothing is sent before
     * the encoder exists.
     */
    private void sendEndOfStream() {
        if (encoder != null) {
            encoder.processFrame(new MediaBuffer(null, 0L));
        }
    }

    /**
     * Missing keys read as 0. In copy mode this format is also the one reported to the pipeline.
     */
    private void updateFormat(MediaFormat mediaFormat) {
        outputFormat = mediaFormat;
        outSampleRate = MediaFormatUtils.getIntOrDefault(mediaFormat, MediaFormat.KEY_SAMPLE_RATE, 0);
        outChannels = MediaFormatUtils.getIntOrDefault(mediaFormat, MediaFormat.KEY_CHANNEL_COUNT, 0);
    }

    public AudioProcessFormat getFormat() {
        return format;
    }

    /**
     * 开始 Reader 和 Writer，还是先判断输入文件是否存在啦，阈值啦，声音文件是否需要处理啦。
     *
     * @return 是否可以开始
     */
    public boolean startProcessing() {
        // passthrough starts true for an empty or missing path. A gain of 0 or below, an
        // unreadable track, or a failed seek to the range also sets it.
        boolean passthrough = TextUtils.isEmpty(sourcePath) || !(new File(sourcePath).exists());
        if (!passthrough) {
            if (format.volume <= 0f) {
                passthrough = true;
            } else {
                reader = new MediaExtractorWrapper(sourcePath, true);
                MediaFormat sourceFormat = reader.prepareTrack();
                if (sourceFormat == null || reader.seekTo(format.rangeStart, format.rangeEnd, 0x02) < 0) {
                    passthrough = true;

                } else if (needsProcessing(sourceFormat)) {
                    // The extractor served only for this check; the decoder reopens the file
                    // below.
                    reader.stop();

                } else {
                    // Copy mode creates no encoder, decoder or timeScaler; the reader's callbacks
                    // drive the rest.
                    updateFormat(sourceFormat);
                    reader.setListener(readerListener);
                    reader.start();
                    running = true;
                    return true;
                }
            }
        }

        // Without allowPassThrough, an unusable source fails the start.
        if (passthrough && !allowPassThrough) {
            return false;
        }

        // Resetting activeSampleRate to -1 forces resolveSampleRate to set up the resampler on the
        // first buffer.
        activeSampleRate = -1;
        resampler = null;
        encoder = new AudioEncoder(format.sampleRate, format.channels, false);
        encoder.setListener(encoderListener);
        if (!encoder.reset()) {
            return false;
        }
        encoder.startAtBeginning();

        // timeScaler must exist before queryDurationUs below, which uses it to turn the range into
        // an output duration.
        timeScaler = new SpeedController(format.speeds);

        // get original audio decoder and output format
        if (!passthrough) {
            decoder = new ExtractorMediaPlayer();
            decoder.setDataSourcePath(sourcePath);

            // A decoder that cannot prepare falls back to PcmSilenceSource mode when that is
            // allowed.
            if (!decoder.prepare()) {
                if (!allowPassThrough) {
                    return false;
                }
                passthrough = true;
            } else {
                decoder.setCallback(decoderListener);
                decoder.seekWithSync(format.rangeStart, format.rangeEnd, false);
                decoder.start();
            }
        }

        if (passthrough) {
            outSampleRate = format.sampleRate;
            outChannels = format.channels;
            boolean emptyAudio = TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists();
            // With no file, the range length is used as is; otherwise queryDurationUs measures the
            // file and applies the speed segments. endTimeUs is offset by the current timeline, so
            // a setTimestamp value shifts the end as well.
            long duration = emptyAudio ? (format.rangeEnd - format.rangeStart) : queryDurationUs(sourcePath);
            endTimeUs = duration + presentationUs;
            extraSource = new PcmSilenceSource(format.sampleRate, format.channels);
            extraSource.setCallback(muxerListener);
            extraSource.start();
        }
        running = true;
        return true;
    }

    /**
     * Returns the speed-adjusted length of the selected range in microseconds, or 0 when the
     * metadata cannot be read or parsed. The range end is clamped to the file duration when it
     * lies past it or before the start. A negative end means the rest of the file. Example: a 10 s
     * file with range 2,000,000 to -1 measures from 2 s to 10 s.
     */
    private long queryDurationUs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The metadata duration is in milliseconds; multiplying by 1000 gives microseconds.
            long duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;

            long startUs = Math.max(format.rangeStart, 0L);
            if (format.rangeEnd > duration || (format.rangeEnd >= 0L && format.rangeEnd < format.rangeStart)) {
                format.rangeEnd = duration;
            }
            long endUs = format.rangeEnd >= 0L ? format.rangeEnd : duration;
            return timeScaler.getAdjustedDuration(startUs, endUs);
        } catch (RuntimeException re) {

        } finally {
            try {
                retriever.release();
            } catch (Exception re) {
            }
        }
        return 0L;
    }

    /**
     * Tears the stages down before reporting upward, so both the encoder's onStopped and the
     * extractor's end stop everything.
     */
    @Override
    protected boolean notifyStarted() {
        run();
        return super.notifyStarted();
    }

    /**
     * Stops every stage that was created. running is cleared first so that loops and pool waits
     * end. Each stage's callback is cleared before it is stopped, so nothing raised while stopping
     * reaches this object.
     */
    @Override
    public void run() {
        running = false;
        if (decoder != null) {
            decoder.setCallback(null);
            decoder.stop();
        }
        if (extraSource != null) {
            extraSource.setCallback(null);
            extraSource.stop();
        }
        if (encoder != null) {
            encoder.setListener(null);
            encoder.requestStop();
        }
        if (reader != null) {
            reader.setListener(null);
            reader.stop();
        }
    }

    @Override
    protected boolean isAudio() {
        return true;
    }

}
