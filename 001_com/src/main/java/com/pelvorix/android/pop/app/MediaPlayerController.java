/*
 * An abstract player interface with two implementations. AudioServicePlayerController forwards
 * each call to an AudioPlayerService. ChromeCastPlayerController drives a cast session through
 * ChromeCastManager and keeps track order in a PlayListController. The base class builds isPaused
 * and setCurrentIndex from the abstract members. In the cast controller, playlist facts (index,
 * modes, titles) come from the PlayListController and playback facts (position, duration, playing)
 * come from the cast manager's numeric media state. Moving to another entry changes the index
 * first and then loads that entry's stream URL.
 */
package com.pelvorix.android.pop.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.notification.NotificationHelper;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.chromecast.ChromeCastManager;

import app.core.PlayItem;
import app.core.PlayList;
import app.core.PlayListController;

import java.util.List;

public abstract class MediaPlayerController {

    public abstract boolean addTrack(PlayList track);

    public abstract void removeTrack(int position);

    public abstract boolean startPlayback();

    public abstract boolean playTrackAt(int position);

    public abstract boolean skipTrack(int direction);

    public abstract boolean resume();

    public abstract void resumePlayback();

    /**
     * In the cast implementation, true shows the notification and false hides it.
     */
    public abstract void setForeground(boolean pause);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void setPlayMode(int playMode);

    public abstract void enqueuePaths(List<String> paths);

    public abstract void addItems(List<PlayItem> items);

    public abstract int getPlayMode();

    // notifications
    public abstract void showNotification();

    public abstract void hideNotification();

    // callbacks

    public abstract void setListener(PopAudioPlayer.PlayerListener playerListener);

    // getters

    public abstract int getCurrentIndex();

    public abstract Bitmap getCoverArt();

    public abstract String getTitle();

    public abstract String getArtist();

    public abstract long getDuration();

    public abstract long getPosition();

    public abstract PlayItem getCurrentItem();

    public abstract PlayList getCurrentTrack();

    public abstract String getSourceName();

    public abstract int getPlaylistSize();

    public abstract PlayListController getPlaylistController();

    public abstract int getRepeatMode();

    public abstract int getShuffleMode();

    public abstract int getStatus();

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public abstract boolean isBuffering();

    public abstract void seek(long position);

    public abstract void pause();

    /** A loaded entry that is not playing. */
    public boolean isPaused() {
        // In the cast controller this is true for any media state other than 0, 1 and 3. For
        // example, state 2 counts as prepared but not playing.
        return isPrepared() && !isPlaying();
    }

    /** Makes the entry current without playing it; startPlayback then plays it. */
    public void setCurrentIndex(int index) {
        // Works on whichever controller getPlaylistController returns: the service's own for the
        // audio controller, or the cast controller's field.
        getPlaylistController().moveTo(index);
    }

    /**
     * Every call passes straight to the service given to the constructor. This class keeps no
     * state of its own.
     */
    public static class AudioServicePlayerController extends MediaPlayerController {
        private AudioPlayerService service;

        public AudioServicePlayerController(AudioPlayerService service) {
            this.service = service;
        }

        @Override
        public boolean addTrack(PlayList track) {
            return service.addTrack(track);
        }

        @Override
        public void removeTrack(int position) {
            service.removeTrack(position);
        }

        @Override
        public void setForeground(boolean pause) {
            service.setForeground(pause);
        }

        @Override
        public void setPlayMode(int mode) {
            service.setPlayMode(mode);
        }

        @Override
        public void setListener(PopAudioPlayer.PlayerListener listener) {
            service.setListener(listener);
        }

        @Override
        public void showNotification() {
            service.showNotification();
        }

        @Override
        public boolean resume() {
            return service.resume();
        }

        @Override
        public void onPause() {
            service.onPause();
        }

        @Override
        public void onResume() {
            service.onResume();
        }

        /**
         * This is not part of the base class, so callers need the concrete type to replace the
         * service's playlist controller.
         */
        public void setPlayListController(PlayListController playListController) {
            service.setPlayListController(playListController);
        }

        @Override
        public void enqueuePaths(List<String> paths) {
            service.enqueuePaths(paths);
        }

        @Override
        public void hideNotification() {
            service.hideNotification();
        }

        @Override
        public void addItems(List<PlayItem> items) {
            service.addItems(items);
        }

        @Override
        public Bitmap getCoverArt() {
            return service.getCoverArt();
        }

        @Override
        public String getTitle() {
            return service.getTitle();
        }

        @Override
        public long getDuration() {
            return service.getDuration();
        }

        @Override
        public PlayItem getCurrentItem() {
            return service.getCurrentItem();
        }

        @Override
        public long getPosition() {
            return service.getPosition();
        }

        @Override
        public int getCurrentIndex() {
            return service.getCurrentIndex();
        }

        @Override
        public String getArtist() {
            return service.getArtist();
        }

