/*
 * Buffers characters from a wrapped Reader and supports mark and reset. read(), read(char[], int,
 * int) and skipLF take chars from cb between pos and count, and they call fill when the buffer
 * runs dry. fill either keeps the marked region, growing or compacting the buffer, or drops the
 * mark and refills from index 0. Every synchronized section locks on the wrapped reader, which the
 * constructor hands to Reader as its lock object. A null buffer marks the reader as closed.
 */
package app.core;

import java.io.IOException;
import java.io.Reader;

public class BaseCharReader extends Reader {
    /**
     * Becomes null once close runs; isClosed and ensureOpen rely on this.
     */
    private char[] cb;
    private Reader in;
    private boolean markedSkipLF;
    /**
     * -1 means no mark is held; fill resets it to -1 when it refills from the start.
     */
    private int markedPos = -1;

    /**
     * Chars in [pos, count) are buffered but not yet returned, with 0 <= pos <= count <=
     * cb.length.
     */
    private int pos;
    private int count;
    private boolean skipLF;
    private int readAheadLimit = -1;

    public BaseCharReader(Reader reader) {
        this(reader, 8192);
    }

    private void ensureOpen() throws IOException {
        if (isClosed()) {
            throw new IOException("BufferedReader is closed");
        }
    }

    /**
     * Or-ing off and len gives a negative value when either is negative. Comparing size - off with
     * len avoids the overflow that off + len could hit. For size 10, off 8 and len 3, only 2 chars
     * remain, so it throws.
     */
    public static void checkBounds(int size, int off, int len) {
        if ((off | len) < 0 || off > size || size - off < len) {
            throw new ArrayIndexOutOfBoundsException(off);
        }
    }

    /**
     * Returns the number of chars read, or -1 at end of input. While pos is fewer than
     * readAheadLimit chars past the mark, the marked chars are kept; otherwise the mark is
     * abandoned.
     */
    private int fill() throws IOException {
        int mark = this.markedPos;
        if (mark != -1) {
            int currentPos = this.pos;
            int limit = this.readAheadLimit;
            if (currentPos - mark < limit) {
                // Keep the marked chars: grow the buffer or move them to its front
                char[] buffer = this.cb;
                // With the mark at index 0 and a limit larger than the buffer, the buffer doubles
                // but never exceeds the limit. An 8192-char buffer becomes 16384 with limit 20000,
                // or 10000 with limit 10000.
                if (mark == 0 && limit > buffer.length) {
                    int length = (buffer.length * 2 <= limit ? buffer.length * 2 : limit);
                    char[] grown = new char[length];
                    System.arraycopy(buffer, 0, grown, 0, buffer.length);

                    this.cb = grown;
                } else {
                    // Otherwise the chars from the mark onward move to index 0, and pos and count
                    // drop by the same amount so they still point at the same chars.
                    int shift = this.markedPos;
                    if (shift > 0) {
                        char[] shifted = this.cb;
                        System.arraycopy(shifted, shift, shifted, 0, shifted.length - shift);
                        this.pos -= this.markedPos;
                        this.count -= this.markedPos;
                        this.markedPos = 0;
                    }
                }
                Reader reader = this.in;
                char[] target = this.cb;
                int start = this.pos;
                // New chars go after pos so the kept region stays intact.
                int read = reader.read(target, start, target.length - start);
                if (read != -1) {
                    this.count += read;
                }
                return read;
            }
        }
        Reader reader = this.in;
        char[] target = this.cb;
        int read = reader.read(target, 0, target.length);
        // State is reset only when chars actually arrive, so a 0 or -1 result leaves the old mark
        // and position in place.
        if (read > 0) {
            this.markedPos = -1;
            this.pos = 0;
            this.count = read;
        }
        return read;
    }

    private boolean isClosed() {
        return this.cb == null;
    }

    private void skipPendingLF() throws IOException {
        if (this.skipLF) {
            skipLF();
            this.skipLF = false;
        }
    }

    @Override
    public void close() throws IOException {
        // A second close finds cb null and does nothing.
        synchronized (this.lock) {
            if (!isClosed()) {
                this.in.close();
                this.cb = null;
            }
        }
    }

