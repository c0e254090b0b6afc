/*
 * Base for readers that feed an SMB client buffer in chunks of up to bufferSize bytes, with
 * subclasses supplying readChunk, the remaining count and the end-of-stream test. bytesTransferred
 * accumulates over the reader's life while chunkBytes counts only the current call.
 */
package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smbj.common.SMBRuntimeException;

import java.io.Closeable;
import java.io.IOException;

/**
 * An abstract stream reader
 */
public abstract class SmbStreamReader implements Closeable {

    protected int bufferSize = 65536;
    protected long bytesTransferred;
    private int chunkBytes;

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    abstract public int getRemaining();

    abstract public boolean isEndOfStream();

    @Override
    public void close() throws IOException {
    }

    protected abstract int readChunk(byte[] buffer) throws IOException;

    /**
     * Does one readChunk into a fresh array and adds its count to both totals; an IOException is
     * rethrown unchecked as SMBRuntimeException.
     */
    public void readInto(Buffer<?> buffer) {
        this.chunkBytes = 0;
        byte[] readBuf = new byte[bufferSize];
        try {
            int read = readChunk(readBuf);
            buffer.p(readBuf, 0, read);
            bytesTransferred += read;
            chunkBytes += read;
        } catch (IOException e) {
            throw new SMBRuntimeException(e);
        }
    }

    /**
     * Repeats the single-chunk read count times into one reused array; a count of zero or less
     * reads nothing.
     */
    public void readBlocks(Buffer<?> buffer, int count) {
        this.chunkBytes = 0;
        byte[] readBuf = new byte[bufferSize];
        int readTimes = 0;
        while (readTimes < count) {
            try {
                int read = readChunk(readBuf);
                buffer.p(readBuf, 0, read);
                bytesTransferred += read;
                chunkBytes += read;
                readTimes++;
            } catch (IOException e) {
                throw new SMBRuntimeException(e);
            }
        }
    }
}
