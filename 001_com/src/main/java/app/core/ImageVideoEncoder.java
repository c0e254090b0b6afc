/*
 * Turns one still image into an encoded video stage by drawing it again and again into a video
 * encoder's input surface. startProcessing loads the image from the format's source. On the
 * ImageProcessor thread, message 0 then builds the encoder and its surfaces, message 1 renders
 * frames until the duration is passed, and message 2 tears them down. The caller blocks on this
 * object's monitor until message 0 sets processed or message 2 sets released, and running gates
 * frame output. Encoder events arrive on a separate thread and pass buffers, formats and the final
 * stop on to the base stage.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.fenlerex.screen.recorder.media.MediaSdk;
import com.fenlerex.screen.recorder.media.glutils.EglWindowSurface;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.util.List;

/**
 * 图片转视频
 */
public class ImageVideoEncoder extends BaseAudioStage {
    private Bitmap image;
    private VideoEncoder videoProcessor;
    private EditSurfaceRenderer surfaceEncoder;
    private EglWindowSurface eglCore;
    private Surface surface;
    private RenderHandler renderHandler;
    private boolean captured = false;
    private boolean processed = false;
    /**
     * Volatile because callers and stopAndWait write it while the encoder callback thread and the
     * render loop read it.
     */
    private volatile boolean running = false;
    /**
     * Set true only by message 2 and cleared only by a successful message 0; stopAndWait waits for
     * true, and prepareImage reads it as the outcome of starting.
     */
    private boolean released = false;
    private long durationUs;
    private int frameRate;
    /**
     * Output timestamp base in microseconds; setStartTime can seed it, and accumulateTime adds the
     * gaps between successive frame times to it.
     */
    private long accumulatedTime = 0;
    private long lastTimestamp = -1;
    private TimedFrameSelector textureOverlay;
    private SegmentFilter frameListener;
    private AdPlacement callback;
    private VideoProcessFormat config;
    private AudioEncoder.EncoderCallback encoderListener = new AudioEncoder.EncoderCallback() {
        @Override
        public void onFormatChanged(AudioEncoder encoder, boolean audio, MediaFormat format) {

        }

        @Override
        public void onError(AudioEncoder encoder, boolean audio, Exception e) {
            notifyError(e);
        }

        @Override
        public void onFrame(AudioEncoder encoder, boolean audio, MediaBuffer buffer) {
            // Frames that arrive after the stage stopped are released at once rather than passed
            // on.
            if (!running) {
                buffer.release();
                return;
            }

            // A buffer that notifyOutput refuses is released here.
            if (!notifyOutput(buffer)) {
                buffer.release();
                return;
            }
        }

        @Override
        public void onEnded(AudioEncoder encoder, boolean audio) {
        }

        @Override
        public void onStopped(AudioEncoder encoder, boolean audio) {
            // End of stream from the encoder is what finishes the stage.
            notifyStarted();
        }

        @Override
        public int onFormatRequested(AudioEncoder encoder, boolean audio, MediaFormat format) {
            notifyFormat(format);
            return 0;
        }

        @Override
        public void onStarted(AudioEncoder encoder, boolean audio) {
            MediaLog.logInfo("imso", "encoder finish finding key frame!");
            if (!running) {
                return;
            }
            // Stops the stage when this event arrives while running; stopAndWait blocks this
            // encoder thread until the render thread has handled message 2.
            stopAndWait();
        }
    };

    public ImageVideoEncoder(String destination, VideoProcessFormat format, AdPlacement next, SegmentFilter callback) {
        super();
        this.config = format;
        this.callback = next;
        this.frameListener = callback;
        if (format.watermark != null) {
            textureOverlay = new TimedFrameSelector(format.watermark);
        }
        // All encoder setup, rendering and teardown run on this thread in message order, so a
        // queued message 2 is handled before a later message 0.
        HandlerThread thread = new HandlerThread("ImageProcessor");
        thread.start();
        renderHandler = new RenderHandler(thread.getLooper());
    }

