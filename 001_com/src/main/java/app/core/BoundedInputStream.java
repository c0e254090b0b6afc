/*
 * Reads the source from start up to the absolute offset limit as an ordinary InputStream. The
 * constructor seeks once and position then follows each read, so nothing else may move the source
 * between reads.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public class BoundedInputStream extends InputStream {
    /**
     * Absolute end offset, not a length.
     */
    private final long limit;
    private long position;
    private SeekableStream source;

    public BoundedInputStream(SeekableStream seekableStream, long start, long limit) throws IOException {
        this.source = seekableStream;
        this.position = start;
        this.limit = limit;
        this.source.seekTo(start);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read() throws IOException {
        if (this.position == this.limit) {
            return -1;
        }
        int read = this.source.read();
        this.position++;
        return read;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (this.position == this.limit) {
            return -1;
        }
        // The request is capped at the bytes left: with start 100, limit 110 and position 105, a
        // 64-byte read asks the source for 5.
        int read = this.source.read(buffer, offset, (int) Math.min((long) length, this.limit - this.position));
        this.position += (long) read;
        return read;
    }
}
