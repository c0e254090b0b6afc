package app.core;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

/**
 * A decoration playing a video clip at intervals: shown only while the grabber says the clip is
 * due, with a new frame of the clip each time.
 */
class VideoAdLayer extends DecorationTarget<VideoAdGrabber> {
    @Override
    boolean drawFrame(int textureId, VideoSize videoSize) {
        return GlUtils.loadTexture(textureId, config.src.grabFrame(), true);
    }

    @Override
    boolean needsDraw() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return !config.src.checkAdTime(timestamp);
    }
}
