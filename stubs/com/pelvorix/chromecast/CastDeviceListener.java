package com.pelvorix.chromecast;

/** Stand-in for the Chromecast sender library's CastDeviceListener (its events are not sent by the stand-in receiver of ChromeCast). */
public interface CastDeviceListener {
}
