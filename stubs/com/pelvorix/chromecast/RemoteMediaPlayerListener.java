package com.pelvorix.chromecast;

/** Stand-in for the Chromecast sender library's RemoteMediaPlayerListener (its events are not sent by the stand-in receiver of ChromeCast). */
public interface RemoteMediaPlayerListener {
}
