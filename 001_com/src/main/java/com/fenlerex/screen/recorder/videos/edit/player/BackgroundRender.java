package com.fenlerex.screen.recorder.videos.edit.player;

import android.widget.ImageView;

import app.core.PlayerComponent;
import app.core.VideoEditPlayerInfo;

/**
 * Shows the project's background picture behind the preview (the chosen bitmap, or the picture
 * resource), or none.
 */
public class BackgroundRender extends PlayerComponent {
    public BackgroundRender(VideoRenderPlayer player) {
        super(player);
    }

    @Override
    protected void onAttached(VideoEditPlayerInfo playerInfo) {
        VideoEditPlayerInfo.BgImageInfo info = state != null ? state.bgImageInfo : null;
        if (info == null || (info.bitmap == null && info.resId == 0)) {
            player.setBackgroundView(null);
            return;
        }
        ImageView view = new ImageView(player.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (info.bitmap != null) {
            view.setImageBitmap(info.bitmap);
        } else {
            view.setImageResource(info.resId);
        }
        player.setBackgroundView(view);
    }
}
