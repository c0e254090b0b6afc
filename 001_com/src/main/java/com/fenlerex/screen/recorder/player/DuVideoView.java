package com.fenlerex.screen.recorder.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The local player's video surface: a VideoView whose error callback also carries a readable
 * message built from the player's error codes.
 */
public class DuVideoView extends VideoView {

    public interface OnVideoErrorListener {
        boolean onError(MediaPlayer player, int what, int extra, String message);
    }

    public DuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnErrorListener(OnVideoErrorListener listener) {
        super.setOnErrorListener((mp, what, extra) -> listener.onError(mp, what, extra, "MediaPlayer error what=" + what + " extra=" + extra));
    }
}
