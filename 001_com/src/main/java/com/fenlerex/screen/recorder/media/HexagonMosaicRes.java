package com.fenlerex.screen.recorder.media;

import com.pelvorix.android.pop.R;

public final class HexagonMosaicRes {
    /**
     * String resource holding the hexagon mosaic fragment shader.
     */
    public static final int hexagon_mosaic_frag = R.string.hexagon_mosaic_frag;
}
