package app.core;

import java.io.IOException;

/**
 * An abstraction of source objects of frames.
 */
public abstract class FrameSource {

    /**
     * The current position of this source.
     */
    public long position;

    /**
     * The duration of this source.
     */
    public long duration;

    /**
     * The total frame count in this source.
     */
    public int frameCount;

    /**
     * The width of the frames.
     */
    public int width;

    /**
     * The height of the frames.
     */
    public int height;

    /**
     * A flag that indicates whether the reading process is finished.
     */
    public boolean eof;

    /**
     * @param frameIndex  The frame index of the source.
     * @param countInFile The total frame count of the source.
     * @return A seek reader
     */
    public abstract SeekReader createSeekReader(long frameIndex, int countInFile) throws IOException;

    /**
     * @param timestampUs The frame timestamp to get information.
     * @return The timing information of the frame.
     */
    public abstract TimingInfo getTimingInfo(long timestampUs) throws IOException;

    /**
     * @param readerIndex The reader index in readers list.
     * @return A chunk reader
     */
    public abstract ChunkReader getChunkReader(int readerIndex) throws IOException;
}
