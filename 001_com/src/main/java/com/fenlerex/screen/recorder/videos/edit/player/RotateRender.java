package com.fenlerex.screen.recorder.videos.edit.player;

import app.core.PlayerComponent;
import app.core.VideoEditPlayerInfo;

/**
 * Turns the preview by the project's rotation (a quarter-turn angle) when the state is attached.
 */
public class RotateRender extends PlayerComponent {
    public RotateRender(VideoRenderPlayer player) {
        super(player);
    }

    @Override
    protected void onAttached(VideoEditPlayerInfo playerInfo) {
        player.setVideoRotation(state != null && state.rotationInfo != null ? state.rotationInfo.rotation : 0);
    }
}
