/*
 * Wraps an SMB library Buffer as an SmbStreamReader. Remaining bytes and end of stream come from
 * the buffer's available count, and reads copy bytes out of the buffer.
 */
package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;

import java.io.IOException;

public class BufferInputStream extends SmbStreamReader {
    private Buffer<?> buffer;

    public BufferInputStream(Buffer<?> buffer) {
        this.buffer = buffer;
    }

    @Override
    public int getRemaining() {
        return buffer.available();
    }

    @Override
    protected int readChunk(byte[] chunk) throws IOException {
        int readMax = chunk.length;
        // Reads at most what is left, so the last chunk can be short: a chunk of 8192 with 100
        // bytes available copies 100 into the start of chunk and returns 100. Buffer errors come
        // back as IOException.
        if (buffer.available() < chunk.length) {
            readMax = buffer.available();
        }
        try {
            buffer.readRawBytes(chunk, 0, readMax);
        } catch (Buffer.BufferException e) {
            throw new IOException(e);
        }
        return readMax;
    }

    @Override
    public boolean isEndOfStream() {
        return buffer.available() <= 0;
    }

}
