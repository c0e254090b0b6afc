package com.pelvorix.chromecast;

/** Stand-in for the Chromecast sender library's ChromeCastConnectionListener (see ChromeCast: no receiver ever calls it). */
public interface ChromeCastConnectionListener {
}
