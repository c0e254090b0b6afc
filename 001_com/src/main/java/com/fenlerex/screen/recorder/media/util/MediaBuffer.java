/*
 * Carries one chunk of media data between stages: the data buffer, codec buffer index, track
 * index, timestamp and MediaCodec.BufferInfo, plus an optional release listener. When a stage is
 * done with the chunk it calls release or releaseBuffer, which passes the buffer to that listener.
 * Without a listener, release does nothing.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Wraps a codec data buffer together with its buffer index, track index,
 * timestamp and buffer info.
 */
public class MediaBuffer {
    public int trackIndex;
    public int bufferIndex;
    public MediaCodec.BufferInfo bufferInfo;
    public ByteBuffer buffer;
    public long timestampUs;

    private BufferReleaseListener releaseListener;

    public MediaBuffer(ByteBuffer resultBuffer, long timestampUs) {
        this.buffer = resultBuffer;
        this.timestampUs = timestampUs;
    }

    /**
     * Marks end of stream with a null data buffer, a zero timestamp and only the end-of-stream
     * flag set. It has no listener, so releasing it is a no-op, and remaining() reports 0 for it.
     */
    public static MediaBuffer createEndOfStream() {
        MediaBuffer mediaBuffer = new MediaBuffer(null, 0);
        mediaBuffer.bufferInfo = new MediaCodec.BufferInfo();
        mediaBuffer.bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        return mediaBuffer;
    }

    public void release() {
        releaseBuffer(false);
    }

    /**
     * The sync flag is passed through unchanged; the listener decides what it means.
     */
    public void releaseBuffer(boolean sync) {
        if (releaseListener != null) {
            releaseListener.onBufferReleased(this, sync);
        }
    }

    /**
     * Bytes between position and limit, or 0 when no data buffer is attached.
     */
    public int remaining() {
        if (buffer == null) {
            return 0;
        }
        return buffer.remaining();
    }

    /**
     * Reads bufferInfo fields directly, so bufferInfo must be set. The constructors that take a
     * timestamp but no BufferInfo leave it null.
     */
    @Override
    public String toString() {
        return "MediaBuffer[trackIndex:" + trackIndex + ", bufferIndex:" + bufferIndex
                + ", timeStampUs:" + timestampUs
                +", bufferInfo:[offset:" + bufferInfo.offset
                + ", size:" + bufferInfo.size
                + ", pts:" + bufferInfo.presentationTimeUs
                + ", flags:" + bufferInfo.flags + "]]";
    }

    public MediaBuffer(BufferReleaseListener releaseListener, ByteBuffer resultBuffer, long timestampUs) {
        this.releaseListener = releaseListener;
        this.buffer = resultBuffer;
        this.timestampUs = timestampUs;
    }

    public MediaBuffer(BufferReleaseListener releaseListener, ByteBuffer resultBuffer, MediaCodec.BufferInfo bufferInfo) {
        this.releaseListener = releaseListener;
        this.buffer = resultBuffer;
        this.bufferInfo = bufferInfo;
    }

    public MediaBuffer(BufferReleaseListener releaseListener, int bufferIndex, ByteBuffer resultBuffer, long timestampUs) {
        this.releaseListener = releaseListener;
        this.bufferIndex = bufferIndex;
        this.buffer = resultBuffer;
        this.timestampUs = timestampUs;
    }

    public MediaBuffer(BufferReleaseListener releaseListener, int bufferIndex, int trackIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer resultBuffer, long timestampUs) {
        this.releaseListener = releaseListener;
        this.bufferIndex = bufferIndex;
        this.trackIndex = trackIndex;
        this.bufferInfo = bufferInfo;
        this.buffer = resultBuffer;
        this.timestampUs = timestampUs;
    }
}
