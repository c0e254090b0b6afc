package app.core;

import android.view.Surface;

import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;
import com.fenlerex.screen.recorder.media.util.VideoSize;

public class VideoEncoder extends MediaEncoder {
    protected Surface surface;
    private int profile;
    private int level;

    /**
     * inputWidth and inputHeight are the encoded size, reported by getInputSize(); profile and
     * level are the AVC profile and level asked of the codec (0: its own choice).
     */
    public VideoEncoder(int inputWidth, int inputHeight, int bitRate, int frameRate, int profile, int level) {
        super(inputWidth, inputHeight, bitRate, frameRate);
        this.profile = profile;
        this.level = level;
    }

    @Override
    protected boolean initCodec() {
        log("prepare: ");
        try {
            this.surface = createInputSurface("video/avc", this.profile, this.level);
            if (this.surface == null) {
                log("prepare error");
                return false;
            }
            // The codec starts only after a surface exists. Any failure returns false instead of
            // throwing.
            this.codec.start();
            log("prepare finishing");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            log("prepare error");
            return false;
        }
    }

    @Override
    public boolean onEndOfStream() {
        // Runs once. Later calls do nothing and still return true.
        if (!inputEos) {
            log("sending EOS to encoder");
            MediaCodecWrapper mediaCodecWrapper = this.codec;
            if (mediaCodecWrapper != null) {
                try {
                    // An IllegalStateException is ignored, so the flag is still set and the stop
                    // is still requested.
                    mediaCodecWrapper.signalEndOfInputStream();
                } catch (IllegalStateException ignored) {
                }
            }
            inputEos = true;
            requestStop();
        }
        return true;
    }

    public Surface getSurface() {
        return this.surface;
    }

    public VideoSize getInputSize() {
        return new VideoSize(inputWidth, inputHeight);
    }

    @Override
    protected void onCleanup() {
        // The surface is released before super.onCleanup() and the field is cleared, so a second
        // call skips it.
        Surface outputSurface = this.surface;
        if (outputSurface != null) {
            outputSurface.release();
            this.surface = null;
        }
        super.onCleanup();
    }
}
