/*
 * Keeps two thread-safe bitmap deques: acquire polls the head of the pending deque and returns
 * null when it is empty, while release appends to the separate returned deque.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedDeque;

public class BitmapPool {
    private volatile boolean closed;
    private ConcurrentLinkedDeque<Bitmap> pending = new ConcurrentLinkedDeque<>();
    private ConcurrentLinkedDeque<Bitmap> returned = new ConcurrentLinkedDeque<>();

    public Bitmap acquire() {
        return pending.poll();
    }

    public boolean isClosed() {
        return closed;
    }

    public void release(Bitmap bmp) {
        returned.add(bmp);
    }
}