        @Override
        public int getPlaylistSize() {
            return service.getPlaylistSize();
        }

        @Override
        public PlayListController getPlaylistController() {
            return service.getPlaylistController();
        }

        @Override
        public PlayList getCurrentTrack() {
            return service.getCurrentTrack();
        }

        @Override
        public String getSourceName() {
            return service.getSourceName();
        }

        @Override
        public int getRepeatMode() {
            return service.getRepeatMode();
        }

        @Override
        public int getShuffleMode() {
            return service.getShuffleMode();
        }

        @Override
        public int getPlayMode() {
            return service.getPlayMode();
        }

        @Override
        public int getStatus() {
            return service.getStatus();
        }

        @Override
        public boolean isPlaying() {
            return service.isPlaying();
        }

        @Override
        public boolean isPrepared() {
            return service.isPrepared();
        }

        @Override
        public boolean isBuffering() {
            return service.isBuffering();
        }

        @Override
        public void pause() {
            service.pause();
        }

        @Override
        public boolean startPlayback() {
            return service.startPlayback();
        }

        @Override
        public boolean playTrackAt(int position) {
            return service.playTrackAt(position);
        }

        @Override
        public boolean skipTrack(int direction) {
            return service.skipTrack(direction);
        }

        @Override
        public void resumePlayback() {
            service.resumePlayback();
        }

        @Override
        public void seek(long position) {
            // The service takes an int, so the long is narrowed. Values beyond the int range do
            // not survive the cast.
            service.seek((int) position);
        }
    }

    public static class ChromeCastPlayerController extends MediaPlayerController {
        protected PlayListController playListController;
        /**
         * The manager singleton is fetched once, when the field is initialised.
         */
        protected ChromeCastManager castManager = ChromeCastManager.getInstance();
        protected PopAudioPlayer.PlayerListener listener = null;
        protected boolean paused = false;


        public ChromeCastPlayerController() {
            // Starts with the cast manager's current playlist. setPlayListController can swap it
            // later.
            playListController = castManager.getCurrentPlayListController();
        }

        @Override
        public boolean addTrack(PlayList track) {
            return playListController.addPlayList(track);
        }

        @Override
        public void removeTrack(int position) {
            playListController.removeItem(position);
        }

        @Override
        public boolean startPlayback() {
            // Any state other than 3 reloads the current entry from its path. State 3, which
            // isPlaying counts as playing, sends a play command instead. The call always returns
            // true.
            String url = playListController.getCurrentItem().path;
            if (castManager.getMediaPlayerState() != 3) {
                // Passes the entry's path, a stream URL built from it, the file name as title, a
                // MIME type guessed from that name, and the playlist controller.
                castManager.loadMedia(url,
                            PathUtils2.getStreamUrl(url, true),
                            PathUtils2.getFileName(url),
                            MimeUtils.getMimeType(PathUtils2.getFileName(url)),
                            this.playListController);
            } else {
                castManager.mediaPlay();
            }
            return true;
        }

        @Override
        public boolean playTrackAt(int position) {
            // An out-of-range index returns false and sends nothing to the cast device.
            if (!playListController.isValidIndex(position)) {
                return false;
            }

            // The entry is selected and made current before it is read, so the load below uses the
            // new position.
            playListController.setSelected(position, true);
            playListController.moveTo(position);
            String url = playListController.getCurrentItem().path;

            castManager.loadMedia(url, PathUtils2.getStreamUrl(url, true), PathUtils2.getFileName(url), MimeUtils.getMimeType(PathUtils2.getFileName(url)), playListController);
            return true;
        }

        @Override
        public boolean skipTrack(int direction) {
            if (!playListController.canSkip()) {
                return false;
            }

            // A backward skip calls onSkipBack, a forward one moves by the direction as the play
            // mode says (false past the end); the entry made current is loaded.
            if (direction < 0) {
                playListController.onSkipBack();
            } else if (!playListController.moveBy(direction)) {
                return false;
            }
            // Reloads the entry made current. If that index is not valid, playTrackAt returns
            // false, which is ignored here.
            playTrackAt(playListController.getCurrentIndex());

            // If the playlist is empty after the skip, the listener receives index -1 to signal
            // there is no current entry.
            if (playListController.getItemCount() == 0) {
                PopAudioPlayer.PlayerListener internalListener = this.listener;
                if (internalListener != null) {
                    internalListener.onIndexChanged(-1);
                }
            }

            return true;
        }

        @Override
        public boolean resume() {
            // Same as startPlayback, so it can reload the entry when the state is not 3.
            return startPlayback();
        }

        @Override
        public void resumePlayback() {
            // Only sends play to the cast device. The entry is not reloaded.
            castManager.mediaPlay();
        }