    /**
     * The wrapped reader becomes the lock for all synchronized sections. A size of zero or less is
     * rejected before any buffer exists.
     */
    public BaseCharReader(Reader reader, int sz) {
        super(reader);
        if (sz > 0) {
            this.in = reader;
            this.cb = new char[sz];
            return;
        }
        throw new IllegalArgumentException("size <= 0");
    }

    /**
     * Callers must already hold the lock. Returns -1 only when the buffer is empty and fill
     * reports end of input.
     */
    private int readChar() throws IOException {
        if (this.pos >= this.count) {
            if (fill() == -1) {
                return -1;
            }
        }
        char[] buffer = this.cb;
        int index = this.pos;
        this.pos = index + 1;
        return buffer[index];
    }

    @Override
    public int read() throws IOException {
        synchronized (this.lock) {
            ensureOpen();
            int ch = readChar();
            // A pending line-feed skip drops one '\n' (char 10) and returns the char after it. The
            // flag clears after any single read.
            if (this.skipLF && ch == 10) {
                ch = readChar();
            }
            this.skipLF = false;
            return ch;
        }
    }

    /**
     * Consumes one '\n' at the read position if one is there, filling first when the buffer is
     * exhausted. At end of input it does nothing.
     */
    final void skipLF() throws IOException {
        if (this.pos != this.count || fill() != -1) {
            char[] buffer = this.cb;
            int index = this.pos;
            if (buffer[index] == '\n') {
                this.pos = index + 1;
            }
        }
    }

    @Override
    public int read(char[] cb, int off, int len) throws IOException {
        synchronized (this.lock) {
            ensureOpen();
            // Bounds are checked before the zero-length shortcut, so bad offsets throw even when
            // len is 0.
            checkBounds(cb.length, off, len);
            if (len == 0) {
                return 0;
            }
            skipPendingLF();
            int length = len;
            while (length > 0) {
                int available = this.count - this.pos;
                if (available > 0) {
                    if (available >= length) {
                        available = length;
                    }
                    System.arraycopy(this.cb, this.pos, cb, off, available);
                    this.pos += available;
                    off += available;
                    length -= available;
                }
                // Once some chars have been copied, the loop stops rather than block on a wrapped
                // reader that is not ready.
                if (length == 0 || length < len && !this.in.ready()) {
                    break;
                }
                // Without a mark to keep, large requests bypass the buffer
                if ((this.markedPos == -1 || this.pos - this.markedPos >= this.readAheadLimit) && length >= this.cb.length) {
                    // A direct read ends the loop whatever it returns, and a positive count also
                    // drops the mark. With an 8192-char buffer, no mark and a 10000-char request,
                    // the whole request goes straight to the wrapped reader.
                    int read = this.in.read(cb, off, length);
                    if (read > 0) {
                        length -= read;
                        this.markedPos = -1;
                    }
                    break;
                }
                if (fill() == -1) {
                    break;
                }
            }
            // Returns the number of chars copied, or -1 when none were.
            int total = len - length;
            if (total > 0) {
                return total;
            }
            return -1;
        }
    }

    @Override
    public boolean ready() throws IOException {
        boolean ready;
        synchronized (this.lock) {
            ensureOpen();
            // Ready when buffered chars remain or the wrapped reader reports it is ready.
            if (this.count - this.pos > 0 || this.in.ready()) {
                ready = true;
            } else {
                ready = false;
            }
        }
        return ready;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        // Records the position, the limit and the pending line-feed state. reset can return here
        // until fill moves more than readAheadLimit chars past the mark. A negative limit throws.
        if (readAheadLimit >= 0) {
            synchronized (this.lock) {
                ensureOpen();
                this.readAheadLimit = readAheadLimit;
                this.markedPos = this.pos;
                this.markedSkipLF = this.skipLF;
            }
            return;
        }
        throw new IllegalArgumentException("markLimit < 0:" + readAheadLimit);
    }

    @Override
    public void reset() throws IOException {
        synchronized (this.lock) {
            ensureOpen();
            // Throws when no mark was ever set or fill has dropped it.
            if (this.markedPos != -1) {
                this.pos = this.markedPos;
                this.skipLF = this.markedSkipLF;
            } else {
                throw new IOException("Invalid mark");
            }
        }
    }
}
