package com.pelvorix.chromecast;

import android.content.Context;

/** Stand-in for the Chromecast sender library's implementation (see ChromeCast): finds no receiver. */
public class ChromeCastImpl extends ChromeCast {
    public ChromeCastImpl(Context context) {
    }
}
