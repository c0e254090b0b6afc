package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.dlna.StreamVolumeController;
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
 * playing; "from_dlna", a cast to this device, is driven by the cast's controller too), and bound
 * (LocalBinder) by the players that show and drive it.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener {

    /** Hands the running service to a client in this process. */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Takes the headset's and media keys (play/pause, next, previous) to the running service; it is
     * registered while the service runs.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {
        private static AudioPlayerService service;

        public static boolean isRegistered() {
            return service != null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (service == null || key == null || key.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (key.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (service.isPlaying()) {
                        service.pause();
                    } else {
                        service.startPlayback();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    service.skipTrack(1);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    service.skipTrack(-1);
                    break;
                default:
                    break;
            }
        }
    }

    private final IBinder binder = new LocalBinder();
    private final MediaButtonReceiver mediaButtonReceiver = new MediaButtonReceiver();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** When the app's last screen goes out of sight, playback goes on with its notification (onPause). */
    private final Application.ActivityLifecycleCallbacks appVisibility = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            AudioPlayerService.this.onResume();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!FexApplication.getInstance().isForeground()) {
                AudioPlayerService.this.onPause();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    private AudioFocusHelper audioFocus;
    private PlayListController playList = new PlayListController();
    private PopAudioPlayer.PlayerListener listener;
    private MediaPlayer player;
    /** The entry the player holds, -1 for none. */
    private int loadedIndex = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocus = new AudioFocusHelper(this, this);
        MediaButtonReceiver.service = this;
        getApplication().registerActivityLifecycleCallbacks(appVisibility);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mediaButtonReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mediaButtonReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        }
    }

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
                    // a playlist with a file as data starts at that file
                    int start = intent.getData() == null ? -1 : paths.indexOf(intent.getData().getPath());
                    playTrackAt(Math.max(start, 0));
                }
            }
            if (intent.getBooleanExtra("from_dlna", false)) {
                // a cast to this device: its controller plays, pauses, seeks, stops and sets the volume here
                CastManager.getInstance().registerPlayerProxy(new StreamVolumeController(this) {
                    public void play() {
                        handler.post(AudioPlayerService.this::startPlayback);
                    }

                    public void pause() {
                        handler.post(AudioPlayerService.this::pause);
                    }

                    public void stop() {
                        handler.post(() -> {
                            release();
                            stopSelf();
                        });
                    }

                    public void seekTo(long whereTo) {
                        handler.post(() -> seek((int) whereTo));
                    }

                    public long getCurrentPosition() {
                        return getPosition();
                    }

                    public long getDuration() {
                        return AudioPlayerService.this.getDuration();
                    }

                    public boolean isActive() {
                        return hasMedia();
                    }
                });
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mediaButtonReceiver);
        getApplication().unregisterActivityLifecycleCallbacks(appVisibility);
        MediaButtonReceiver.service = null;
        release();
        audioFocus.abandonAudioFocus();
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
        audioFocus.requestAudioFocus();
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
            audioFocus.requestAudioFocus();
            player.start();
            playList.setStatus(PlayListController.STATUS_PLAYING);
        }
    }

    public void pause() {
        pause(false);
    }

    /**
     * Pauses; keepFocus (a pause for another app's sound) keeps listening for the audio focus, so
     * playback resumes when that app is done, while the user's pause gives the focus up.
     */
    public void pause(boolean keepFocus) {
        if (player != null && player.isPlaying()) {
            player.pause();
            playList.setStatus(PlayListController.STATUS_PAUSED);
        }
        if (!keepFocus) {
            audioFocus.abandonAudioFocus();
        }
    }

    /** Resumes the loaded entry. */
    public void play() {
        resumePlayback();
    }

    /** An entry is loaded. */
    public boolean hasMedia() {
        return player != null;
    }

    public boolean isPaused() {
        return player != null && !player.isPlaying();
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
