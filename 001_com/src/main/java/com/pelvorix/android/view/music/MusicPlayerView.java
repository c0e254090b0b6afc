package com.pelvorix.android.view.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFile;

/**
 * The music page's mini player bar: the track's cover inside its progress ring, its name and
 * artist, and previous, play/pause and next buttons told to the OnPlayerViewListener. Hidden while
 * no track is loaded.
 */
public class MusicPlayerView extends LinearLayout {

    /** What the bar's buttons ask for. */
    public interface OnPlayerViewListener {
        void togglePlayPause();

        void playPrevious();

        void playNext();
    }

    private MusicProgressView progressView;
    private TextView nameView;
    private TextView authorView;
    private Button playButton;
    private OnPlayerViewListener listener;

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = findViewById(R.id.music_progress);
        nameView = findViewById(R.id.music_name);
        authorView = findViewById(R.id.music_author);
        playButton = findViewById(R.id.music_play);
        playButton.setOnClickListener(v -> {
            listener.togglePlayPause();
        });
        findViewById(R.id.music_prev).setOnClickListener(v -> {
            listener.playPrevious();
        });
        findViewById(R.id.music_next).setOnClickListener(v -> {
            listener.playNext();
        });
    }

    public void setOnPlayerViewListener(OnPlayerViewListener listener) {
        this.listener = listener;
    }

    public void setProgress(long current, long total) {
        progressView.setProgress(current, total);
    }

    /** The button offers pause while playing, else play. */
    public void setPlaying(boolean playing) {
        playButton.setText(playing ? R.string.music_pause : R.string.music_play);
        playButton.setSelected(playing);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setAuthor(String author) {
        authorView.setText(author);
    }

    /** Shows the bar with the icon of the track at path. */
    public void setMusicPath(String path) {
        FileObject file = TextUtils.isEmpty(path) ? null : LocalFile.fromPath(path);
        if (file != null) {
            IconLoader.loadIcon(file, progressView);
            setVisibility(View.VISIBLE);
        }
    }

    /** No track: the bar is emptied and hidden. */
    public void clear() {
        setVisibility(View.GONE);
        nameView.setText("");
        authorView.setText("");
        progressView.setProgress(0, 0);
        setPlaying(false);
    }
}
