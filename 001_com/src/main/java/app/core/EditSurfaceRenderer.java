/*
 * Lays out and draws an edit preview on a GL render surface: the video with an optional crop, a
 * sticker layer inside a 16:9 background box, a decoration layer and a full-surface background.
 * updateLayout turns the video size, view size, rotation, crop and scale type into backgroundRect,
 * cropRect and drawRect, and resizes the sticker and decoration renderers. setCropRect,
 * setSticker, setFilter and setRotation rerun it, while a new scale type only takes effect at the
 * next rerun. The setters release any renderer they replace, and onRelease releases all three.
 */
package app.core;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.glutils.RenderSurface;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;

import java.nio.ByteBuffer;

class EditSurfaceRenderer extends RenderSurface {
    /**
     * Video size in pixels; videoHeight also serves as the surface height when converting top-left
     * rectangles to the bottom-left origin GL uses.
     */
    private int videoWidth, videoHeight;
    private int displayHeight, displayWidth;
    private ScaleTypeUtil.ScaleType scaleType = ScaleTypeUtil.ScaleType.FIT_XY;
    /**
     * Crop as passed to setCropRect: view pixels, or fractions of the view size when scaleCrop is
     * true; null when absent.
     */
    private RectF cropRectF = null;
    /**
     * Crop mapped into surface pixels with a top-left origin; null when there is no valid crop,
     * which also leaves the video unclipped.
     */
    private Rect cropRect;
    /**
     * Viewport for the video; with a crop it covers the whole scaled view, so it can extend past
     * cropRect.
     */
    private Rect drawRect = new Rect();
    /**
     * Set only while a sticker renderer exists, and then it bounds the sticker and the decoration.
     */
    private Rect backgroundRect;
    /**
     * Stays null until setVisible is first called, so renderers created before that get no flip
     * call.
     */
    private Boolean visible;
    private boolean scaleCrop;
    private BackgroundRenderer backgroundRenderer;
    private FilterRenderer stickerRenderer;
    private DecorationDrawer filterRenderer;

    EditSurfaceRenderer(int videoWidth, int videoHeight, int displayWidth, int displayHeight)
    {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // The display arguments are stored crosswise: displayHeight gets the width argument and
        // displayWidth the height argument, and updateLayout reads them in that arrangement.
        this.displayHeight = displayWidth;
        this.displayWidth = displayHeight;

        updateLayout();
        setOutputSize(videoWidth, videoHeight);
        setInputSize(displayWidth, displayHeight);
    }

    private void applyViewport(Rect rect)
    {
        if (rect != null)
        {
            // The y value is flipped against videoHeight: with videoHeight 1080, top 100 and
            // height 500, y is 1080 - 100 - 500 = 480.
            GLES20.glViewport(rect.left, videoHeight - rect.top - rect.height(), rect.width(), rect.height());
        }
    }

