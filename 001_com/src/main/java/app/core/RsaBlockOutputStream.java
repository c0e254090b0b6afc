/*
 * Buffers written bytes into blocks 11 bytes shorter than chunkLength and hands each block to the
 * ChunkWriter, marking only the block sent on close as final. Writes fill the buffer and pass it
 * on whenever it is full; flush sends a partial block early; close sends whatever remains,
 * possibly zero bytes, as the final block. Every buffer change happens under lock.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

class RsaBlockOutputStream extends OutputStream {

    private final ChunkWriter encryptor;
    private byte[] buffer;
    private int bufferCount;
    private Object lock = new Object();
    private boolean closed = false;

    RsaBlockOutputStream(int chunkLength, ChunkWriter encryptor) {
        this.encryptor = encryptor;
        // Example: chunkLength 128 gives 117-byte blocks; chunkLength must exceed 11.
        buffer = new byte[chunkLength - 11];
        bufferCount = 0;
    }

    /**
     * Hands over a copy trimmed to bufferCount, so a partial block never carries stale bytes.
     */
    void emitBlock(boolean isFinal) throws IOException {
        synchronized (lock) {
            byte[] newArray = new byte[bufferCount];
            System.arraycopy(buffer, 0, newArray, 0, bufferCount);
            encryptor.write(isFinal, newArray);
            bufferCount = 0;
        }
    }

    @Override
    public void close() throws IOException {
        // A second close does nothing; if the writer is already closed, no final block is sent.
        if (!closed) {
            synchronized (lock) {
                this.closed = true;
                if (!encryptor.isClosed()) {
                    emitBlock(true);
                }
            }
        }
    }

    @Override
    public void flush() throws IOException {
        if (bufferCount > 0) {
            emitBlock(false);
        }
    }

    @Override
    public void write(int d) throws IOException {
        write(new byte[]{(byte) d}, 0, 1);
    }

    @Override
    public void write(byte[] array, int offset, int length) throws IOException {
        if (encryptor.isClosed() || closed) throw new IOException("stream closed");

        if (array == null) {
            throw new NullPointerException();
        } else if ((offset < 0) || (length < 0) || (offset + length > array.length)) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return;
        }
        synchronized (lock) {
            int idx = 0;
            // Example with 117-byte blocks: bufferCount 100 and a 50-byte write copies 17 bytes,
            // emits the full block, then buffers the remaining 33.
            while (idx < length) {
                int partLength = buffer.length - bufferCount;
                if ((length - idx) < partLength) {
                    partLength = (length - idx);
                }
                System.arraycopy(array, offset + idx, buffer, bufferCount, partLength);
                bufferCount += partLength;
                idx += partLength;
                if (bufferCount == buffer.length) {
                    // Full blocks pass the buffer array itself, which the next write then
                    // overwrites.
                    encryptor.write(false, buffer);
                    bufferCount = 0;
                }
            }
        }
    }
}
