/*
 * Reads fixed fields at set offsets of a RandomAccessSource into the inherited FrameSource state,
 * and creates readers over the same source. When eof is true the fields are read big-endian,
 * otherwise little-endian. One eight-byte buffer with that byte order is passed to every read.
 * Each factory method passes the shared source and this object, so the readers it creates depend
 * on the fields set here.
 */
package app.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfHeader extends FrameSource {
    private final RandomAccessSource reader;

    public ElfHeader(boolean eof, RandomAccessSource randomAccessSource) throws IOException {
        this.eof = eof;
        this.reader = randomAccessSource;
        ByteBuffer allocate = ByteBuffer.allocate(8);
        allocate.order(eof ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        randomAccessSource.readUnsignedShort(allocate,  16L);
        this.duration = randomAccessSource.readLong(allocate,  32L);
        this.position = randomAccessSource.readLong(allocate,  40L);
        this.width = randomAccessSource.readUnsignedShort(allocate,  54L);
        this.height = randomAccessSource.readUnsignedShort(allocate,  56L);
        this.frameCount = randomAccessSource.readUnsignedShort(allocate,  58L);
        randomAccessSource.readUnsignedShort(allocate,  60L);
        randomAccessSource.readUnsignedShort(allocate,  62L);
    }

    @Override
    public SeekReader createFrameReader(long offset, int index) throws IOException {
        return new ElfProgramHeader(this.reader, this, offset, index);
    }

    @Override
    public TimingInfo createSeekReader(long offset) throws IOException {
        return new Mp4BoxHeader(this.reader, this, offset);
    }

    @Override
    public ChunkReader createChunkReader(int index) throws IOException {
        return new SampleOffset(this.reader, this, index);
    }
}
