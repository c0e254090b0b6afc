package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Implementations return null when no codec fits.
 */
public interface CodecSelector {
    /**
     * A CodecSelector instance is used to search an available codec from the MediaCodecList and initialize
     * the codec properly.
     *
     * The default instance delegates encoder selection to <code>CodecSelectionUtils</code> and
     * returns null when a decoder is requested.
     */
    CodecSelector DEFAULT = new CodecSelector() {
        @Override
        public CodecInfo select(@NonNull Map<String, Object> params, boolean isEncoder) {
            if (isEncoder) {
                return CodecSelectionUtils.selectCodec(params);
            }
            return null;
        }
    };

    CodecInfo select(@NonNull Map<String, Object> params, boolean isEncoder);
}
