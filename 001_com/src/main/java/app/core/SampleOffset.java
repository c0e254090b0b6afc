/*
 * Reads an 8-byte value for the indexed entry at position + index × frameCount + 44 into offset,
 * big-endian when the frame source's eof flag is set, otherwise little-endian.
 */
package app.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SampleOffset extends ChunkReader
{
    public SampleOffset(RandomAccessSource source, FrameSource frameSource, int index) throws IOException
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(frameSource.eof ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        offset = source.readAt(byteBuffer, frameSource.position + index * frameSource.frameCount + 44L);
    }

}
