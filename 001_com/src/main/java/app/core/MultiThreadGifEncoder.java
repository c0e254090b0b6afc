/*
 * Writes an animated GIF while encoding frames in parallel on a thread pool. startStream writes
 * the GIF89a header and creates the ordered task list, the pool and a flush thread. start then
 * writes the screen descriptor and the NETSCAPE loop extension. Each addFrame appends a task to
 * the shared frames list and submits its encoding. The flush thread writes tasks strictly from the
 * head of the list once the head reports ready, so file order matches call order whatever order
 * the tasks finish in. finish queues a sentinel task with timestamp -1, waits for the flush
 * thread, then writes the trailer. cancel shuts the pool down and cancels the live encoders.
 */
package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.gif.encoder.utils.CancelledException;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiThreadGifEncoder {

    /**
     * Every FrameEncoder a worker creates, kept so cancel() can reach in-flight encoders. It is a
     * synchronized set because workers add to it concurrently.
     */
    private Set<FrameEncoder> encoders;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Tasks in submission order. Only the flush thread removes them, always from index 0.
     */
    private List<FrameTask> frames;
    private VideoSize frameSize;
    private EncoderThreadPool executor;
    private int repeatCount;// 0 loop
    private int quality;
    private OutputStream output;
    private boolean started = false;
    private Thread flushThread;

    /**
     * Writes the GIF logical screen descriptor. The 0x70 adds the color-resolution bits to the
     * caller's packed flags, and the background index and aspect ratio are written as zero.
     */
    private void writeImageDescriptor(int width, int height, int packedFlags) throws IOException {
        writeShort(width);// width
        writeShort(height);// height
        output.write(0 | packedFlags | 0x70);// packed
        output.write(0);// background color index
        output.write(0);// pixel aspect ratio
    }

    /**
     * Writes the NETSCAPE2.0 application extension that sets the animation loop count.
     */
    private void writeNetscapeExtension() throws IOException {
        output.write(33); // extension introducer
        output.write(255); // application extension
        output.write(11);
        writeString("NETSCAPE2.0");
        output.write(3); // count
        output.write(1); // loop sub-block id
        writeShort(repeatCount); // loop count (extra iterations,
        // 0=repeat forever)
        output.write(0); // block terminator
    }

    /**
     * Writes the value little-endian as GIF requires, low byte first. For example, 320 becomes
     * 0x40 then 0x01.
     */
    private void writeShort(int value) throws IOException {
        output.write(value & 0xff);
        output.write((value >> 8) & 0xff);
    }

    /**
     * Narrows each char to one byte, which only fits single-byte text such as the fixed ASCII tags
     * used here.
     */
    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            output.write((byte) s.charAt(i));
        }
    }

    /**
     * Returns false for a null frame or before start. The task is queued before the job is
     * submitted, so the flush order is set here, on the caller's thread.
     */
    public boolean addFrame(final Bitmap frame, long sampleTime) throws CancelledException {
        if (frame == null || !started) return false;
        final FrameTask task = new FrameTask();
        task.timestampUs = sampleTime;
        task.bitmap = frame;
        frames.add(task);
        // The latch opens as soon as a worker begins the job, not when it finishes, so addFrame
        // blocks only until a pool thread picks up the frame.
        final CountDownLatch latch = new CountDownLatch(1);
        RecorderLog.logInfo("AnimatedMultiThreadGifEncoder", "content add,task in queue " + frames.size());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
                RecorderLog.logInfo("AnimatedMultiThreadGifEncoder", "content processed" + Thread.currentThread().getName());
                final FrameEncoder encoder = new FrameEncoder(quality, frameSize.getWidth(), frameSize.getHeight());
                // The encoder is registered before the cancel check so that cancel() can reach it.
                encoders.add(encoder);
                if (cancelled.get()) {
                    return;
                }
                RecorderLog.logInfo("AnimatedMultiThreadGifEncoder", "content will encode" + Thread.currentThread().getName());
                boolean success = false;
                try {
                    success = encoder.encode(task);
                } catch (Exception e) {
                    RecorderLog.throwIllegalStateWithCause("encode occurs an error", e);
                }
                if (!success) {
                    RecorderLog.logInfo("AnimatedMultiThreadGifEncoder", "content failed" + Thread.currentThread().getName());
                    task.fail();
                    RecorderLog.throwIllegalState("encodeFailed!");
                }
                RecorderLog.logInfo("AnimatedMultiThreadGifEncoder", "content process successfully.");
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            RecorderLog.logErrorWithCause("AnimatedMultiThreadGifEncoder","wait occurs a interrupt.", e);
            RecorderLog.throwIllegalState("wait occurs a interrupt.");
        }
        return true;
    }

    /**
     * The executor is shut down before the flag is set, so no new jobs are accepted. Encoders that
     * are already registered are then cancelled.
     */
    public void cancel() {
        executor.shutdown();
        cancelled.set(true);
        // The set is locked while iterating because a synchronizedSet only guards single calls.
        synchronized (encoders) {
            for (FrameEncoder encoder : encoders) {
                try {
                    encoder.cancel();
                } catch (CancelledException e) {
                    RecorderLog.logErrorWithCause("AnimatedMultiThreadGifEncoder","cant exception", e);
                }
            }
        }
    }

    /**
     * The -1 sentinel makes the flush thread stop after writing every earlier task; joining it
     * ensures all frames are written before the trailer.
     */
    public boolean finish() {
        if (!started) return false;
        if (cancelled.get()) return false;
        final FrameTask task = new FrameTask();
        task.timestampUs = -1;
        frames.add(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FrameEncoder encoder = new FrameEncoder(quality, 0, 0);
                encoder.encode(task);
            }
        });
        try {
            flushThread.join();
        } catch (InterruptedException e) {
            RecorderLog.throwIllegalStateWithCause("cant interrupted here", e);
        }
        try {
            output.write(0x3b); // gif trailer
            output.flush();
            output.close();
        } catch (IOException e) {
            return false;
        }
        started = false;
        return true;
    }

    public boolean start(int width, int height, String outputFile) {
        if (openFile(outputFile)) {
            try {
                encoders = Collections.synchronizedSet(new HashSet<FrameEncoder>());
                frameSize = new VideoSize(width, height);
                writeImageDescriptor(frameSize.getWidth(), frameSize.getHeight(), 0);
                writeNetscapeExtension();
                started = true;
            } catch (IOException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public boolean startStream(OutputStream outputStream) {
        if (outputStream == null) return false;
        output = outputStream;
        try {
            writeString("GIF89a"); // header
        } catch (IOException e) {
            return false;
        }
        // The list is synchronized because addFrame and finish append to it while the flush thread
        // reads and removes from it.
        frames = Collections.synchronizedList(new LinkedList<FrameTask>());
        int threadCount = ThreadHelper.poolSize;
        executor = new EncoderThreadPool(new LinkedBlockingQueue<Runnable>(),threadCount * 3, threadCount * 3, 0, 10);
        flushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!cancelled.get()) {
                    // Waits in 20 ms sleeps until the head task is ready. A ready task further
                    // down the list is never written before it.
                    if (frames.size() == 0 || !frames.get(0).ready.get()) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    FrameTask task = frames.get(0);
                    if (task.cancelled.get()) continue;
                    if (task.timestampUs == -1) break;
                    task.writeTo(output);
                    frames.remove(0);
                    RecorderLog.logInfo("AnimatedMultiThreadGifEncoder", "task dequeue " + frames.size());
                }
            }
        }, "FlushThread");
        flushThread.start();
        return true;
    }

    public boolean openFile(String outputFile) {
        try {
            return startStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
        } catch (IOException e) {
            return false;
        }
    }
}
