/*
 * startAt picks the item that covers a time and then starts it, while seekTo reselects only when
 * the time leaves the current item, then repositions within it. The player, currentTrack and state
 * change together, and stopPlayback resets all three at once. Item lists and the timeline arrive
 * through setters; seekTo reads the timeline to turn positions into offsets. Player errors go to
 * the optional listener.
 */
package com.fenlerex.screen.recorder.videos.edit.player;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.BgmPlayer;
import app.core.TimelineMapper;
import app.core.VideoEditPlayerInfo;

import java.util.List;

/**
 * Plays the background music item that covers a given source-video time, holding at most one
 * BgmPlayer for the current item.
 */
public class VideoEditBGMPlayer {
    private BgmPlayer player;
    private BgmPlayer.Listener playerListener;
    private List<VideoEditPlayerInfo.MusicItem> tracks;
    private VideoEditPlayerInfo timeline;
    private VideoEditPlayerInfo.MusicItem currentTrack;
    /**
     * Tracks the wrapped player's lifecycle so start and pause are only issued from states that
     * allow them.
     */
    private State state = State.STOPED;

    /**
     * Keeps the current item while the time stays inside it, and otherwise falls back to a search
     * of the list.
     */
    private VideoEditPlayerInfo.MusicItem resolveTrack(@NonNull List<VideoEditPlayerInfo.MusicItem> tracks, int time) {
        return TrackUtils.isTimeInTrack(currentTrack, time)
                ? currentTrack
                : TrackUtils.findTrackAt(tracks, time);
    }

    /**
     * Creates and prepares a new player only when the covering item changes; the same item leaves
     * playback running untouched.
     */
    private void selectTrack(int time) {
        if (tracks == null || tracks.size() == 0) {
            stopPlayback();
            return;
        }

        VideoEditPlayerInfo.MusicItem found = resolveTrack(tracks, time);
        // A null found item never counts as the same, so leaving every item falls through to the
        // stop below.
        if (TrackUtils.isSameTrack(currentTrack, found)){
            return;
        }

        // The old player is released before anything else, so at most one player exists at any
        // time.
        stopPlayback(); // stop current player
        if (found == null || found.musicPath == null) {
            return;
        }
        currentTrack = found;

        if (player != null) {
            return;
        }

        preparePlayer(currentTrack.musicPath);
        applyTrackSettings(currentTrack);
        // A failed prepare releases the player and clears currentTrack, so a later startAt only
        // logs and does not start.
        if (!player.prepare()) {
            stopPlayback();
        } else {
            state = State.PREPARED;
        }
    }

    /**
     * Maps a source-video position onto the edited timeline, through its cuts and speed.
     */
    private long toTimelineTime(long sourceTime){
        long timelineTime = TimelineMapper.toTimelineTime(timeline, sourceTime);
        if (timelineTime < 0){
            // negative timeline times are clamped to 0
            return 0;
        }else{
            return timelineTime;
        }
    }

    /**
     * The new player starts in IDLE. The error callback reads playerListener when the error
     * occurs, so a listener set later is still reached.
     */
    private void preparePlayer(String musicPath){
        player = new BgmPlayer();
        player.setPath(musicPath);
        player.setListener(new BgmPlayer.Listener() {
            @Override
            public void onError(BgmPlayer player, Exception error) {
                if (playerListener != null){
                    playerListener.onError(player, error);
                }
            }
        });
        state = State.IDLE;
    }

    /**
     * Only acts in IDLE, that is between creation and prepare. Volume is halved, so a musicVolume
     * of 1.0 plays at 0.5.
     */
    private void applyTrackSettings(VideoEditPlayerInfo.MusicItem track){
        if (player != null && state == State.IDLE){
            player.setRange((int) track.musicStartTime, (int) track.musicEndTime);
            player.setVolume(track.musicVolume / 2.0f);
            player.setLooper(track.looper);
        }
    }

    public boolean isPlaying(){
        return state == State.PLAYING;
    }

    /**
     * Starting is allowed only from PREPARED or PAUSED; any other state just logs.
     */
    private void startPlayback(){
        if (player != null && (state == State.PREPARED || state == State.PAUSED)){
            player.start();
            state = State.PLAYING;
        }else {
            RecorderLog.logInfo("VideoEditBGMPlayer", "BGMPlayer state is not PREPARED!");
        }
    }

    public void pausePlayback(){
        if (player != null && state  == State.PLAYING){
            player.pause();
            state = State.PAUSED;
        }else {
            RecorderLog.logInfo("VideoEditBGMPlayer", "Failed to pause,BGMPlayer state is not PLAYING!");
        }
    }

    /**
     * Works with no player present, still resetting the state and clearing the current item.
     */
    public void stopPlayback(){
        if (null != player){
            player.release();
        }
        state = State.STOPED;
        player = null;
        currentTrack = null;
    }

    public void startAt(int time) {
        selectTrack(time);
        startPlayback();
    }

    /**
     * The player is paused and seeked without changing state, then restarted only when the state
     * says PLAYING, so a paused seek stays paused.
     */
    public void seekTo(int time){
        if (!TrackUtils.isTimeInTrack(currentTrack, time)){
            selectTrack(time);
        }

        // Releases everything when no item covers the time or no player could be prepared.
        if (currentTrack == null || player == null){
            stopPlayback();
            return;
        }

        // The offset is taken on the edited timeline, so an item starting at 2000, with time 5000
        // and no cut or speed change, seeks to 3000.
        int trackTime = (int) toTimelineTime(time) - (int) toTimelineTime(currentTrack.positionLeft);
        player.pause();
        player.seek(trackTime);
        if (isPlaying()){
            player.start();
        }
    }

    public void setTimeline(VideoEditPlayerInfo timeline) {
        this.timeline = timeline;
    }

    /**
     * Clearing currentTrack makes the next selection search the new list, and the old player is
     * then released, because a null current item is never the same.
     */
    public void setTracks(List<VideoEditPlayerInfo.MusicItem> tracks) {
        this.tracks = tracks;
        currentTrack = null;
    }

    public void setPlayerListener(BgmPlayer.Listener playerListener) {
        this.playerListener = playerListener;
    }

    private enum State{
        IDLE,
        PREPARED,
        PLAYING,
        PAUSED,
        STOPED,
        ERROR
    }
}
