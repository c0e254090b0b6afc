/*
 * Turns a time range of a video file into a GIF by decoding on one thread and rendering, capturing
 * and writing frames on another. startEncode seeks the decoder, starts an EncodeTask thread and
 * blocks on a latch until that thread ends. The decoder callback thins its output to frames at
 * least frameDelay apart and hands them over through a ten-slot queue. The task takes them,
 * captures a bitmap through a CropRenderer, flips it vertically and adds it to the GifEncoder.
 * Frames go to a temporary file that is moved to the output path only when the run was not
 * cancelled.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.gif.encoder.GifEncoder;
import com.fenlerex.screen.recorder.media.glutils.GlRenderer;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EditGifEncoder {
    private static final String TAG = "EditGIFEncoder";

    private VideoDecoder decoder;
    private VideoSize videoSource;

    private AdPlacement overlay;
    private RectF cropRect;

    private long frameDelay;  // 帧间隔，大小等于1000/最终fps * 播放速度倍数
    private float speedFactor = 1f;  // 播放速度倍数
    private int frameRate = 25;  // 编码时帧率
    /**
     * Capacity 10: put blocks the decoder callback once ten frames are waiting, so decoding cannot
     * run ahead of GIF writing.
     */
    private BlockingQueue<MediaBuffer> frameQueue = new LinkedBlockingDeque<>(10);  // 解码到编码线程的队列

    private String tempFilePath;  // 先写入临时文件
    private String outputPath;
    private Pair<Long, Long> timeRange;
    /**
     * Counted down once on each exit path of EncodeTask.run; startEncode waits on it, so every
     * return from run has to count it down or startEncode stays blocked.
     */
    private CountDownLatch finishLatch;
    private EncodeTask encodeTask;
    private final GifEncoder gifWriter;

    private EncodeProgressListener progressListener;  // 显示编码进度

    /**
     * Set by stopEncode from any thread; the decoder callback checks it to drop buffers, and the
     * object also serves as the lock around creating encodeTask and reaching it from stopEncode.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);

    public EditGifEncoder(GifEncoder gifWriter) {
        this.gifWriter = gifWriter;
    }

    /**
     * 设置并准备解码器
     *
     * @param surface 最终显示解码数据的surface
     * @return 是否成功
     */
    private boolean startDecoding(Surface surface) {
        // The callbacks pass frames to EncodeTask only through frameQueue and otherwise reach it
        // only through its flag methods and its draining field.
        decoder.setCallback(new MediaDecoder.DecoderCallback() {
            // Last accepted sample time in milliseconds; zero means no frame has been accepted
            // yet.
            private long lastSampleTime = 0;

            @Override
            public void onStarted(MediaDecoder decoder, boolean isVideo) {
                RecorderLog.logInfo(TAG, "onDecodeStart");
            }

            @Override
            public void onInputFormatChanged(MediaDecoder decoder, boolean isVideo, MediaFormat mediaFormat) {
                RecorderLog.logInfo(TAG, "onInputFormatReceived");
            }

            @Override
            public void onOutputFormatChanged(MediaDecoder decoder, boolean isVideo, MediaFormat mediaFormat) {
                RecorderLog.logInfo(TAG, "onOutputFormatReceived");
            }


            @Override
            public void onError(MediaDecoder decoder, boolean isVideo, Exception e) {
                RecorderLog.logInfo(TAG, "onDecodeError");
                encodeTask.fail();  // 如果解码异常也应该退出编码线程
            }

            @Override
            public void onOutputEos(MediaDecoder decoder, boolean isVideo) {
                RecorderLog.logInfo(TAG, "onDecodeReachEOS");
                // End of stream only sets draining, so frames already queued are still written and
                // the GIF is kept.
                encodeTask.stop();
            }

            @Override
            public void onStopped(MediaDecoder decoder, boolean isVideo) {
                RecorderLog.logInfo(TAG, "onDecodeStop");
            }

            @Override
            public void onOutputBuffer(MediaDecoder decoder, boolean isVideo, MediaBuffer buffer) {
                // A stop request releases the buffer and returns, so it is not handled again below.
                if (stopRequested.get()) {
                    buffer.release();
                    return;
                }

                // The end-of-stream buffer is released and never queued; onOutputEos handles the
                // end.
                if ((buffer.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    buffer.release();
                    return;
                }

                // Once draining, newly decoded frames are dropped so the queue can empty and the
                // loop in run can exit.
                if ((encodeTask != null) && (encodeTask.draining)) {
                    buffer.release();
                    return;
                }

                // 按帧间隔丢弃多余的帧
                if (lastSampleTime == 0) {
                    // Timestamps are in microseconds; dividing by 1000 lets them be compared with
                    // frameDelay in milliseconds.
                    lastSampleTime = buffer.timestampUs / 1000;
                } else {
                    long currentTime = buffer.timestampUs / 1000;
                    if (currentTime - lastSampleTime < frameDelay) {
                        buffer.release();
                        return;
                    }
                    // Advancing by exactly frameDelay, not to currentTime, keeps accepted frames
                    // on a fixed grid. With frameDelay 40 and a first frame at 1000 ms, 1033 is
                    // dropped, and 1066 is kept with lastSampleTime becoming 1040. Then 1100 is
                    // kept (60 ≥ 40) and lastSampleTime becomes 1080.
                    lastSampleTime = lastSampleTime + frameDelay;
                }

                try {
                    if (!stopRequested.get()) {
                        // put waits while the queue is full; if a stop arrives during that wait,
                        // the check below takes the head of the queue and releases it.
                        frameQueue.put(buffer);
                    }
                    if (stopRequested.get()) {
                        MediaBuffer legacyBuffer = frameQueue.poll();
                        if (legacyBuffer != null) {
                            legacyBuffer.release();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // On interruption the buffer is handed back before the illegal-state error is
                    // raised.
                    buffer.releaseBuffer(true);
                    RecorderLog.throwIllegalState("should not interrupted here.");
                }
            }
        });
        decoder.setSurface(surface);
        // run treats a false result here as a failed start and ends without decoding.
        return decoder.prepare();
    }

    /**
     * Blocks the caller until the encode thread counts finishLatch down. setVideoSource and
     * setTimeRange must come first, because the EncodeTask constructor reads videoSource and run
     * reads timeRange.
     */
    public void startEncode(String videoPath, @NonNull String outputPath, EncodeProgressListener listener) {
        // tempFilePath and finishLatch are set only further down in this method, so either being
        // non-null means this instance was already started.
        if (tempFilePath != null) {
            RecorderLog.throwIllegalState("could not call this method twice on a same instance.");
        }

        if (finishLatch != null) {
            RecorderLog.throwIllegalState("should not call this method twice on the same object");
        }

        if (timeRange == null) {
            timeRange = new Pair<>(0L, 1000L);
            RecorderLog.throwIllegalState("range is null ........");
        }

        RecorderLog.logInfo(TAG, "range = " + timeRange);
        this.progressListener = listener;

        // The temporary name is the current time in milliseconds plus .tmp under the GIF temp
        // directory; any existing file with that name is deleted first.
        tempFilePath = StoragePaths.RecordMasterPaths.getGifTmpPath() + File.separator + System.currentTimeMillis() + ".tmp";
        this.outputPath = outputPath;
        File file = new File(tempFilePath);
        if (file.exists()) {
            file.delete();
        }

        decoder = new VideoDecoder();
        decoder.setDataSourcePath(videoPath);
        // timeRange holds milliseconds and seekWithSync receives microseconds, so a 2000..5000 ms
        // range becomes 2000000..5000000.
        decoder.seekWithSync(timeRange.first * 1000, timeRange.second * 1000, true);

        // The EncodeTask constructor opens the GIF writer on tempFilePath, so that path has to be
        // assigned above. Creation happens under the same lock stopEncode takes, so stopEncode
        // either sees the task or runs before it exists.
        synchronized (stopRequested) {
            encodeTask = new EncodeTask();
        }

        finishLatch = new CountDownLatch(1);
        // 1000 / frameRate is integer division before the float multiply: at 25 fps and speed 1
        // this gives 40 ms, and at 30 fps it gives 33, not 33.3.
        frameDelay = (long) (1000 / frameRate * speedFactor);
        RecorderLog.logInfo(TAG, "sample delay:" + frameDelay);

        Thread thread = new Thread(encodeTask, "gif encode thread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        try {
            // If this wait is interrupted, the trace is printed and the method returns without
            // waiting further.
            finishLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setTimeRange(Pair<Long, Long> range) {
        this.timeRange = range;
    }

    public void setVideoSource(VideoSize source) {
        this.videoSource = source;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Cancels the encode, so the output is discarded rather than kept. Setting stopRequested first
     * makes the decoder callback drop any further buffers.
     */
    public void stopEncode() {
        RecorderLog.logInfo(TAG, "request stop");
        stopRequested.set(true);
        synchronized (stopRequested) {
            if (encodeTask != null) {
                encodeTask.requestFinish();
            }
        }
    }

    /**
     * 编码线程：从队列取帧，渲染截图后写入GIF。
     */
    class EncodeTask implements Runnable {
        private GlRenderer renderer;

        /**
         * draining means take no new frames and end once the queue is empty. cancelled means end
         * now and discard the output. failed means the decoder reported an error. Other threads
         * write these flags, so they are volatile.
         */
        private volatile boolean draining = false;
        private volatile boolean cancelled = false;
        private volatile boolean failed = false;

        /**
         * Opens the GIF writer at videoSource's size on tempFilePath; a missing file is logged and
         * raised as an illegal-state error.
         */
        public EncodeTask() {
            try {
                gifWriter.init(videoSource.getWidth(), videoSource.getHeight(), tempFilePath);
                gifWriter.start();
            } catch (FileNotFoundException e) {
                RecorderLog.logErrorWithCause(TAG, "cant find file", e);
                RecorderLog.throwIllegalState("cant find file " + tempFilePath);
            }
        }

        @Override
        public void run() {
            RecorderLog.logInfo(TAG, "SurfaceDrawingTask start.");
            // Range bounds in milliseconds, used in run only for progress reporting.
            long end = timeRange.second;
            long start = timeRange.first;
            int targetWidth = videoSource.getWidth();
            int targetHeight = videoSource.getHeight();
            MediaFormat format = decoder.getTrackFormat();
            // Each early exit below runs finishDrawing as cancelled and counts the latch down, so
            // startEncode returns.
            if (format == null) {
                RecorderLog.logInfo(TAG, "format is null");
                finishDrawing(0, true);
                finishLatch.countDown();
                return;
            }

            int srcWidth = format.getInteger(MediaFormat.KEY_WIDTH);  // 源始尺寸
            int srcHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            int rotation = 0;
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                rotation = format.getInteger(MediaFormat.KEY_ROTATION);
            }
            if (rotation % 90 != 0) {
                RecorderLog.logError(TAG, "see error rotation" + rotation);
            }
            // Renders decoder output cropped to cropRect and stretched to the target size, with
            // the overlay set as its watermark. Its input surface becomes the decoder's output
            // surface.
            CropRenderer cropRenderer = new CropRenderer(targetWidth, targetHeight, srcWidth, srcHeight, true);
            cropRenderer.setScaleType(ScaleTypeUtil.ScaleType.FIT_XY);
            cropRenderer.setCropRect(cropRect, true);
            cropRenderer.setWatermark(overlay);
            renderer = cropRenderer;
            Surface surface = cropRenderer.getInputSurface();
            if (surface == null) {
                RecorderLog.logInfo(TAG, "surface is null");
                finishDrawing(0, true);
                finishLatch.countDown();
                return;
            }

            boolean started = startDecoding(surface);
            if (!started) {
                finishDrawing(0, true);
                finishLatch.countDown();
                return;
            }

            // Rotation is passed to the renderer only when the decoder is not a hardware decoder.
            if (!decoder.isHardwareDecoder()) {
                cropRenderer.onRotationChanged(rotation);
            }

            decoder.start();

            // 上下翻转截图
            Matrix matrix = new Matrix();
            // Mirrors rows top to bottom; this is applied to each captured bitmap before it is
            // written.
            matrix.postScale(1f, -1f);

            int pushedFrameCount = 0;

            while (true) {
                // Normal end: draining was set and every queued frame has been taken.
                if (draining && frameQueue.size() == 0) {
                    break;
                }

                if (cancelled) {
                    break;
                }

                MediaBuffer buffer = null;
                try {
                    // Times out after 500 ms so draining and cancelled are rechecked even while no
                    // frames arrive.
                    buffer = frameQueue.poll(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    if (cancelled) {
                        break;
                    } else {
                        continue;
                    }
                }

                if (buffer == null) {
                    continue;
                }
                RecorderLog.logInfo(TAG, "buffer is taken");
                // The decoder buffer is handed back with true before captureFrame is asked for the
                // frame at its timestamp.
                buffer.releaseBuffer(true);
                if (cancelled) {
                    break;
                }

                Bitmap bitmap = renderer.captureFrame(buffer.timestampUs);

                if (bitmap != null) {
                    pushedFrameCount++;

                    if (cancelled) {
                        break;
                    }

                    // Each GIF frame lasts 1000 / frameRate ms, while frames were sampled every
                    // frameDelay ms. With speedFactor 2 at 25 fps, frames 80 ms apart are each
                    // shown for 40 ms, so playback runs twice as fast.
                    int delay = 1000 / frameRate;
                    // The bitmap is copied through the flip matrix at the target size, and both
                    // copies are recycled after addFrame.
                    Bitmap mirror = Bitmap.createBitmap(bitmap, 0, 0, targetWidth, targetHeight, matrix, true);

                    gifWriter.addFrame(mirror, delay);
                    bitmap.recycle();
                    mirror.recycle();

                    if (cancelled) {
                        break;
                    }

                    // Progress is the frame's offset into the range, and offsets outside it count
                    // as 0. For a 0..1000 ms range, a frame at 500 ms gives 500 * 100 / 1001 = 49.
                    // The total is 105, which leaves 5 for finishing the file.
                    long currentTime = buffer.timestampUs / 1000 - start;
                    if (currentTime < 0 || currentTime > end - start) {
                        currentTime = 0;
                    }
                    progressListener.onProgress((int) ((currentTime * 100) / (end - start + 1)), 100 + 5);
                }
            }

            // Buffers left after a cancel are released before the queue is cleared.
            if (frameQueue.size() > 0) {
                for (MediaBuffer buffer : frameQueue) {
                    buffer.release();
                }
            }
            frameQueue.clear();

            // Passes failed as the cancel argument; inside finishDrawing the cancelled field also
            // counts.
            finishDrawing(pushedFrameCount, failed);
            RecorderLog.logInfo(TAG, "SurfaceDrawingTask end.");
            // Only a run that was not cancelled moves the temp file to outputPath and reports 105
            // of 105.
            if (!cancelled) {
                FileUtils.ensureParentDir(outputPath);
                FileUtils.renameFile(tempFilePath, outputPath);
                FileUtils.deleteFile(new File(tempFilePath));

                progressListener.onProgress(100 + 5, 100 + 5);
            }

            finishLatch.countDown();
        }

        /**
         * Sets both flags, so the loop ends at once and finishDrawing cancels the writer and
         * deletes the temp file.
         */
        public void requestFinish() {
            draining = true;
            cancelled = true;
        }

        /**
         * Marks a decoder error; setting cancelled stops the loop and discards the output.
         */
        public void fail() {
            failed = true;
            cancelled = true;
        }

        /**
         * Drain only: queued frames are still written and the GIF is kept.
         */
        public void stop() {
            draining = true;
        }

        /**
         * The parameter shadows the field. The writer is cancelled only by the field, while the
         * temp file is deleted if either one is true. Renderer and decoder are released before the
         * writer is closed.
         */
        private void finishDrawing(int frameCount, boolean cancelled) {
            RecorderLog.logInfo(TAG, "onSurfaceDrawingFinish");

            if (renderer != null) {
                renderer.release();
            }
            decoder.stop();

            if (gifWriter != null) {
                if (this.cancelled) {
                    gifWriter.cancel();
                } else {
                    gifWriter.finish();
                }
            }

            if (cancelled || this.cancelled) {
                FileUtils.deleteFile(new File(tempFilePath));
            }
        }
    }
}
