/*
 * Decodes an image file named by the decoration config and loads it into an OpenGL texture sized
 * relative to the output video. drawFrame builds the bitmap through createBitmap and passes it,
 * with the flag true, to GlUtils.loadTexture.
 */
package app.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.io.File;

public class ImageTextureLoader extends DecorationTarget<String>
{
    private Bitmap createBitmap(MediaFrameInfo<String> mediaFrameInfo, VideoSize targetSize)
    {
        // When enabled, width and height are fractions of the target size; otherwise they are used
        // as given. A height of 0 or less is derived from the already-scaled width: 0.5 * 1280 =
        // 640 with aspectRatio 2 gives 320.
        float bmpWidth = mediaFrameInfo.enabled ? mediaFrameInfo.width * targetSize.getWidth() : mediaFrameInfo.width;
        float bmpHeight = mediaFrameInfo.height;
        if (bmpHeight > 0.0F)
        {
            if (mediaFrameInfo.enabled) {
                bmpHeight *= targetSize.getHeight();
            }
        }
        else
        {
            bmpHeight = bmpWidth / mediaFrameInfo.aspectRatio;
        }
        int maxSize = GlUtils.getMaxTextureSize();
        // The second argument is the smaller of four times the configured area and the full frame
        // area, e.g. 640*320*4 = 819200 against 1280*720 = 921600 gives 819200; both size limits
        // are the GL maximum texture size.
        Bitmap bmp = BitmapUtils.decodeScaledBitmap(mediaFrameInfo.src, (int)Math.min(4.0F * bmpWidth * bmpHeight, targetSize.getWidth() * targetSize.getHeight()), maxSize, maxSize);
        // Decoding may yield null, which is logged nowhere and passed on to loadTexture as is.
        if (bmp != null) {
            MediaLog.logInfo("dct", "config size:" + bmpWidth + "x" + bmpHeight + " maxSize:" + maxSize + " bmp size:" + bmp.getWidth() + "x" + bmp.getHeight());
        }
        return bmp;
    }

    @Override
    boolean drawFrame(int texId, VideoSize targetSize)
    {
        return GlUtils.loadTexture(texId, createBitmap(this.config, targetSize), true);
    }

    @Override
    public boolean isEnabled()
    {
        // A missing config, empty src or absent file is logged and returns false without consulting
        // the superclass.
        if ((this.config == null) || (TextUtils.isEmpty((CharSequence)this.config.src)) || (!new File(this.config.src).exists()))
        {
            MediaLog.logInfo("dct", "Cannot find " + (this.config == null ? "config" : new StringBuilder().append("image from path ").append(this.config.src).toString()));
            return false;
        }
        return super.isEnabled();
    }
}