        @Override
        public void setForeground(boolean pause) {
            // The flag is stored. The notification follows it through NotificationHelper, the same
            // helper that showNotification and hideNotification use.
            paused = pause;
            if (!pause) {
                hideNotification();
            } else {
                showNotification();
            }
        }

        @Override
        public void setPlayMode(int playMode) {
            playListController.setPlayMode(playMode);
        }

        @Override
        public void enqueuePaths(List<String> paths) {
            playListController.addPaths(paths);
        }

        @Override
        public void addItems(List<PlayItem> items) {
            playListController.addItems(items);
        }

        // notifications
        @Override
        public void showNotification() {
            NotificationHelper.getInstance().show();
        }

        @Override
        public void hideNotification() {
            NotificationHelper.getInstance().hide();
        }

        @Override
        public void setListener(PopAudioPlayer.PlayerListener playerListener) {
            this.listener = playerListener;
        }

        /**
         * The cast session needs no work on the activity's pause or resume.
         */
        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        // getters & setters

        @Override
        public int getCurrentIndex() {
            return playListController.getCurrentIndex();
        }

        /**
         * Returns null when there is no current playlist or it has no items. Otherwise the current
         * entry loads its own cover.
         */
        public Bitmap loadCoverArt() {
            Bitmap ret = null;
            if (getCurrentTrack() == null) {
                return ret;
            }
            if (playListController.getItemCount() == 0) {
                return ret;
            }
            return playListController.getCurrentItem().loadCover(
                        FexApplication.getInstance()
                    );
        }

        public void setPlayListController(PlayListController playListController) {
            this.playListController = playListController;
        }

        @Override
        public Bitmap getCoverArt() {
            Bitmap bitmap =
                        loadCoverArt();
            // When no cover loads, the bundled thumbnail background is decoded instead.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(
                            FexApplication.getInstance()
                                        .getResources(),
                            R.drawable.nicplayer_thumbnail_bg
                        );
            }
            return bitmap;
        }

        @Override
        public String getTitle() {
            // Null with no playlist or no items. A current entry without a title gets the
            // unknown_track string.
            if (getCurrentTrack() == null) {
                return null;
            }
            if (playListController.getItemCount() == 0) {
                return null;
            }
            String title = null;
            title = playListController.getCurrentItem().title;
            if (title == null) {
                title = FexApplication.getInstance().getString(R.string.unknown_track);
            }
            return title;
        }

        @Override
        public String getArtist() {
            if (getCurrentTrack() == null) {
                return null;
            }
            if (playListController.getItemCount() == 0) {
                return null;
            }
            String artist = null;
            artist = playListController.getCurrentItem().artist;
            // A null or empty artist is replaced by the file name PathUtils2 takes from the
            // entry's path.
            if (artist == null || "".equals(artist)) {
                artist = PathUtils2.getFileName(playListController.getCurrentItem().path);
            }
            return artist;
        }

        @Override
        public int getPlaylistSize() {
            return playListController.getPlaylistSize();
        }

        @Override
        public PlayListController getPlaylistController() {
            return playListController;
        }

        @Override
        public int getPlayMode() {
            return playListController.getPlayMode();
        }

        @Override
        public long getDuration() {


            return castManager.getMediaStreamDuration();
        }

        @Override
        public PlayItem getCurrentItem() {
            return playListController.getCurrentItem();
        }

        @Override
        public long getPosition() {

            return castManager.getMediaStreamPosition();
        }

        @Override
        public PlayList getCurrentTrack() {
            return playListController.getCurrentPlayList();
        }

        @Override
        public int getRepeatMode() {
            return playListController.getRepeatMode();
        }

        @Override
        public int getShuffleMode() {
            return playListController.getShuffleMode();
        }

        @Override
        public int getStatus() {
            return playListController.getStatus();
        }

        @Override
        public String getSourceName() {
            String sourceName = null;

            try {
                // Tries the playlist's name first, then its name resource id unless that id is -1.
                // With no current playlist, the dereference throws and the method returns null.
                sourceName = playListController.getCurrentPlayList().getName();
                if (sourceName == null) {
                    int id = playListController.getCurrentPlayList().getNameResId();
                    if (id != -1) {
                        sourceName = FexApplication.getInstance().getString(id);
                    }
                }
            } catch (NullPointerException e) {
                return null;
            }

            return sourceName;
        }

        @Override
        public boolean isPlaying() {

            // State 3 is the only value this class treats as playing.
            return castManager.getMediaPlayerState() == 3;
        }

        @Override
        public boolean isPrepared() {
            // States 0 and 1 are the only ones counted as not prepared.
            return castManager.getMediaPlayerState() != 1 &&
                        castManager.getMediaPlayerState() != 0;
        }

        @Override
        public boolean isBuffering() {
            // The cast controller never reports buffering.
            return false;
        }

        @Override
        public void seek(long position) {
            castManager.mediaSeek(position);
        }

        @Override
        public void pause() {
            castManager.mediaPause();
        }
    }
}
