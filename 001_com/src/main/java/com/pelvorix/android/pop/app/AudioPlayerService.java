package com.pelvorix.android.pop.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.pelvorix.android.ui.notification.NotificationHelper;
import com.pelvorix.android.util.PathUtils2;

import app.core.PlayItem;
import app.core.PlayList;
import app.core.PlayListController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Plays audio in the background with Android's MediaPlayer, one entry of its PlayListController
 * after the other. It is started with the intent that PopAudioPlayer gets (a file as data, or the
 * playlist PopAudioPlayer.setPlaylist holds when "hasplaylist" is set; "isadd" queues instead of
 * playing), and bound (LocalBinder) by the players that show and drive it.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener {

    /** Hands the running service to a client in this process. */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private PlayListController playList = new PlayListController();
    private PopAudioPlayer.PlayerListener listener;
    private MediaPlayer player;
    /** The entry the player holds, -1 for none. */
    private int loadedIndex = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            List<String> paths = intent.getBooleanExtra("hasplaylist", false) ? PopAudioPlayer.getPlaylist()
                    : intent.getData() == null ? null
                    : Arrays.asList("file".equals(intent.getData().getScheme()) ? intent.getData().getPath() : intent.getData().toString());
            if (paths != null && !paths.isEmpty()) {
                if (intent.getBooleanExtra("isadd", false)) {
                    enqueuePaths(paths);
                } else {
                    playList = new PlayListController();
                    loadedIndex = -1;
                    enqueuePaths(paths);
                    playTrackAt(0);
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        hideNotification();
        super.onDestroy();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        loadedIndex = -1;
        playList.setStatus(PlayListController.STATUS_STOPPED);
    }

    /** Loads the current entry into a new MediaPlayer and starts it; false when it can't be played. */
    private boolean playCurrent() {
        release();
        PlayItem item = playList.getCurrentItem();
        if (item == null) {
            return false;
        }
        Uri uri = PathUtils2.isLocalPath(item.path) ? Uri.fromFile(new File(item.path)) : Uri.parse(item.path);
        player = MediaPlayer.create(this, uri);
        if (player == null) {
            return false;
        }
        loadedIndex = playList.getCurrentIndex();
        player.setOnCompletionListener(this);
        player.start();
        playList.setStatus(PlayListController.STATUS_PLAYING);
        if (listener != null) {
            listener.onIndexChanged(loadedIndex);
        }
        return true;
    }

    /** At the end of an entry the next one plays, as the play mode says; after the last, playback ends. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playList.moveBy(1)) {
            playCurrent();
        } else {
            release();
            if (listener != null) {
                listener.onIndexChanged(-1);
            }
        }
    }

    public boolean addTrack(PlayList track) {
        return playList.addPlayList(track);
    }

    public void removeTrack(int position) {
        boolean current = position == loadedIndex;
        playList.removeItem(position);
        if (current) {
            release();
        } else if (position < loadedIndex) {
            loadedIndex--;
        }
    }

    public void enqueuePaths(List<String> paths) {
        playList.addPaths(paths);
    }

    public void addItems(List<PlayItem> items) {
        playList.addItems(items);
    }

    /** Plays the current entry: resumes it when it is loaded, else loads it. */
    public boolean startPlayback() {
        if (player != null && loadedIndex == playList.getCurrentIndex()) {
            resumePlayback();
            return true;
        }
        return playCurrent();
    }

    public boolean playTrackAt(int position) {
        if (!playList.isValidIndex(position)) {
            return false;
        }
        playList.moveTo(position);
        return playCurrent();
    }

    /** The next (direction > 0) or previous entry; false when there is none. */
    public boolean skipTrack(int direction) {
        return playList.moveBy(direction) && playCurrent();
    }

    public boolean resume() {
        return startPlayback();
    }

    public void resumePlayback() {
        if (player != null && !player.isPlaying()) {
            player.start();
            playList.setStatus(PlayListController.STATUS_PLAYING);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            playList.setStatus(PlayListController.STATUS_PAUSED);
        }
    }

    public void seek(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /** Out of sight, playback goes on with a notification. */
    public void onPause() {
        if (isPlaying()) {
            showNotification();
        }
    }

    public void onResume() {
        hideNotification();
    }

    public void showNotification() {
        NotificationHelper.getInstance().show();
    }

    public void hideNotification() {
        NotificationHelper.getInstance().hide();
    }

    public void setPlayMode(int mode) {
        playList.setPlayMode(mode);
    }

    public void setListener(PopAudioPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayListController(PlayListController playListController) {
        release();
        playList = playListController;
    }

    public PlayListController getPlaylistController() {
        return playList;
    }

    public Bitmap getCoverArt() {
        PlayItem item = getCurrentItem();
        return item == null ? null : item.loadCover(this);
    }

    /** The title tag of the entry; null when it has none (or it is not read yet), or with no entry. */
    public String getTitle() {
        PlayItem item = getCurrentItem();
        return item == null ? null : item.title;
    }

    public String getArtist() {
        PlayItem item = getCurrentItem();
        return item == null ? null : item.artist;
    }

    /** Length of the loaded entry in ms, -1 with none. */
    public long getDuration() {
        return player != null ? player.getDuration() : -1;
    }

    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public PlayItem getCurrentItem() {
        return playList.getCurrentItem();
    }

    public PlayList getCurrentTrack() {
        return playList.getCurrentPlayList();
    }

    public String getSourceName() {
        PlayList list = playList.getCurrentPlayList();
        if (list == null) {
            return null;
        }
        return list.getName() != null || list.getNameResId() == -1 ? list.getName() : getString(list.getNameResId());
    }

    public int getCurrentIndex() {
        return playList.getCurrentIndex();
    }

    public int getPlaylistSize() {
        return playList.getPlaylistSize();
    }

    public int getRepeatMode() {
        return playList.getRepeatMode();
    }

    public int getShuffleMode() {
        return playList.getShuffleMode();
    }

    public int getPlayMode() {
        return playList.getPlayMode();
    }

    public int getStatus() {
        return playList.getStatus();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** An entry is loaded (playing or paused). */
    public boolean isPrepared() {
        return player != null;
    }

    /** Local files and streams are played through MediaPlayer.create, which returns once prepared. */
    public boolean isBuffering() {
        return false;
    }
}
