package com.fenlerex.screen.recorder.videos.edit.player;

import com.fenlerex.screen.recorder.player.exo.ExoMediaPlayer;

import app.core.PlayerComponent;
import app.core.VideoEditPlayerInfo;

/**
 * Plays the project's background music with the preview: the track at the video's timeline time
 * starts when the video plays and pauses with it.
 */
public class BGMRender extends PlayerComponent {
    private final VideoEditBGMPlayer bgmPlayer = new VideoEditBGMPlayer();

    public BGMRender(VideoRenderPlayer player) {
        super(player);
        player.addStateListener(new ExoMediaPlayer.StateChangeListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState, int reason) {
                if (!enabled || state == null) {
                    return;
                }
                if (playWhenReady && playbackState == 4) {
                    bgmPlayer.startAt(BGMRender.this.player.getProgress());
                } else {
                    bgmPlayer.pausePlayback();
                }
            }
        });
    }

    @Override
    protected void onAttached(VideoEditPlayerInfo playerInfo) {
        bgmPlayer.setTimeline(state);
        bgmPlayer.setTracks(state.musicInfo != null ? state.musicInfo.musics : null);
    }

    /** The player was stopped and released: the music stops too. */
    @Override
    protected void onStart() {
        bgmPlayer.stopPlayback();
    }
}
