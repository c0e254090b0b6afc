package com.pelvorix.chromecast;

/** Stand-in for the Chromecast sender library's media metadata: the cover picture's address. */
public class MediaMetaData {
    public String imageUrl;
}
