package com.pelvorix.android.pop.app;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelvorix.android.pop.esclasses.ESActivity;

/**
 * Plays the video the intent's data names, with the platform's playback controls.
 */
public class PopVideoPlayer extends ESActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        if (getIntent().getData() != null) {
            videoView.setVideoURI(getIntent().getData());
            videoView.start();
        }
    }
}