    private void updateLayout()
    {
        // True for 90 and 270 (90/90 % 2 is 1), false for 0 and 180; it swaps which stored display
        // field acts as the view width.
        boolean sideways = getRotation()/90 % 2 != 0;
        int viewWidth = sideways ? displayWidth : displayHeight;
        int viewHeight = sideways ? displayHeight : displayWidth;

        int contentWidth = videoWidth;
        int contentHeight = videoHeight;

        // Crop in view pixels, or null when absent or without area; with scaleCrop the fractions
        // are multiplied out, so left 0.25 in an 800-wide view becomes 200.
        RectF validCropRect = (cropRectF != null && cropRectF.width() > 0.0f  && cropRectF.height() > 0.0f) ? (scaleCrop ? new RectF(cropRectF.left * viewWidth, cropRectF.top * viewHeight, cropRectF.right * viewWidth, cropRectF.bottom * viewHeight) : cropRectF) : null;


        if (stickerRenderer != null)
        {
            // The background box takes the crop height, or the displayWidth field when there is no
            // crop.
            int stickerHeight = (validCropRect != null) ? (int) validCropRect.height() : displayWidth;

            // A 16:9 box of that height (720 gives 11520/9 = 1280 wide) is placed within the video
            // size by scaleType; multiplying before dividing truncates only once.
            backgroundRect = ScaleTypeUtil.computeScaledRect(videoWidth, videoHeight, stickerHeight * 16 / 9, stickerHeight, scaleType);

            // Crop and draw rectangles are then fitted inside the background box rather than the
            // whole video.
            contentWidth = backgroundRect.width();
            contentHeight = backgroundRect.height();
        }
        else
        {
            backgroundRect = null;
        }

        // Same test as validCropRect, so validCropRect is non-null inside this branch.
        if (cropRectF != null && cropRectF.width() > 0.0f && cropRectF.height() > 0.0f)
        {
            Rect scaledCropRect = ScaleTypeUtil.computeScaledRect(contentWidth, contentHeight, (int) validCropRect.width(), (int) validCropRect.height(), scaleType);

            if (backgroundRect != null)
            {
                // Moves the crop down into the background box; only the vertical offset is added.
                scaledCropRect.top = scaledCropRect.top + this.backgroundRect.top;
                scaledCropRect.bottom = scaledCropRect.bottom + this.backgroundRect.top;
            }

            this.cropRect = scaledCropRect;

            MediaLog.logInfo("EditSurface", "video crop rect:" + cropRect.toString());

            // Surface pixels per crop pixel: a crop 400 wide shown 200 wide gives 0.5.
            float widthRatio = 1.0f * scaledCropRect.width() / validCropRect.width();
            float heightRatio = 1.0f * scaledCropRect.height() / validCropRect.height();

            // Extends that mapping to the whole view so the crop lands exactly on scaledCropRect:
            // with left 100, ratio 0.5, crop left 200 and view width 800, drawRect spans 0 to 400.
            drawRect.left = (int) (scaledCropRect.left - widthRatio * validCropRect.left);
            drawRect.right = (int) (drawRect.left + viewWidth * widthRatio);
            drawRect.top = (int) (scaledCropRect.top - heightRatio * validCropRect.top);
            drawRect.bottom = (int) (drawRect.top + viewHeight * heightRatio);
        }
        else
        {
            this.cropRect = null;

            // Without a crop the whole view is scaled into the content area.
            this.drawRect = ScaleTypeUtil.computeScaledRect(contentWidth, contentHeight, viewWidth, viewHeight, scaleType);

            if (this.backgroundRect != null)
            {
                this.drawRect.top += this.backgroundRect.top;
                this.drawRect.bottom += this.backgroundRect.top;
            }
        }

        MediaLog.logInfo("EditSurface", "video draw rect:" + this.drawRect.toString());
        MediaLog.logInfo("EditSurface", "video background rect:" + (this.backgroundRect != null ? this.backgroundRect.toString() : null));

        // Overlays are sized to the background box if present, else to the crop, else to the full
        // video.
        if (this.backgroundRect != null)
        {
            contentWidth = this.backgroundRect.width();
            contentHeight = this.backgroundRect.height();
        }
        else if (this.cropRect != null)
        {
            contentWidth = this.cropRect.width();
            contentHeight = this.cropRect.height();
        }

        if (this.stickerRenderer != null)
        {
            this.stickerRenderer.setSize(contentWidth,contentHeight);
        }

        if (this.filterRenderer != null)
        {
            this.filterRenderer.init(contentWidth,contentHeight);
        }
    }

    public void setCropRect(RectF rect, boolean scale)
    {
        // A null or zero-area rect clears the crop and leaves scaleCrop unchanged.
        if (rect != null && rect.width() > 0.0f && rect.height() > 0.0f)
        {
            scaleCrop = scale;
            cropRectF = rect;
        }
        else
        {
            cropRectF = null;
        }
        updateLayout();
    }

    public void setBackground(TimedFrameSelector selector)
    {
        // The old renderer is released before replacement; passing null just removes it.
        if (backgroundRenderer != null)
        {
            backgroundRenderer.release();
            backgroundRenderer = null;
        }

        if (selector != null)
        {
            backgroundRenderer = new BackgroundRenderer(selector);
            // Sized to the full video and drawn over the whole surface, so no layout rerun is
            // needed.
            backgroundRenderer.setSize(videoWidth, videoHeight);
        }
    }

