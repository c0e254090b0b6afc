package com.pelvorix.chromecast;

import android.graphics.Bitmap;

/** What is being cast: its name, the address the receiver fetches, its type, its own path and its icon. */
public class MediaInfo {
    public String name;
    public String url;
    public String mimeType;
    public String oriPath;
    public Bitmap bitmap;
}
