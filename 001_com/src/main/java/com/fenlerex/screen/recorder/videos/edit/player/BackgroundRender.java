package com.fenlerex.screen.recorder.videos.edit.player;

import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.PlayerComponent;
import app.core.VideoEditPlayerInfo;

public class BackgroundRender extends PlayerComponent {
    private ImageView backgroundView;
    public BackgroundRender(VideoRenderPlayer player) {
        super(player);
    }
    private ImageView createImageView() {
        ImageView imageView = new ImageView(player.getContext());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the bitmap to fill the player and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
    @Override
    protected void onAttached(VideoEditPlayerInfo info) {
        // When disabled, any background view already set on the player is left in place.
        if (!enabled) return;
        // Without a bitmap the player's background is cleared rather than keeping a stale image.
        if (state == null || state.bgImageInfo == null || state.bgImageInfo.bitmap == null) {
            player.setBackgroundView(null);
            return;
        }
        // The view is created once and reused across attaches.
        if (backgroundView == null) backgroundView = createImageView();
        backgroundView.setImageBitmap(state.bgImageInfo.bitmap);
        player.setBackgroundView(backgroundView);
    }
}