    public void setScaleType(@NonNull ScaleTypeUtil.ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    public void setSticker(SegmentFilter segmentFilter)
    {
        if (stickerRenderer != null)
        {
            stickerRenderer.release();
            stickerRenderer = null;
        }

        if (segmentFilter != null)
        {
            stickerRenderer = new FilterRenderer(segmentFilter);

            if (visible!=null)
            {
                stickerRenderer.setFlipY(visible);
            }

        }

        // Adding or removing a sticker creates or clears backgroundRect, so the rectangles must be
        // recomputed.
        updateLayout();
    }

    public void setFilter(AdPlacement decorationFilter)
    {
        if (filterRenderer != null)
        {
            filterRenderer.release();
            filterRenderer = null;
        }

        if (decorationFilter != null)
        {
            filterRenderer = new DecorationDrawer(decorationFilter);
            if (visible!=null)
            {
                filterRenderer.setFlipped(visible);
            }
        }

        updateLayout();
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // Remembered so sticker and decoration renderers created later get the same flip.
        this.visible = visible;

        if (stickerRenderer != null)
        {
            stickerRenderer.setFlipY(visible);
        }

        if (filterRenderer != null)
        {
            filterRenderer.setFlipped(this.visible);
        }
    }

    @Override // com.fenlerex.screen.recorder.media.glutils.RenderSurface
    public void onDrawBackground(long timeUs)
    {
        // Turns off the capability onBeforeDrawVideo turns on before setting the scissor, so
        // background and decoration are not clipped to the crop.
        GLES20.glDisable(3089);

        // The background renderer draws across the full surface, so it goes first and the
        // decoration pass is drawn over it.
        GLES20.glViewport(0, 0, videoWidth, videoHeight);

        if (backgroundRenderer != null)
        {
            backgroundRenderer.draw(timeUs);
        }

        // Decoration goes into the background box, else the crop, else keeps the full-surface
        // viewport set above.
        if (backgroundRect != null)
        {
            applyViewport(backgroundRect);
        }
        else if (cropRect != null)
        {
            applyViewport(cropRect);
        }

        if (filterRenderer != null)
        {
            filterRenderer.drawAll(timeUs);
        }
    }

    @Override // com.fenlerex.screen.recorder.media.glutils.RenderSurface
    public void onBeforeDrawVideo(long timeUs)
    {
        if (stickerRenderer != null)
        {
            // backgroundRect is non-null whenever a sticker exists, since setSticker reruns
            // updateLayout after creating it.
            applyViewport(backgroundRect);

            stickerRenderer.drawTexture(timeUs);
        }

        // The video fills drawRect, which may be larger than the crop; the scissor below trims it.
        applyViewport(drawRect);

        if (cropRect != null)
        {
            // clip the video to the crop rectangle
            GLES20.glEnable(3089);

            GLES20.glScissor(cropRect.left, videoHeight - cropRect.top - cropRect.height(), cropRect.width(), cropRect.height());
        }
    }

    @Override // com.fenlerex.screen.recorder.media.glutils.RenderSurface
    public void onInit()
    {
        super.onInit();
    }

    @Override // com.fenlerex.screen.recorder.media.glutils.RenderSurface
    public void onRelease()
    {
        if (filterRenderer != null)
        {
            filterRenderer.release();
            filterRenderer = null;
        }

        if (stickerRenderer != null)
        {
            stickerRenderer.release();
            stickerRenderer = null;
        }

        if (backgroundRenderer != null)
        {
            backgroundRenderer.release();
            backgroundRenderer = null;
        }
    }

    @Override // com.fenlerex.screen.recorder.media.glutils.RenderSurface
    public ByteBuffer readPixels() {
        return readPixels(false);
    }

    @Override // com.fenlerex.screen.recorder.media.glutils.RenderSurface
    public void setRotation(int rotation) {
        // Rotating by 90 or 270 swaps the view dimensions, so the layout is recomputed.
        super.setRotation(rotation);

        updateLayout();
    }
}
