package com.pelvorix.chromecast;

import android.content.Context;

/** Stand-in for the Chromecast sender library's implementation: the stand-in receiver of ChromeCast. */
public class ChromeCastImpl extends ChromeCast {
    public ChromeCastImpl(Context context) {
    }
}
