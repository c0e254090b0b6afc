package com.fenlerex.screen.recorder.videos.edit.player;

import com.fenlerex.screen.recorder.videos.edit.ui.WaterMarkView;

import app.core.PlayerComponent;
import app.core.VideoEditPlayerInfo;

/**
 * Shows the watermark over the preview while the project keeps it.
 */
public class WaterMarkRender extends PlayerComponent {
    private WaterMarkView view;

    public WaterMarkRender(VideoRenderPlayer player) {
        super(player);
    }

    @Override
    protected void onAttached(VideoEditPlayerInfo playerInfo) {
        boolean show = state != null && state.waterMarkInfo != null && state.waterMarkInfo.show;
        if (show && view == null) {
            view = new WaterMarkView(player.getContext());
            view.setWatermarkVisible(true);
            player.addOverlayView(view);
        } else if (!show && view != null) {
            player.removeOverlayView(view);
            view = null;
        }
    }
}
