/*
 * Reads one table entry's four timing words into the inherited TimingInfo fields, big-endian when
 * frameSource.eof is set and little-endian otherwise.
 */
package app.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TableEntryReader extends TimingInfo {

    public TableEntryReader(RandomAccessSource source, FrameSource frameSource, long entryIndex) throws IOException
    {
        int bufferSize = 4;
        ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
        ByteOrder byteOrder=frameSource.eof ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        byteBuffer.order(byteOrder);

        // Entries start at frameSource.duration and lie frameSource.width bytes apart; base 100,
        // width 24 and index 2 give reads at 148, 152, 156 and 168.
        long entryOffset=frameSource.duration + entryIndex * frameSource.width;
        startTimeUs = source.readWord(byteBuffer, entryOffset);
        endTimeUs = source.readWord(byteBuffer, entryOffset + bufferSize);
        presentationTimeUs = source.readWord(byteBuffer, entryOffset + 2 * bufferSize);
        decodeTimeUs =  source.readWord(byteBuffer, entryOffset + 5 * bufferSize);
    }
}
