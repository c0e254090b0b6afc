package app.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;

/**
 * A video encoder fed through an input surface: the frames are drawn into the surface, so there
 * is no input thread, and the encoded output goes to the listener as BufferSink drains it.
 */
public abstract class MediaEncoder extends BufferSink {
    protected final int inputWidth;
    protected final int inputHeight;
    private final int bitRate;
    private final int frameRate;

    public MediaEncoder(int inputWidth, int inputHeight, int bitRate, int frameRate) {
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }

    /**
     * Creates and configures the encoder for the input size, with the AVC profile and level when
     * they are given (above 0), and returns its input surface; the caller starts the codec.
     */
    protected Surface createInputSurface(String mime, int profile, int level) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(mime, inputWidth, inputHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        if (profile > 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, profile);
        }
        if (level > 0) {
            format.setInteger(MediaFormat.KEY_LEVEL, level);
        }
        codec = MediaCodecWrapper.createEncoder(mime);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec.createInputSurface();
    }

    @Override
    protected boolean hasInputThread() {
        return false;
    }

    @Override
    protected void onStartRecording() {
    }

    @Override
    public int getOutputCount() {
        return frameRate;
    }

    @Override
    public int getWidth() {
        return inputWidth;
    }

    @Override
    public int getHeight() {
        return inputHeight;
    }

    @Override
    public boolean isDone() {
        return false;
    }
}
