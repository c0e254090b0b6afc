/*
 * Thin pass-through around a MediaCodec that also keeps four process-wide instance counters, audio
 * or video by encoder or decoder, for logging. The constructor creates the codec, decides its
 * category and increments one counter. release decrements the same counter using the flags stored
 * at creation, so each wrapper should be released once to keep the counts balanced. Other methods
 * forward to the codec, with fallbacks for the per-index buffer getters and getInputFormat below
 * API 21.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A wrapper class around MediaCodec. It counts the audio or video encoder/decoder
 * instances which are currently in use.
 */
public class MediaCodecWrapper {
    /**
     * Static atomics, so codecs created and released on different threads update the shared counts
     * without locking.
     */
    private static AtomicInteger audioEncoderCount = new AtomicInteger();
    private static AtomicInteger audioDecoderCount = new AtomicInteger();
    private static AtomicInteger videoEncoderCount = new AtomicInteger();
    private static AtomicInteger videoDecoderCount = new AtomicInteger();

    private MediaCodec codec;
    private boolean audio;
    private boolean encoder;

    /**
     * With byType, codecName is a mime; the category comes from its prefix and the encoder
     * argument. Otherwise codecName is a component name, and both flags are read from the codec's
     * own info, with audio reflecting the last supported type. If creation throws, no counter
     * changes; failures after creation are swallowed and the codec is kept.
     */
    private MediaCodecWrapper(@NonNull String codecName, boolean byType, boolean encoder) throws IOException {
        if (byType) {
            if (encoder) {
                codec = MediaCodec.createEncoderByType(codecName);
            } else {
                codec = MediaCodec.createDecoderByType(codecName);
            }
        } else {
            codec = MediaCodec.createByCodecName(codecName);
        }

        try {
            if (byType) {
                audio = codecName.startsWith("audio/");
            } else {
                MediaCodecInfo info = codec.getCodecInfo();
                encoder = info.isEncoder();
                for (String mime : info.getSupportedTypes()) {
                    audio = mime.startsWith("audio/");
                }
            }
            // Needed because the encoder parameter shadows the field. In the by-name case the
            // parameter now holds the role read from the codec.
            this.encoder = encoder;
            incrementCount(audio, encoder);
            MediaLog.logInfo("MCWrapper", "[" + (audio ? "a" : "v") + (encoder ? "enc" : "dec") +
                    "] after create instance count: " +
                    "ae:" + audioEncoderCount +
                    " ad:" + audioDecoderCount +
                    " ve:" + videoEncoderCount +
                    " vd:" + videoDecoderCount);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The encoder argument has no effect on this path, because the constructor reads the role from
     * the codec itself.
     */
    public static MediaCodecWrapper createByCodecName(@NonNull String codecName) throws IOException {
        return new MediaCodecWrapper(codecName, false, false);
    }

    public static MediaCodecWrapper createDecoder(@NonNull String mime) throws IOException {
        return new MediaCodecWrapper(mime, true, false);
    }

    public static MediaCodecWrapper createEncoder(@NonNull String mime) throws IOException {
        return new MediaCodecWrapper(mime, true, true);
    }

    /**
     * Picks the counter with the same audio and encoder pair that incrementCount uses, so creation
     * and release stay symmetric.
     */
    private static void decrementCount(boolean audio, boolean encoder) {
        if (audio) {
            if (encoder) {
                audioEncoderCount.decrementAndGet();
            } else {
                audioDecoderCount.decrementAndGet();
            }
        } else {
            if (encoder) {
                videoEncoderCount.decrementAndGet();
            } else {
                videoDecoderCount.decrementAndGet();
            }
        }
    }

    private static void incrementCount(boolean audio, boolean encoder) {
        if (audio) {
            if (encoder) {
                audioEncoderCount.incrementAndGet();
            } else {
                audioDecoderCount.incrementAndGet();
            }
        } else {
            if (encoder) {
                videoEncoderCount.incrementAndGet();
            } else {
                videoDecoderCount.incrementAndGet();
            }
        }
    }

    public void configure(@Nullable MediaFormat format,
                          @Nullable Surface surface,
                          @Nullable MediaCrypto crypto,
                          int flags) {
        codec.configure(format, surface, crypto, flags);
    }

    public final Surface createInputSurface() {
        return codec.createInputSurface();
    }

    public final int dequeueInputBuffer(long timeoutUs) {
        return codec.dequeueInputBuffer(timeoutUs);
    }

    public final int dequeueOutputBuffer(@NonNull MediaCodec.BufferInfo info, long timeoutUs) {
        return codec.dequeueOutputBuffer(info, timeoutUs);
    }

    public final void flush() {
        codec.flush();
    }

    public MediaCodecInfo getCodecInfo() {
        return codec.getCodecInfo();
    }

    /**
     * API 21 and later fetch one buffer by index; older levels index into the full buffer array.
     */
    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            return codec.getInputBuffers()[index];
        }
    }

    public ByteBuffer[] getInputBuffers() {
        return codec.getInputBuffers();
    }

    /**
     * Below API 21 an empty format is returned instead of null, so callers can query it without a
     * null check.
     */
    public final MediaFormat getInputFormat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputFormat();
        } else {
            return new MediaFormat();
        }
    }

    public final String getName() {
        return codec.getName();
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            return codec.getOutputBuffers()[index];
        }
    }

    public final MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) throws MediaCodec.CryptoException {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    /**
     * Decrements the counter for the category recorded at creation and logs the new totals. Each
     * call decrements, so call it once per wrapper.
     */
    public final void release() {
        codec.release();
        decrementCount(audio, encoder);
        MediaLog.logInfo("MCWrapper", "[" + (audio ? "a" : "v") + (encoder ? "enc" : "dec") +
                "] after release instance count: " +
                "ae:" + audioEncoderCount +
                " ad:" + audioDecoderCount +
                " ve:" + videoEncoderCount +
                " vd:" + videoDecoderCount);
    }

    public final void releaseOutputBuffer(int index, boolean render) {
        codec.releaseOutputBuffer(index, render);
    }

    public final void signalEndOfInputStream() {
        codec.signalEndOfInputStream();
    }

    public final void start() {
        codec.start();
    }

    public final void stop() {
        codec.stop();
    }
}
