package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.media.util.VideoSize;

/**
 * A picture the caller draws itself, at the size it is asked for (null: its own size).
 */
public interface TextureSource {
    Bitmap toBitmap(VideoSize size);
}
