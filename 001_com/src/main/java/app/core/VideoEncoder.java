package app.core;

import android.view.Surface;

import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;
import com.fenlerex.screen.recorder.media.util.VideoSize;

public class VideoEncoder extends MediaEncoder {
    protected Surface surface;
    private int videoWidth = -1;
    private int videoHeight = -1;

    /**
     * videoWidth and videoHeight give the encoded size. inputWidth and inputHeight go to the
     * superclass and are reported by getInputSize().
     */
    public VideoEncoder(int inputWidth, int inputHeight, int bitRate, int frameRate, int videoWidth, int videoHeight) {
        super(inputWidth, inputHeight, bitRate, frameRate);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public void requestStop() {
        super.requestStop();
    }

    @Override
    protected boolean prepare() {
        log("prepare: ");
        try {
            // The surface uses the video size, not the input size.
            this.surface = createInputSurface("video/avc", this.videoWidth, this.videoHeight);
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
    protected void feedInputData() {
    }

    @Override
    public boolean signalEndOfStream() {
        // Runs once. Later calls do nothing and still return true.
        if (!endOfStreamSent) {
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
            endOfStreamSent = true;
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
    protected void release() {
        // The surface is released before super.release() and the field is cleared, so a second
        // call skips it.
        Surface outputSurface = this.surface;
        if (outputSurface != null) {
            outputSurface.release();
            this.surface = null;
        }
        super.release();
    }
}
