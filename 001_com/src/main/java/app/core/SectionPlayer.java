package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * One section of the editor's combined timeline (an intro or outro card shown for its duration;
 * the video section overrides every method). A started section runs on the clock, tells its
 * listener the time every 50 ms, and stops at its end with onCompleted.
 */
public class SectionPlayer {

    /** Told the section's time while it plays, and when it reaches its end. */
    public interface SectionListener {
        void onCompleted();

        void onProgress(int timeMills);
    }

    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SectionListener listener;
    private int position;
    private long startedAt = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int time = getCurrentTime();
            if (time >= duration) {
                position = duration;
                startedAt = -1;
                if (listener != null) {
                    listener.onCompleted();
                }
                return;
            }
            if (listener != null) {
                listener.onProgress(time);
            }
            handler.postDelayed(this, 50);
        }
    };

    public SectionPlayer(int duration) {
        this.duration = duration;
    }

    /** For a section that keeps its own time and length. */
    protected SectionPlayer() {
        this(0);
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentTime() {
        if (startedAt < 0) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    /** Plays from the current time; at the end it starts over. */
    public void start() {
        if (isPlaying()) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void pause() {
        position = getCurrentTime();
        startedAt = -1;
        handler.removeCallbacks(tick);
    }

    public void seekTo(int timeMills) {
        boolean playing = isPlaying();
        pause();
        position = Math.max(0, Math.min(duration, timeMills));
        if (playing) {
            start();
        }
    }

    /** Stops and goes back to the start. */
    public void stop() {
        pause();
        position = 0;
    }

    public void setSectionListener(SectionListener listener) {
        this.listener = listener;
    }
}
