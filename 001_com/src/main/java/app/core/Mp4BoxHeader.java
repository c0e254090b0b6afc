/*
 * Fills the timing fields from the i-th fixed-size record in a random-access source. The record
 * starts at frameSource.duration plus i times frameSource.width. The byte order is big-endian when
 * frameSource.eof is set and little-endian otherwise. Fields are read at record offsets 0 (an
 * int), 8, 16 and 40.
 */
package app.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Mp4BoxHeader extends TimingInfo{
    public Mp4BoxHeader(RandomAccessSource randomAccessSource, FrameSource frameSource, long i) throws IOException {
        ByteBuffer s = ByteBuffer.allocate(8);
        s.order(frameSource.eof ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long offset = frameSource.duration + i * frameSource.width;
        startTimeUs = randomAccessSource.readInt(s, offset);
        endTimeUs = randomAccessSource.readLong(s, offset + 8);
        presentationTimeUs = randomAccessSource.readLong(s, offset + 16);
        decodeTimeUs = randomAccessSource.readLong(s, offset + 40);
    }
}
