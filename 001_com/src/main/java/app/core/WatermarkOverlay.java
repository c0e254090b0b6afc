/*
 * Places a drawable as a watermark by working out its size and centre as fractions of the output
 * frame. When sWToHRatio is above 1 the frame is measured against a 1920 edge, otherwise against
 * 1080. The other dimension is that edge divided by the ratio. The bitmap keeps its aspect ratio,
 * is targetWidth units wide and sits padding units in from the chosen edges.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

public class WatermarkOverlay extends MediaFrameInfo<Bitmap> {
    public WatermarkOverlay(float sWToHRatio) {
        this(sWToHRatio, DrawableIds.durec_setting_watermark);
    }

    public WatermarkOverlay(int gravity, float sWToHRatio) {
        this(gravity, sWToHRatio, DrawableIds.durec_setting_watermark);
    }

    public WatermarkOverlay(float sWToHRatio, @DrawableRes int drawableId) {
        // The defaults are gravity 4, padding 24 and a target width of 500 on the reference edge.
        this(4, sWToHRatio, drawableId, 24.0f, 500.0f);
    }

    public WatermarkOverlay(int gravity, float sWToHRatio, @DrawableRes int drawableId) {
        this(gravity, sWToHRatio, drawableId, 24.0f, 500.0f);
    }

    public WatermarkOverlay(int gravity, float sWToHRatio, @DrawableRes int drawableId, float padding, float targetWidth) {
        float referenceEdge;

        if (sWToHRatio <= 0.0f) {
            throw new IllegalArgumentException("sWToHRatio <= 0");
        }
        this.src = BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), drawableId);
        Bitmap bitmap = this.src;
        // If the drawable fails to decode, no other field is set, enabled is not switched on and
        // the gravity is never checked.
        if (bitmap != null) {
            float aspectRatio = ((float) bitmap.getWidth()) / ((float) this.src.getHeight());
            if (sWToHRatio > 1.0f) {
                referenceEdge = 1920.0f;
            } else {
                referenceEdge = 1080.0f;
            }
            // Example: a ratio of 16/9 gives 1920 and 1080. A 2:1 bitmap is then 500 by 250, so
            // width is 500/1920 ≈ 0.26 and height is 250/1080 ≈ 0.23.
            float relativeWidth = targetWidth / referenceEdge;
            float relativePadding = padding / referenceEdge;
            float outputWidth = referenceEdge / sWToHRatio;
            this.enabled = true;
            float scaledWidth = relativeWidth * referenceEdge;
            float scaledHeight = scaledWidth / aspectRatio;
            float scaledPadding = referenceEdge * relativePadding;
            this.width = relativeWidth;
            this.height = scaledHeight / outputWidth;

            // Gravities 1 to 4 place the centre padding away from the low-x/low-y, high-x/low-y,
            // low-x/high-y and high-x/high-y corners. With the example sizes, gravity 4 gives
            // (1920-250-24)/1920 ≈ 0.857 and (1080-125-24)/1080 ≈ 0.862. Gravity 5 centres the
            // bitmap.
            switch (gravity) {
                case 1:
                    this.centerX = ((scaledWidth / 2.0f) + scaledPadding) / referenceEdge;
                    this.centerY = ((scaledHeight / 2.0f) + scaledPadding) / outputWidth;
                    return;
                case 2:
                    this.centerX = ((referenceEdge - (scaledWidth / 2.0f)) - scaledPadding) / referenceEdge;
                    this.centerY = ((scaledHeight / 2.0f) + scaledPadding) / outputWidth;
                    return;
                case 3:
                    this.centerX = ((scaledWidth / 2.0f) + scaledPadding) / referenceEdge;
                    this.centerY = ((outputWidth - (scaledHeight / 2.0f)) - scaledPadding) / outputWidth;
                    return;
                case 4:
                    this.centerX = ((referenceEdge - (scaledWidth / 2.0f)) - scaledPadding) / referenceEdge;
                    this.centerY = ((outputWidth - (scaledHeight / 2.0f)) - scaledPadding) / outputWidth;
                    return;
                case 5:
                    this.centerY = 0.5f;
                    this.centerX = 0.5f;
                    return;
                default:
                    throw new IllegalArgumentException("invalid watermark gravity!!!!");
            }
        }
    }
}
