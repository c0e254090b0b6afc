package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * A media file writer with MediaMuxer's calls, for MuxerWrapper's own backends.
 */
public interface Muxer {
    int addTrack(@NonNull MediaFormat mediaFormat);

    int writeSampleData(int index, @NonNull ByteBuffer buf, @NonNull MediaCodec.BufferInfo info) throws Exception;

    boolean start();

    boolean stop();

    void release();
}
