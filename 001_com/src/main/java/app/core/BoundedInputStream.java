package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the source between a start offset and an end offset. The limit is an absolute
 * position, not a length.
 */
public class BoundedInputStream extends InputStream {
    private final long limit;
    private long position;
    private SeekableStream source;

    public BoundedInputStream(SeekableStream seekableStream, long j, long j2) throws IOException {
        this.source = seekableStream;
        this.position = j;
        this.limit = j2;
        this.source.seek2(j);
    }

    @Override
    public int read(byte[] bArr) throws IOException {
        return read(bArr, 0, bArr.length);
    }

    @Override
    public int read() throws IOException {
        long j = this.position;
        long j2 = this.limit;
        // The stream ends exactly when the position reaches the limit.
        if (j == j2) {
            return -1;
        }
        int read = this.source.read();
        this.position++;
        return read;
    }

    @Override
    public int read(byte[] bArr, int i, int i2) throws IOException {
        if (i2 == 0) {
            return 0;
        }
        long j = this.position;
        long j2 = this.limit;
        if (j == j2) {
            return -1;
        }
        // Reads no more than what remains. For example, at position 90 with limit 100, a request
        // for 64 reads at most 10.
        int read = this.source.read(bArr, i, (int) Math.min((long) i2, j2 - j));
        this.position += (long) read;
        return read;
    }
}
