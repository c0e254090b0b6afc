package com.fenlerex.screen.recorder.media.util;

import android.graphics.Rect;

public class ScaleTypeUtil {
    @SuppressWarnings("unused")
    public enum ScaleType {
        /**
         * Unknown
         */
        UNKNOWN(-1),

        /**
         * Scale not keeping aspect ratio.
         */
        FIT_XY(0),

        /**
         * Scaled to fit source inside canvas while keeping the aspect ratio.
         */
        FIT_CENTER(1),

        /**
         * Scaled to fill canvas while keeping the aspect ratio; the overflow is cropped.
         */
        CENTER_CROP(2),

        /**
         * Only scaled (down) when source is larger than canvas while keeping the aspect ratio.
         */
        CENTER_INSIDE(3);

        final int nativeInt;

        ScaleType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * Compute the bounds in the canvas for the source.
     *
     * @param canvasWidth  the width of the canvas
     * @param canvasHeight the height of the canvas
     * @param sourceWidth  the width of the source
     * @param sourceHeight the height of the source
     * @param ScaleType    the ScaleType
     * @return the computed bounds
     */
    public static Rect computeScaledRect(int canvasWidth, int canvasHeight, int sourceWidth, int sourceHeight, ScaleType ScaleType) {
        // Only the canvas is checked strictly, because every mode needs a non-empty target area.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            throw new IllegalArgumentException("canvas width and height <= 0");
        }

        // A source with no size cannot be scaled, so it fills the whole canvas, the same result as
        // FIT_XY.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return new Rect(0, 0, canvasWidth, canvasHeight);
        }

        if (ScaleType == ScaleType.FIT_CENTER) {
            return fitCenterRect(canvasWidth, canvasHeight, sourceWidth, sourceHeight);
        } else if (ScaleType == ScaleType.CENTER_CROP) {
            return centerCropRect(canvasWidth, canvasHeight, sourceWidth, sourceHeight);
        } else if (ScaleType == ScaleType.CENTER_INSIDE) {
            return centerInsideRect(canvasWidth, canvasHeight, sourceWidth, sourceHeight);
        } else {
            return new Rect(0, 0, canvasWidth, canvasHeight);
        }
    }

    private static Rect fitCenterRect(int canvasWidth, int canvasHeight, int sourceWidth, int sourceHeight) {
        logDebug("before: source:" + sourceWidth + "x" + sourceHeight + " canvas:" + canvasWidth + "x" + canvasHeight);
        float newWidth;
        float newHeight;
        int offsetX;
        int offsetY;
        // The smaller ratio makes both sides fit. For a 1920x1080 source on a 1080x1080 canvas,
        // the scale is 0.5625, giving 1080x607 with offsetY 236.
        float fitScale = Math.min(canvasWidth * 1.0f / sourceWidth, canvasHeight * 1.0f / sourceHeight);
        newWidth = sourceWidth * fitScale;
        newHeight = sourceHeight * fitScale;
        // Sizes are truncated before centering, so an odd leftover pixel goes to the right or
        // bottom edge.
        offsetX = (canvasWidth - (int) newWidth) / 2;
        offsetY = (canvasHeight - (int) newHeight) / 2;

        logDebug("finally fit_center: source:" + offsetX + "," + offsetY + "," + (int) newWidth + "," + (int) newHeight + " canvas:" + canvasWidth + "x" + canvasHeight);
        return new Rect(offsetX, offsetY, offsetX + (int) newWidth, offsetY + (int) newHeight);
    }


    /**
     * 保证宽和高都不小于canvas，铺满Canvas, 裁掉多余部分
     */
    private static Rect centerCropRect(int canvasWidth, int canvasHeight, int sourceWidth, int sourceHeight) {
        logDebug("before: source:" + sourceWidth + "x" + sourceHeight + " canvas:" + canvasWidth + "x" + canvasHeight);
        float newWidth;
        float newHeight;
        int offsetX;
        int offsetY;
        // The larger ratio makes both sides cover the canvas. The offsets come out negative, so
        // the rect runs past the canvas by the cropped amount.
        float fitScale = Math.max(canvasWidth * 1.0f / sourceWidth, canvasHeight * 1.0f / sourceHeight);
        newWidth = sourceWidth * fitScale;
        newHeight = sourceHeight * fitScale;
        offsetX = (canvasWidth - (int) newWidth) / 2;
        offsetY = (canvasHeight - (int) newHeight) / 2;
        logDebug("finally center_crop: source:" + offsetX + "," + offsetY + "," + (int) newWidth + "," + (int) newHeight + " canvas:" + canvasWidth + "x" + canvasHeight);
        return new Rect(offsetX, offsetY, offsetX + (int) newWidth, offsetY + (int) newHeight);
    }

    /**
     * 保证宽和高都小于等于canvas, 保持原图比例
     * 如果图片大于canvas, 则缩放至canvas可容纳的最大值
     * 如果原图小于canvas, 则不缩放, 并居中.
     */
    private static Rect centerInsideRect(int canvasWidth, int canvasHeight, int sourceWidth, int sourceHeight) {
        logDebug("before: source:" + sourceWidth + "x" + sourceHeight + " canvas:" + canvasWidth + "x" + canvasHeight);
        float newWidth;
        float newHeight;
        int offsetX;
        int offsetY;
        float fitScale = Math.min(canvasWidth * 1.0f / sourceWidth, canvasHeight * 1.0f / sourceHeight);
        // Capping the scale at 1 means a small source is only centered and never enlarged.
        fitScale = Math.min(fitScale, 1.0f);
        newWidth = sourceWidth * fitScale;
        newHeight = sourceHeight * fitScale;
        offsetX = (canvasWidth - (int) newWidth) / 2;
        offsetY = (canvasHeight - (int) newHeight) / 2;
        logDebug("finally center_inside: source:" + offsetX + "," + offsetY + "," + (int) newWidth + "," + (int) newHeight + " canvas:" + canvasWidth + "x" + canvasHeight);
        return new Rect(offsetX, offsetY, offsetX + (int) newWidth, offsetY + (int) newHeight);
    }


    private static void logDebug(String message) {
        MediaLog.logInfo("ScaleTypeUtil", message);
    }
}
