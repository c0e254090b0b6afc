/*
 * Pairs a codec wrapper with its MediaFormat in two final public fields; toString reads the codec
 * name, so it relies on the non-null contract.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaFormat;

import androidx.annotation.NonNull;

/**
 * Holds a {@link MediaCodecWrapper} together with its MediaFormat.
 */
public class CodecInfo {
    public final MediaCodecWrapper codec;
    public final MediaFormat format;

    public CodecInfo(@NonNull MediaCodecWrapper codec, @NonNull MediaFormat format) {
        this.codec = codec;
        this.format = format;
    }

    @Override
    public String toString() {
        return "CodecInfo: " + codec.getName() + " " + format.toString();
    }
}
