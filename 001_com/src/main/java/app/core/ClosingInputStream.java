/*
 * Input stream wrapper that closes an attached RecordStore along with the wrapped stream, so one
 * close call releases both.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClosingInputStream extends FilterInputStream {
    private final RecordStore closeable;

    public ClosingInputStream(InputStream input, RecordStore r) {
        super(input);
        this.closeable = r;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (this.closeable != null) {
            try {
                // An IOException from the store is ignored, so close() reports only the stream's
                // own failure.
                this.closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
