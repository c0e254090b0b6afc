package com.pelvorix.chromecast;

/** Stand-in for the Chromecast sender library's CastDeviceListener (see ChromeCast: no receiver ever calls it). */
public interface CastDeviceListener {
}
