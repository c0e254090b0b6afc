/*
 * A reader already at end of stream: it records the given total as transferred and reads nothing.
 */
package app.core;

public class EmptyBlock extends SmbStreamReader {
    public EmptyBlock(long total) {
        this.bytesTransferred = total;
    }

    @Override
    public int getRemaining() {
        return 0;
    }

    @Override
    protected int readChunk(byte[] array) {
        return 0;
    }

    @Override
    public boolean isEndOfStream() {
        return true;
    }
}
