package app.core;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.TrackRenderer;

import java.util.Collections;
import java.util.List;

/**
 * The player's text renderer: timed text of the source (message 2, the text shown from now on, or
 * null when none) goes to the output as cues on the output's looper.
 */
public class SubtitleTrackRenderer extends TrackRenderer {

    private final TextOutput output;
    private final Handler handler;

    public SubtitleTrackRenderer(FrameworkSampleSource source, TextOutput output, Looper looper) {
        this.output = output;
        this.handler = new Handler(looper);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType != 2) {
            return;
        }
        final List<SubtitleCue> cues = message == null || message.toString().isEmpty()
                ? Collections.<SubtitleCue>emptyList()
                : Collections.singletonList(new SubtitleCue(message.toString()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                output.onCues(cues);
            }
        });
    }
}
