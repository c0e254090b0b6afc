package app.core;

import android.media.MediaCodec;

import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Produces silent 16-bit PCM on its own thread, in 2048-byte buffers stamped by the bytes sent so
 * far, until stopped. Buffers come from a pool of three and return to it when released, so the
 * source runs only as fast as its consumer.
 */
public class PcmSilenceSource implements BufferReleaseListener {
    private static final int BUFFER_SIZE = 2048;

    public interface Callback {
        void onBufferAvailable(MediaBuffer mediaBuffer);
    }

    private final int sampleRate;
    private final int channelCount;
    private final List<MediaBuffer> freeBuffers = new ArrayList<>();
    private final byte[] zeros = new byte[BUFFER_SIZE];
    private volatile Callback callback;
    private volatile boolean running;
    private long totalBytes;

    public PcmSilenceSource(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        for (int i = 0; i < 3; i++) {
            freeBuffers.add(new MediaBuffer(this, ByteBuffer.allocateDirect(BUFFER_SIZE), new MediaCodec.BufferInfo()));
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    MediaBuffer buffer = obtainBuffer();
                    Callback target = callback;
                    if (buffer == null || target == null) {
                        break;
                    }
                    buffer.buffer.clear();
                    buffer.buffer.put(zeros);
                    buffer.buffer.flip();
                    buffer.timestampUs = totalBytes * 1000000L / (sampleRate * channelCount * 2L);
                    buffer.bufferInfo.set(0, BUFFER_SIZE, buffer.timestampUs, 0);
                    totalBytes += BUFFER_SIZE;
                    target.onBufferAvailable(buffer);
                }
            }
        }, "pcm silence").start();
    }

    public void stop() {
        running = false;
        synchronized (freeBuffers) {
            freeBuffers.notifyAll();
        }
    }

    private MediaBuffer obtainBuffer() {
        synchronized (freeBuffers) {
            while (running && freeBuffers.isEmpty()) {
                try {
                    freeBuffers.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return running ? freeBuffers.remove(0) : null;
        }
    }

    @Override
    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        synchronized (freeBuffers) {
            freeBuffers.add(buffer);
            freeBuffers.notifyAll();
        }
    }
}
