package app.core;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a stretch [start, end] (ms) of a music file at a volume, once or looping: the background
 * music preview of the editor. Positions passed to seek count from the start of the stretch.
 */
public class BgmPlayer {
    private MediaPlayer player;
    private String path;
    private int rangeStart;
    private int rangeEnd = -1;
    private float volume = 1f;
    private boolean looping;
    private Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onError(BgmPlayer player, Exception error);
    }

    public interface CompletionListener {
        void onCompletion(BgmPlayer player);
    }

    private CompletionListener completionListener;

    // Keeps playback inside the stretch: at its end it starts over or stops.
    private final Runnable rangeWatcher = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) {
                return;
            }
            if (rangeEnd > 0 && player.getCurrentPosition() >= rangeEnd) {
                if (looping) {
                    player.seekTo(rangeStart);
                } else {
                    player.pause();
                    notifyCompletion();
                    return;
                }
            }
            handler.postDelayed(this, 50);
        }
    };

    public void setPath(String path) {
        this.path = path;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    private void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    public void setRange(int start, int end) {
        rangeStart = Math.max(0, start);
        rangeEnd = end;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setLooper(boolean looping) {
        this.looping = looping;
    }

    public boolean prepare() {
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.setVolume(volume, volume);
            player.setOnCompletionListener(mp -> {
                if (looping) {
                    mp.seekTo(rangeStart);
                    mp.start();
                } else {
                    notifyCompletion();
                }
            });
            player.seekTo(rangeStart);
            return true;
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, e);
            }
            release();
            return false;
        }
    }

    public void start() {
        if (player != null) {
            player.start();
            handler.removeCallbacks(rangeWatcher);
            handler.post(rangeWatcher);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void seek(int position) {
        if (player != null) {
            player.seekTo(rangeStart + Math.max(0, position));
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void release() {
        handler.removeCallbacks(rangeWatcher);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
