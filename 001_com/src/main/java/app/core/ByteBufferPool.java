/*
 * Pools direct byte buffers wrapped in MediaBuffer so callers can reuse them instead of allocating
 * new ones. obtain hands out the smallest pooled buffer that fits, or allocates a new one. When a
 * buffer is released, the recycler listener calls returnBuffer, which stores it in a free slot or
 * in place of a smaller one. Both methods are synchronized on the pool, and the whole pool is
 * dropped once the pooled bytes pass a threshold.
 */
package app.core;

import android.media.MediaCodec;

import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferPool {
    private static final int MAX_POOL_SIZE_PADDING = 10;
    /**
     * The threshold is 10 × 1024 × 1024 bytes, that is, 10 MiB.
     */
    private static final int TRIM_THRESHOLD_BYTES = 10485760;
    private final int bufferCapacity;
    private final int maxBuffers;
    private MediaBuffer[] pool;
    private volatile int pooledCount;
    private int pooledBytes = 0;
    /**
     * Every buffer this pool allocates carries this listener, so releasing the buffer routes it
     * back into returnBuffer.
     */
    private BufferReleaseListener recycler = new BufferReleaseListener() {
        @Override
        public void onBufferReleased(MediaBuffer mediaBuffer, boolean flag) {
            ByteBufferPool.this.returnBuffer(mediaBuffer);
        }
    };

    public ByteBufferPool(int bufferCapacity) {
        this(bufferCapacity, 0);
    }

    /**
     * Clears every slot and resets both counters when the tracked bytes exceed the threshold, then
     * requests a garbage collection so the direct memory can be freed.
     */
    private void trimPool() {
        if (this.pooledBytes > TRIM_THRESHOLD_BYTES) {
            for (int i = 0; i < this.maxBuffers; i++) {
                this.pool[i] = null;
            }
            this.pooledBytes = 0;
            this.pooledCount = 0;
            System.gc();
        }
    }

    private MediaBuffer allocateBuffer(int capacity) {
        return new MediaBuffer(this.recycler, ByteBuffer.allocateDirect(capacity), new MediaCodec.BufferInfo());
    }

    /**
     * Takes the first empty slot. If every slot is full, it aims at the slot with the smallest
     * capacity and replaces it only when the incoming buffer is larger. For example, if the full
     * slots hold 4096, 1024 and 8192, returning a 2048 buffer replaces the 1024 one and adds 1024
     * to pooledBytes.
     */
    private synchronized void returnBuffer(MediaBuffer mediaBuffer) {
        trimPool();
        ((Buffer) mediaBuffer.buffer).clear();
        int targetIndex = -1;
        int smallestCapacity = Integer.MAX_VALUE;
        int replacedCapacity = 0;
        int index = 0;
        while (true) {
            // This is reached only when no slot was empty. The smallest capacity found becomes the
            // amount that the replacement subtracts.
            if (index >= this.maxBuffers) {
                replacedCapacity = smallestCapacity;
                break;
            }
            MediaBuffer pooled = this.pool[index];
            if (pooled == null) {
                // an empty slot takes the buffer without evicting anything
                this.pooledCount++;
                targetIndex = index;
                break;
            }
            if (pooled.buffer.capacity() < smallestCapacity) {
                smallestCapacity = pooled.buffer.capacity();
                targetIndex = index;
            }
            index++;
        }
        int capacity = mediaBuffer.buffer.capacity();
        // A buffer no larger than the smallest pooled one is not stored and is simply left to the
        // garbage collector.
        if (targetIndex >= 0 && replacedCapacity < capacity) {
            this.pool[targetIndex] = mediaBuffer;
            this.pooledBytes += capacity - replacedCapacity;
        }
    }

    /**
     * Best fit: it picks the pooled buffer with the least spare capacity at or above minCapacity
     * and removes it from the pool.
     */
    public synchronized MediaBuffer obtain(int minCapacity) {
        MediaBuffer mediaBuffer;
        int bestDiff = Integer.MAX_VALUE;
        if (this.pooledCount > 0) {
            int bestIndex = -1;
            int index = 0;
            while (true) {
                if (index >= this.maxBuffers) {
                    break;
                }
                if (this.pool[index] != null) {
                    int diff = this.pool[index].buffer.capacity() - minCapacity;
                    if (diff >= 0 && diff < bestDiff) {
                        bestIndex = index;
                        bestDiff = diff;
                    }
                }
                index++;
            }
            if (bestIndex >= 0) {
                mediaBuffer = this.pool[bestIndex];
                this.pool[bestIndex] = null;
                this.pooledCount--;
                this.pooledBytes -= mediaBuffer.buffer.capacity();
                return mediaBuffer;
            }
        }
        // A new buffer is never smaller than bufferCapacity. With bufferCapacity 4096, a request
        // for 100 allocates 4096, while a request for 5000 allocates exactly 5000.
        if (minCapacity <= this.bufferCapacity) {
            minCapacity = this.bufferCapacity;
        }
        mediaBuffer = allocateBuffer(minCapacity);
        return mediaBuffer;
    }

    /**
     * The pool holds initialCount + 10 slots. The first initialCount slots are filled with fresh
     * buffers of bufferCapacity, and pooledCount starts at that count.
     */
    public ByteBufferPool(int bufferCapacity, int initialCount) {
        this.bufferCapacity = bufferCapacity;
        this.maxBuffers = initialCount + MAX_POOL_SIZE_PADDING;
        this.pooledCount = initialCount;
        this.pool = new MediaBuffer[this.maxBuffers];
        if (initialCount > 0) {
            for (int i = 0; i < initialCount; i++) {
                this.pool[i] = allocateBuffer(bufferCapacity);
            }
        }
    }
}
