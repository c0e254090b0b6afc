/*
 * Buffers bytes pushed in by a writer and hands them to readers as an InputStream. appendData
 * grows or compacts the shared buffer under a lock and wakes any waiters. read blocks, through a
 * StreamWriter source, until data arrives, the source finishes, eof is set or the stream closes.
 * Once eof is set or the stream is closed, further appends are ignored.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

class PushInputStream extends InputStream {
    private final Writer2 source;
    private byte[] buffer = new byte[0x4000];
    private int readPos = 0;
    private int writePos = 0;
    private Object lock = new Object();
    public boolean closed = false;
    private boolean eof = false;

    PushInputStream(Writer2 source) {
        this.source = source;
    }

    @Override
    public int available() throws IOException {
        synchronized (lock) {
            return writePos - readPos;
        }
    }

    void appendData(byte[] data, boolean forceEof) {
        if (closed) return;
        if (eof) return;

        synchronized (lock) {
            if (forceEof)
                eof = true;
            if (data != null && data.length != 0) {
                if (writePos + data.length > buffer.length) {
                    // Grows to twice the unread bytes plus the new data, but never below the
                    // current size, and moves the unread bytes to the front. Example: a 16384-byte
                    // buffer with readPos 16000, writePos 16384 and 1000 new bytes gives (1000 +
                    // 384) × 2 = 2768, which is raised to 16384, so the buffer is only compacted.
                    int newSize = (data.length + writePos - readPos) * 2;
                    if (newSize < buffer.length)
                        newSize = buffer.length;
                    byte[] newBuffer = new byte[newSize];
                    System.arraycopy(buffer, readPos, newBuffer, 0, writePos - readPos);
                    buffer = newBuffer;
                    writePos -= readPos;
                    readPos = 0;
                }
                System.arraycopy(data, 0, buffer, writePos, data.length);
                writePos += data.length;
            }
            lock.notifyAll();
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public int read() throws IOException {
        if (closed)
            throw new IOException("Stream closed");
        if (source.isFinished() && writePos == readPos)
            return -1;
        synchronized (lock) {
            // Waits only when the source is a StreamWriter. Other sources fall through and return
            // -1 on an empty buffer.
            while (!eof && source instanceof StreamWriter && !closed && !source.isFinished() && writePos == readPos)
                ((StreamWriter)source).waitForData(this);
            if (writePos == readPos)
                return -1;
            int result = buffer[readPos++] & 0xff;
            return result;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || len < 0 || len > b.length - off)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;
        int c = read();
        if (c == -1)
            return -1;
        b[off] = (byte) c;
        synchronized (lock) {
            // After the one blocking byte, it copies only what is already buffered, so it can
            // return fewer than len bytes.
            int n = Math.min(len - 1, writePos - readPos);
            System.arraycopy(buffer, readPos, b, off + 1, n);
            readPos += n;
            return n + 1;
        }
    }
}
