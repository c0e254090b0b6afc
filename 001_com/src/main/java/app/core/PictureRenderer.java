/*
 * Shows picture overlays on a VideoRenderPlayer, focusing each picture while playback is inside
 * its time window and blurring it otherwise. The constructor registers view-size and first-render
 * listeners and adds the PictureWallController view as an overlay; onAttached loads the pictures,
 * computes the trim offset and subscribes to progress. drawPictures runs from the progress
 * listener, the first render and onAttached, and does nothing until the player has rendered once
 * and a non-zero view size is known; onStart resets the rendered flag so the next first frame
 * redraws.
 */
package app.core;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.picture.PictureWallController;
import com.fenlerex.screen.recorder.videos.edit.activities.trim.TrimRangeUtils;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

import java.util.List;

public class PictureRenderer extends PlayerComponent {
    private PictureWallController pictureLayer;
    /**
     * Width and height from the view-size listener; a zero in either blocks drawing.
     */
    private int[] viewSize = new int[2];
    private List<VideoEditPlayerInfo.PictureItem> pictures;
    /**
     * Set by the first rendered callback after each onStart and checked by drawPictures.
     */
    private boolean playerRendered = false;
    private long trimStartTime;

    public PictureRenderer(VideoRenderPlayer player) {
        super(player);

        this.player.addViewSizeListener((width, height) -> {
            viewSize[0] = width;
            viewSize[1] = height;
        });
        this.player.addRenderedListener(() -> {
            // Only the first render after start triggers a draw; later updates come from the
            // progress listener.
            if (!playerRendered) {
                playerRendered = true;
                drawPictures(this.player.getCurrentPosition(), pictures);
            }
        });

        pictureLayer = new PictureWallController(this.player.getContext(), null);
        pictureLayer.setDecorationEnabled(false);
        this.player.addOverlayView(pictureLayer.getDecorationView());
    }

    private void drawPictures(int currentTime, List<VideoEditPlayerInfo.PictureItem> pictureItems) {
        if (pictureItems == null) {
            return;
        }

        if (!playerRendered) {
            RecorderLog.logInfo("PictureRender", "draw picture before player rendered.");
            return;
        }

        if (viewSize[0] == 0 || viewSize[1] == 0) {
            RecorderLog.logInfo("PictureRender", "failed to get video view size.");
            return;
        }

        for (VideoEditPlayerInfo.PictureItem item : pictureItems) {
            // Both window bounds are inclusive and compared with the player position.
            if (currentTime >= item.startTime && currentTime <= item.endTime) {
                // Visible length is the span left after clamping both ends with the trim start; if
                // the ends clamp to 2000 and 2500 the span is 500, under 1000, so the picture
                // stays blurred.
                long itemVisibleTime = TrimRangeUtils.clampTime(state, item.endTime, trimStartTime)
                        - TrimRangeUtils.clampTime(state, item.startTime, trimStartTime);
                if (itemVisibleTime >= 1000) {
                    pictureLayer.focusItem(item.id);
                } else {
                    pictureLayer.blurItem(item.id);
                }
            } else {
                pictureLayer.blurItem(item.id);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerRendered = false;
    }

    @Override
    protected void onAttached(VideoEditPlayerInfo playerInfo) {
        if (!enabled) {
            return;
        }

        trimStartTime = TrimRangeUtils.mapTimeWithCuts(playerInfo, player.getDuration());

        VideoEditPlayerInfo.PictureInfo pictureInfo = playerInfo.pictureInfo;
        // Focus is cleared before the null check, so attaching info without pictures leaves
        // nothing focused.
        pictureLayer.clearFocus();
        if (pictureInfo == null || pictureInfo.pictures == null) {
            return;
        }

        this.pictures = pictureInfo.pictures;
        // Each item is added blurred; drawPictures then focuses the ones in range.
        for (VideoEditPlayerInfo.PictureItem pictureItem : pictureInfo.pictures) {
            pictureLayer.addItemFromData(pictureItem);
            pictureLayer.blurItem(pictureItem.id);
        }

        // The lambda reads the pictures field at call time, so a later attach that replaces the
        // list is seen by it.
        player.addProgressListener((currentTime, duration) -> drawPictures(currentTime, pictures));
        // Draws at once for the current position; drawPictures skips this if the first render has
        // not happened.
        drawPictures(player.getCurrentPosition(), pictures);
    }
}
