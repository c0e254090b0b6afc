/*
 * Wraps a character reader and counts line breaks, treating \r, \n and \r\n each as one line. The
 * single-character read turns every break into '\n' and remembers a trailing \r, so that a \n
 * right after it is swallowed. The bulk read leaves characters unchanged and only updates the
 * count. mark and reset save and restore the count and the pending-\r flag together with the
 * stream position. All state is changed under the inherited lock.
 */
package app.core;

import java.io.IOException;
import java.io.Reader;

public class LineCountingReader extends BaseCharReader {
private int lineNumber;

private boolean pendingCr;

private int markedLineNumber = -1;

private boolean markedPendingCr;

public LineCountingReader(Reader reader) {
    super(reader);
}

@Override
public void mark(int readAheadLimit) throws IOException {
    synchronized (this.lock) {
        super.mark(readAheadLimit);
        this.markedLineNumber = this.lineNumber;
        this.markedPendingCr = this.pendingCr;
    }
}

// A "\r" or "\r\n" sequence is returned as a single '\n'
@Override
public int read() throws IOException {
    boolean isCarriageReturn = true;
    synchronized (this.lock) {
        int read = super.read();
        // A \n right after a returned \r belongs to the same break, so it is dropped and the next
        // character is read instead; for input \r\n, one '\n' comes back and lineNumber becomes 1.
        if (read == 10 && this.pendingCr) {
            read = super.read();
        }
        this.pendingCr = false;
        if (read == 10 || read == 13) {
            this.lineNumber = this.lineNumber + 1;
            if (read != 13) {
                isCarriageReturn = false;
            }
            this.pendingCr = isCarriageReturn;
            read = 10;
        }
        return read;
    }
}

@Override
public void reset() throws IOException {
    synchronized (this.lock) {
        super.reset();
        this.lineNumber = this.markedLineNumber;
        this.pendingCr = this.markedPendingCr;
    }
}

@Override
public long skip(long charCount) throws IOException {
    if (charCount < 0) {
        throw new IllegalArgumentException("charCount < 0: " + charCount);
    }
    int i = 0;
    synchronized (this.lock) {
        // Going through read() keeps the line count correct, but a \n after \r is not counted as a
        // character; skip(2) over \r\nab consumes \r, \n and a.
        while (i < charCount) {
            if (read() == -1) {
                break;
            } else {
                i++;
            }
        }
    }
    return (long) i;
}

public int getLineNumber() {
    int i;
    synchronized (this.lock) {
        i = this.lineNumber;
    }
    return i;
}

@Override
public int read(char[] buffer, int start, int count) throws IOException {
    synchronized (this.lock) {
        int read = super.read(buffer, start, count);
        if (read == -1) {
            return -1;
        }
        for (int i = 0; i < read; i++) {
            char c = buffer[start + i];
            if (c == '\r') {
                this.lineNumber++;
                this.pendingCr = true;
            } else if (c == '\n') {
                if (!this.pendingCr) {
                    this.lineNumber++;
                }
                this.pendingCr = false;
            } else {
                this.pendingCr = false;
            }
        }
        return read;
    }
}
}
