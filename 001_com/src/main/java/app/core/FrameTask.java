package app.core;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One frame of a GIF on its way out: the bitmap and how long it shows (timestampUs, in
 * microseconds; -1 marks the end of the stream), and once encoded, its bytes. The flush thread
 * writes tasks in order as they become ready.
 */
public class FrameTask {
    public long timestampUs;
    public Bitmap bitmap;
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    byte[] encoded;

    void complete(byte[] data) {
        encoded = data;
        ready.set(true);
    }

    /**
     * A failed frame is left out: it becomes ready with nothing to write.
     */
    public void fail() {
        encoded = null;
        ready.set(true);
    }

    public void writeTo(OutputStream output) {
        if (encoded == null) {
            return;
        }
        try {
            output.write(encoded);
        } catch (IOException e) {
            throw new IllegalStateException("write gif frame failed", e);
        }
    }
}