    /**
     * Accepts a Bitmap as is, a String as a file path, an Integer as a resource id, or a
     * TextureSource; any other source type, or a decode that yields null, returns false before
     * anything is posted.
     */
    private boolean prepareImage() {
        if (config == null || config.source == null) {
            return false;
        }
        if (config.source instanceof Bitmap) {
            this.image = ((Bitmap) config.source);
        } else if (config.source instanceof String) {
            this.image = BitmapFactory.decodeFile((String) config.source);
        } else if (config.source instanceof Integer) {
            this.image = BitmapFactory.decodeResource(MediaSdk.getContext().getResources(), (Integer) config.source);
        } else if (config.source instanceof TextureSource) {
            this.image = ((TextureSource) config.source).toBitmap(null);
        }
        if (image == null) {
            return false;
        }
        // Releases whatever a previous run built; on the first call there is nothing to release,
        // yet message 2 still sets released to true, which a successful startEncoder then clears.
        stopAndWait();
        processed = false;
        // Clamped before message 0 so startEncoder takes the duration from a non-negative start;
        // start -500000 with end 2000000 gives 2000000 µs, not 2500000.
        config.rangeStart = Math.max(config.rangeStart, 0);
        renderHandler.sendEmptyMessage(0);

        synchronized (this) {
            try {
                while (!processed) {
                    wait();
                }
            } catch (InterruptedException e) {
            }
        }
        // A successful startEncoder clears released; videoProcessor alone is assigned even when
        // the encoder or its surfaces fail, which would leave the frame loop waiting for them.
        return !released;
    }

