/*
 * Shows a grid of music files together with an embedded player bar driven by a MusicController.
 * initPlayer creates the player view and controller. onResume attaches the playback listener and
 * starts a Handler loop that refreshes progress every 500 ms, and onStop cancels that loop.
 * Controller events go through the listener to refreshPlayerState, which fills in title, artist
 * and play state and may load track info on a background thread. Tapping a file sends all the
 * page's non-directory entries as a playlist to PopAudioPlayer instead of playing in place.
 */
package com.pelvorix.android.view.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.MediaPlayerController;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.fs.FileObject;

import app.core.FileBrowserHost;
import app.core.PlayItem;
import app.core.ResourceCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFileGridView extends FileGridViewWrapper implements MusicPlayerView.OnPlayerViewListener {

    private MusicPlayerView playerView;
    private MusicController controller;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructed this view.
     */
    private Handler handler;
    private Runnable progressUpdater;
    /**
     * Forwards controller events to the player bar. Settings changes and start or pause refresh
     * the displayed state, while stop and release end the progress loop.
     */
    private MusicController.PlaybackListener listener = new MusicController.PlaybackListener() {

        @Override
        public void onSettingsChanged(int currentSettings) {
            refreshPlayerState();
            scheduleProgressUpdate();
        }

        @Override
        public void onCompleted(int state) {
            // On completion the bar is filled to 100 of 100, whatever the track length.
            playerView.setProgress(100, 100);
        }

        @Override
        public void onPrepared(int state) {

        }

        @Override
        public void onBuffering(int state) {

        }

        @Override
        public void onStarted(int state) {
            refreshPlayerState();
        }

        @Override
        public void onPaused(int state) {
            refreshPlayerState();
        }

        @Override
        public void onStopped(int state) {
            stopProgressUpdates();
        }

        // With no player the selection is ignored; otherwise the index moves, and playback starts
        // only when playImmediately is set.
        @Override
        public void onItemSelected(int pos, boolean playImmediately) {
            if (controller.getPlayer() != null) {
                controller.getPlayer().setCurrentIndex(pos);
                if (playImmediately) {
                    controller.getPlayer().startPlayback();
                }
            }
        }

        @Override
        public void onReleased() {
            stopProgressUpdates();
        }
    };

    public MusicFileGridView(Activity context, FileBrowserHost host,
                             Callbacks callbacks) {
        super(context, host, callbacks);
        handler = new Handler();
        // One progress tick, which reschedules itself at the end and so repeats until
        // stopProgressUpdates removes it. A prepared track with a non-positive duration shows 0,
        // and an unprepared one shows 0 of 1000 and the play icon. With no player the bar is
        // cleared.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (controller.getPlayer() != null) {
                    if (controller.getPlayer().isPrepared()) {
                        long duration = controller.getPlayer().getDuration();
                        if (duration <= 0) {
                            playerView.setProgress(0, duration);
                        } else {
                            long position = controller.getPlayer().getPosition();
                            // The position is capped at the duration; for example a reported
                            // 185000 with a duration of 180000 is shown as 180000 of 180000.
                            if (position > duration) {
                                position = duration;
                            }

                            playerView.setProgress(position, duration);
                        }
                    } else {
                        playerView.setProgress(0, 1000);
                        playerView.setPlaying(false);
                    }
                } else {
                    playerView.clear();
                }
                scheduleProgressUpdate();
            }
        };
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    private void scheduleProgressUpdate() {
        scheduleProgressUpdateDelayed(500);
    }

    /**
     * Any pending tick is removed before posting, so repeated calls leave a single queued tick
     * instead of stacking loops.
     */
    private void scheduleProgressUpdateDelayed(int delay) {
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, delay);
    }

    /**
     * Does nothing until both context and playerView exist. The play state is prepared and not
     * paused; a blank title falls back to the file name taken from the path, and a missing artist
     * becomes an empty string.
     */
    private void refreshPlayerState() {
        if (context != null && playerView != null) {
            if (controller != null && controller.getPlayer() != null) {
                boolean isPlaying = controller.getPlayer().isPrepared() && !controller.getPlayer().isPaused();
                playerView.setPlaying(isPlaying);
                final PlayItem item = controller.getPlayer().getCurrentItem();
                String path = "";
                String name = controller.getPlayer().getTitle();
                String author = null;
                if (item != null) {
                    path = item.path;
                    if (item.isInfoLoaded()) {
                        author = controller.getPlayer().getArtist();
                    } else {
                        // Load the track info in the background, then refresh if it is still the current item
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    item.loadInfo();
                                    // The item is compared by reference with the player's current
                                    // item, so info that finishes loading after the track has
                                    // changed does not trigger a refresh.
                                    if (controller.getPlayer() != null && item == controller.getPlayer().getCurrentItem()) {
                                        if (item.isInfoLoaded() && context != null) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshPlayerState();
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception ignore) {
                                    ignore.printStackTrace();
                                }
                            }
                        }).start();

                    }
                } else {
                    playerView.clear();
                }
                if (TextUtils.isEmpty(name)) {
                    name = PathUtils2.getFileName(path);
                }
                if (TextUtils.isEmpty(author)) {
                    author = "";
                }
                playerView.setName(name);
                playerView.setAuthor(author);
                playerView.setMusicPath(path);
            } else {
                playerView.clear();
            }
        }
    }

    /** A tapped song plays in the list of the page's songs, so next and previous go through them. */
    @Override
    public void openItem(FileObject item) {
        if (item.isDirectory()) {
            super.openItem(item);
            return;
        }
        // Playlist order follows getItems, with directories skipped. The list is passed through a
        // static setter before the activity starts, and the intent's data names the tapped file.
        List<String> paths = new ArrayList<>();
        for (FileObject f : getItems()) {
            if (!f.isDirectory()) {
                paths.add(f.getPath());
            }
        }
        PopAudioPlayer.setPlaylist(paths.toArray(new String[0]));
        context.startActivity(new Intent(context, PopAudioPlayer.class)
                .setData(Uri.fromFile(new File(item.getPath()))).putExtra("hasplaylist", true));
    }

    @Override
    protected int getLayoutId() {
        return 2131493542;
    }

    @Override
    protected void initPlayer() {
        super.initPlayer();
        playerView = (MusicPlayerView) findView(R.id.view_music_player);
        playerView.setOnPlayerViewListener(this);
        controller = new MusicController();
        controller.init(getActivity());
    }

    @Override
    public void togglePlayPause() {
        if (controller != null) {
            controller.togglePlayPause();
            MediaPlayerController player = controller.getPlayer();
            if (player != null) {
                playerView.setPlaying(controller.getPlayer().isPrepared() && !controller.getPlayer().isPaused());
            } else {
                playerView.setPlaying(false);
            }
        }
    }

    @Override
    public void playPrevious() {
        if (controller != null) {
            controller.playPrevious();
        }
    }

    @Override
    public void playNext() {
        if (controller != null) {
            controller.playNext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onPause();
        }
        // Runs on every pause, even when no controller was created.
        ResourceCleaner.trackExitMusic(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (controller != null) {
            controller.onStop();
        }
        // Cancels the pending progress tick so the loop stops while the view is stopped.
        stopProgressUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            // The listener is set before controller.onResume, so any callback fired during that
            // call already reaches this view.
            controller.setPlaybackListener(listener);
            controller.onResume();
            scheduleProgressUpdate();
        }
    }
}
