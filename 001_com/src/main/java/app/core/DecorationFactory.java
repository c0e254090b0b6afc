/*
 * Builds a new decoration object chosen by the runtime class of the config's src and hands the
 * config to it.
 */
package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.media.util.MediaLog;

/**
 * Select proper element by element config.
 */
public class DecorationFactory {
    /**
     * Returns null when config or its src is null, after logging an error. It also returns null,
     * without logging, when src matches none of the listed classes.
     */
    public static DecorationTarget<?> select(MediaFrameInfo<?> config) {
        // Raw type so that setConfig accepts the wildcard config without a cast.
        DecorationTarget decoration = null;
        // Checks run in order and the first instanceof match wins.
        if (config != null && config.src != null) {
            if (config.src instanceof Bitmap) {
                decoration = new BitmapLayer();
            } else if (config.src instanceof TextSource) {
                decoration = new TextBitmapLayer();
            } else if (config.src instanceof BitmapPool) {
                decoration = new BitmapFrameSource();
            } else if (config.src instanceof String) {
                decoration = new ImageTextureLoader();
            } else if (config.src instanceof TextureSource) {
                decoration = new ShaderMatchStep();
            } else if (config.src instanceof VideoAdGrabber) {
                decoration = new VideoAdLayer();
            }
            if (decoration != null) {
                decoration.setConfig(config);
            }
        } else {
            MediaLog.logError("DecorationTargetSelector", "selectScreenDecoration config error");
        }
        return decoration;
    }
}