    private boolean startEncoder() {
        durationUs = config.rangeEnd - config.rangeStart;
        // A missing or inverted range falls back to 3000000 µs; e.g. end -1 with start 0 gives
        // 3000000, and rangeEnd then becomes that duration.
        durationUs = durationUs <= 0 ? 3000000 : durationUs;
        config.rangeStart = Math.max(config.rangeStart, 0);
        config.rangeEnd = config.rangeEnd < 0 ? durationUs : Math.min(durationUs, config.rangeEnd);
        this.frameRate = config.frameRateValue;
        this.frameRate = frameRate <= 0 ? 25 : frameRate;
        this.videoProcessor = new VideoEncoder(config.width, config.height, config.bitrate, config.frameRateValue, config.profile, config.level);
        HandlerThread encoderThread = new HandlerThread("VideoProcessorEnc");
        encoderThread.start();
        videoProcessor.setListenerWithHandler(encoderListener, new Handler(encoderThread.getLooper()));
        int orientation = 0;
        try {
            if (videoProcessor.reset()) {
                this.eglCore = new EglWindowSurface(videoProcessor.getSurface());
                eglCore.makeCurrent();
                // A quarter turn swaps the output width and height given to the renderer, so
                // 1280x720 with rotation 90 becomes 720x1280.
                if (config.rotation == 90 || config.rotation == 270) {
                    orientation = 1;
                }
                VideoSize size = videoProcessor.getInputSize();
                surfaceEncoder = new EditSurfaceRenderer(size.getWidth(), size.getHeight(), orientation == 0 ? config.width : config.height, orientation == 0 ? config.height : config.width);
                surfaceEncoder.setFilter(callback);
                surfaceEncoder.setSticker(this.frameListener);
                surfaceEncoder.setBackground(this.textureOverlay);
                surfaceEncoder.setScaleType(config.scaleType);
                surfaceEncoder.setRotation(config.rotation);
                surfaceEncoder.setCropRect(config.crop, config.mirrored);
                // The render loop draws the bitmap onto this surface with a Canvas, and the
                // renderer then draws that frame into the encoder's EGL surface.
                surface = surfaceEncoder.getInputSurface();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void releaseEncoders() {
        if (videoProcessor != null) {
            videoProcessor.requestStop();
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (surfaceEncoder != null) {
            surfaceEncoder.release();
            surfaceEncoder = null;
        }
    }

    private synchronized long accumulateTime(long ts) {
        // A time earlier than the last one leaves the total unchanged, and the first time after a
        // reset only records the base; with setStartTime(5000000) and frames at 0, 40000 and
        // 80000, the results are 5000000, 5040000 and 5080000.
        if (ts < lastTimestamp) {
            return accumulatedTime;
        }
        if (lastTimestamp >= 0) {
            this.accumulatedTime += ts - lastTimestamp;
        }
        lastTimestamp = ts;
        return accumulatedTime;
    }

    public Bitmap takeBitmap() {
        // Marks the image as handed out so recycleBitmap leaves it alone.
        captured = true;
        return image;
    }

    public void recycleConfigBitmap() {
        if (config != null && config.watermark != null && config.watermark.value instanceof Bitmap) {
            ((Bitmap) config.watermark.value).recycle();
            config.watermark.value = null;
        }
        if (textureOverlay != null) {
            textureOverlay.clear();
        }
    }

    public void recycleBitmap() {
        if (!captured && image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
    }

    public synchronized void setStartTime(long timeUs) {
        // Ignored while running; startProcessing resets lastTimestamp but keeps this value as the
        // base.
        if (running) {
            return;
        }
        this.accumulatedTime = timeUs;
    }

    public boolean startProcessing() {
        if (!prepareImage()) {
            return false;
        }
        running = true;
        if (videoProcessor != null) {
            videoProcessor.startAtBeginning();
            lastTimestamp = -1;
            // arg1 0 means the render loop starts with end of stream not yet reached, and it
            // returns only after drawing the whole duration or after an error while stopped.
            renderHandler.obtainMessage(1, 0, 0).sendToTarget();
        }
        return true;
    }

    @Override
    protected boolean notifyStarted() {
        // Tears the encoders down and waits for that before the base stage handles the event.
        stopAndWait();
        return super.notifyStarted();
    }

    @Override
    public void run() {
        // Frees the watermark bitmap and, unless takeBitmap handed it out, the source image.
        recycleConfigBitmap();
        recycleBitmap();
    }

    /**
     * Blocks until message 2 has run on the ImageProcessor thread, so it must not be called from
     * that thread while released is false, or the message would never be handled.
     */
    public void stopAndWait() {
        running = false;
        renderHandler.sendEmptyMessage(2);
        synchronized (this) {
            try {
                while (!released) {
                    wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected boolean isAudio() {
        return false;
    }

    private class RenderHandler extends Handler {
        RenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (startEncoder()) {
                        released = false;
                    }
                    synchronized (ImageVideoEncoder.this) {
                        processed = true;
                        ImageVideoEncoder.this.notifyAll();
                    }
                    break;
                case 1:
                    boolean endOfStream = msg.arg1 == 1;
                    long pts = 0;
                    // At 25 fps the interval is 40000 µs; with the 3000000 µs default, frames are
                    // drawn at 0 through 3000000, 76 in all, before end of stream.
                    long frameIntervalUs = 1000000 / frameRate;
                    Rect rect = new Rect(0, 0, config.width, config.height);
                    while (!endOfStream) {
                        long currentPtsUs = accumulateTime(pts);
                        try {
                            if (surfaceEncoder == null || eglCore == null) {
                                continue;
                            }
                            Canvas canvas = surface.lockCanvas(null);
                            // Black first so any surface area outside rect stays black; the bitmap
                            // is stretched to config.width by config.height.
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(image, null, rect, null);
                            surface.unlockCanvasAndPost(canvas);
                            // Waits for the Canvas frame to reach the renderer before drawing it
                            // into the encoder surface at the current time.
                            surfaceEncoder.awaitFrame(-1);
                            surfaceEncoder.drawFrame(currentPtsUs);
                            // EGL presentation time is in nanoseconds, hence the microsecond time
                            // times 1000.
                            eglCore.setPresentationTime(currentPtsUs * 1000);
                            eglCore.swapBuffers();
                            videoProcessor.signalFrame();
                            pts += frameIntervalUs;
                            if (pts > durationUs) {
                                endOfStream = true;
                            }
                        } catch (Exception e) {
                            // A failed frame is reported and pts is not advanced, so the same
                            // frame is tried again while the stage is still running.
                            notifyError(e);
                            if (!running) {
                                endOfStream = true;
                            }
                        }
                    }
                    videoProcessor.onEndOfStream();
                    break;
                case 2:
                    // A repeated stop does nothing, so stopAndWait can be called several times.
                    if (released) {
                        break;
                    }
                    releaseEncoders();
                    synchronized (ImageVideoEncoder.this) {
                        released = true;
                        ImageVideoEncoder.this.notifyAll();
                    }
                    break;
            }
        }
    }

    public static class VideoProcessFormat<T> {
        public List<SpeedPoint> speeds;
        public T source;
        public int width;
        public int height;
        public int bitrate;
        public int frameRateValue;
        public int profile;
        public int level;
        public long rangeStart;
        public long rangeEnd;
        public com.fenlerex.screen.recorder.media.util.ScaleTypeUtil.ScaleType scaleType;
        public RectF crop;
        public int rotation;
        public boolean mirrored = false;
        /**
         * When set, the constructor builds an overlay from it, and recycleConfigBitmap recycles
         * its value if that value is a Bitmap.
         */
        public TimedOverlay watermark;

        public VideoProcessFormat(int width, int height, int bitrate, int frameRate, int profile, int level, long start, long end, com.fenlerex.screen.recorder.media.util.ScaleTypeUtil.ScaleType scaleType) {
            super();
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.frameRateValue = frameRate;
            this.profile = profile;
            this.level = level;
            this.rangeStart = start;
            this.rangeEnd = end;
            this.scaleType = scaleType;
        }

        @Override
        public String toString() {
            return "VideoProcessFormat:" + this.hashCode() + " <width:" + width + " height:" + height + " bitrate:" + bitrate + " frameRate:" + frameRateValue
                    + " profile:" + profile + " level:" + level + " range:" + rangeStart + "~" + rangeEnd + " scaleType:" + scaleType + " crop:" + crop + " speeds:" + speeds + ">";
        }
    }
}
