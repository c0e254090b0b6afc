package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/** Stand-in for ExoPlayer 1.x's framework sample source: a content uri or a file path to play. */
public final class FrameworkSampleSource {
    private final Context context;
    private final Uri uri;
    private final Map<String, String> headers;
    private final String path;

    public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
        this.path = null;
    }

    public FrameworkSampleSource(String path) {
        this.context = null;
        this.uri = null;
        this.headers = null;
        this.path = path;
    }

    void setAsDataSourceOf(MediaPlayer player) throws IOException {
        if (path != null) {
            player.setDataSource(path);
        } else {
            player.setDataSource(context, uri, headers);
        }
    }
}
