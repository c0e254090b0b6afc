/*
 * Produces thumbnail bitmaps from a video file or descriptor by seeking a decoder to a timestamp,
 * letting it render one frame into an offscreen GL surface, and reading that surface back.
 * setDataSource parses the container for frame times and duration, then setupDecoder builds the
 * decoder, learns the video size and creates a DrawWrapper whose surface receives decoded frames.
 * getThumbnailAt seeks and blocks on stateLock until a decoder callback reports a rendered frame,
 * a failure or a need to rebuild, then asks the wrapper's draw thread for a readback. Sizing
 * requests made before the video size is known are kept and applied once it is.
 */
package com.fenlerex.screen.recorder.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.glutils.OffscreenRenderer;
import com.fenlerex.screen.recorder.media.mp4parser.MP4Parser;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil.ScaleType;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import app.core.MediaDecoder;
import app.core.MovieInfo;
import app.core.VideoDecoder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A video thumbnail grabber which can grab thumbnail at any time, including grabbing the same time multiple-times.
 * Once fails to seek video at a time, the grabber will try to recover by recreating the decoder.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VideoThumbGrabber {
    private static final String TAG = "dtgr";
    private DrawWrapper drawWrapper; // draw bitmap from decoder output

    // decoder callback when seek
    private MediaDecoder.DecoderCallback decoderCallback = new MediaDecoder.DecoderCallback() {
        // Any decoder error pauses output and asks seekAndWait to rebuild the decoder; that
        // request then returns false, so the caller gets a null thumbnail while later calls use
        // the fresh decoder.
        @Override
        public void onError(MediaDecoder decoder, boolean len, Exception reason) {
            decoder.pauseOutput();
            setState(STATE_DECODER_RECREATE);
        }

        // Reaching end of stream before any frame set STATE_FINISHED counts as a failed seek; the
        // flush clears queued buffers before the next seek.
        @Override
        public void onOutputEos(MediaDecoder decoder, boolean bSeekSucc) {
            decoder.flush();
            if (state != STATE_FINISHED) {
                setState(STATE_FAIL);
            }
        }

        @Override
        public void onStarted(MediaDecoder decoder, boolean bDecodeSucc) {
            // ignore
        }

        @Override
        public void onStopped(MediaDecoder decoder, boolean bSeekSucc) {
            // ignore
        }

        // One frame is handled per seek: its timestamp is kept so seekDecoder can tell whether the
        // next target lies ahead in the same sync segment, and pausing output stops the decoder
        // there so the rendered frame stays on the wrapper surface until grabBitmap reads it.
        @Override
        public void onOutputBuffer(MediaDecoder decoder, boolean bEOS, MediaBuffer output) {
            lastFrameTime = output.timestampUs;
            // render current frame into surface
            output.releaseBuffer(true);
            decoder.pauseOutput();
            // an empty end-of-stream buffer carries no frame
            if ((output.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 || output.bufferInfo.size > 0)
                setState(STATE_FINISHED);
        }

        @Override
        public void onInputFormatChanged(MediaDecoder decoder, boolean bDecodeSucc, MediaFormat format) {
            // ignore
        }

        @Override
        public void onOutputFormatChanged(MediaDecoder decoder, boolean bDecodeSucc, MediaFormat format) {
            // ignore
        }
    };

    private VideoDecoder videoDecoder; // video decoder
    private VideoSize videoSize; // video dimension
    /**
     * -1 means unset. scale, maxSmallWidth, maxSize and pendingGrabSize hold a sizing request made
     * while videoSize was still null; configureVideoSize replays them.
     */
    private float scale = -1; // scale to use
    private int maxSmallWidth = -1; // max length of the short side
    private int maxSize = -1; // max length of the long side
    private VideoSize pendingGrabSize = null; // desired maximum size, used when video size is unknown

    private ScaleType scaleType = ScaleType.UNKNOWN;
    /**
     * -1 until chosen, and configureVideoSize then falls back to the video size. Every setter
     * except setGrabSize rounds the value up to a multiple of 16.
     */
    private int grabWidth = -1; // width of grabbing the frame
    private int grabHeight = -1; // height of grabbing the frame
    private String videoPath; // video file path
    private FileDescriptor videoFd; // video file descriptor
    /**
     * Guards videoDecoder, drawWrapper and the sizing fields.
     */
    private final Object decoderLock = new Object(); // lock for decoder
    
    /**
     * STATE_INITIAL means a seek is in flight, and the decoder callback moves it to FINISHED, FAIL
     * or DECODER_RECREATE. RELEASING is sticky: setState ignores changes while it holds, and only
     * setupDecoder's direct assignment leaves it.
     */
    private final static int STATE_INITIAL = -1;
    private final static int STATE_FINISHED = 1;
    private final static int STATE_FAIL = 0;
    private final static int STATE_RELEASING = 2;
    private final static int STATE_DECODER_RECREATE = 3;
    
    /**
     * Read and written under stateLock; seekAndWait waits on that lock and setState notifies it.
     */
    private int state = STATE_INITIAL;
    private final Object stateLock = new Object();

    /**
     * Returns true only when a frame for the requested time was rendered. The wait releases
     * stateLock so decoder callbacks can call setState; releaseDecoder setting RELEASING also ends
     * the loop, and an interrupt leaves it with state still INITIAL, giving false.
     */
    private boolean seekAndWait(long ptsUs, boolean isSyncFrame) {
        synchronized (stateLock) {
            if (state == STATE_RELEASING)
                return false;
            if (!seekDecoder(ptsUs, isSyncFrame))
                return false;
            // Reset before waiting so a result left by the previous seek is not mistaken for this
            // one.
            state = STATE_INITIAL;
            try {
                while (state == STATE_INITIAL) stateLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The decoder is rebuilt while stateLock is still held; this request still reports
            // false because setupDecoder leaves state at INITIAL, or at RELEASING if it fails.
            if (state == STATE_DECODER_RECREATE) {
                releaseDecoder();
                setupDecoder();
            }
            return state == STATE_FINISHED;
        }
    }
    
    /**
     * The wrapper reference is copied under decoderLock but used outside it, because
     * DrawWrapper.grabBitmap blocks until the draw thread finishes; a concurrent release makes
     * that call return null rather than stay blocked.
     */
    private Bitmap grabBitmap() {
        DrawWrapper wrapper;
        synchronized (decoderLock) {
            wrapper = drawWrapper;
            if (wrapper == null)
                return null;
        }
        return wrapper.grabBitmap();
    }

    private boolean parsed = false;
    private final Object thumbLock = new Object();
    /**
     * Sample times in microseconds, sync samples when the container has them. findSyncFrameBefore
     * stops at the first larger entry, so it expects them in ascending order.
     */
    private long[] frameTimes;
    private long duration;

    /**
     * Returns the last entry not after ptsUs, or -1 when there are no times or all are later.
     * Example: times {0, 2000000, 4000000} with ptsUs 3000000 give 2000000, and ptsUs 4000000
     * gives 4000000.
     */
    private long findSyncFrameBefore(long ptsUs) {
        if (frameTimes == null || frameTimes.length <= 0)
            return -1L;
        long lastSyncTime = -1L;
        for (long syncTime : frameTimes) {
            if (syncTime > ptsUs)
                break;
            lastSyncTime = syncTime;
        }
        return lastSyncTime;
    }

    /**
     * Timestamp of the frame most recently rendered by the decoder; -1 until the first one.
     */
    private long lastFrameTime = -1L;

    /**
     * Caps the height at maxSize when bigDimension is true, the width otherwise, and derives the
     * other side from the aspect ratio with truncation. Example: 1080x1920 with maxSize 640 and
     * bigDimension true gives height 640 and width 640 * 0.5625 = 360.
     */
    private void computeGrabSize(int videoWidth, int videoHeight, int maxSize, boolean bigDimension) {
        float fraction;
        int width, height;
        if (bigDimension) {
            height = videoHeight > maxSize ? maxSize : videoHeight;
            fraction = (float) videoWidth / videoHeight;
            width = (int) (height * fraction);
        } else {
            width = videoWidth > maxSize ? maxSize : videoWidth;
            fraction = (float) videoHeight / videoWidth;
            height = (int) (width * fraction);
        }
        // make width * height align with 16
        grabWidth = (width + 15) & ~0x0f;
        grabHeight = (height + 15) & ~0x0f;
    }

    /**
     * Once RELEASING is set no callback can overwrite it, so a release is not undone by a late
     * decoder event. A single notify is enough because thumbLock lets only one seekAndWait wait at
     * a time.
     */
    private void setState(int newState) {
        synchronized (stateLock) {
            if (state != STATE_RELEASING) {
                state = newState;
                stateLock.notify();
            }
        }
    }

    /**
     * Fills duration and frameTimes from the container, preferring sync-sample times and falling
     * back to all sample times. It returns true whenever movie info exists, even if neither list
     * has entries; frameTimes then keeps its earlier value, and while that is null seekDecoder
     * always does a full seek.
     */
    private boolean parseVideo() {
        try {
            MP4Parser parser = new MP4Parser();
            if (videoPath != null)
                parser.parseFile(videoPath);
            else
                parser.parseFileDescriptor(videoFd);
            MovieInfo movieInfo = parser.getMovieInfo();
            if (movieInfo != null) {
                long[] syncTimes = movieInfo.videoTrack.syncSampleTimes;
                long[] sampleTimes = movieInfo.videoTrack.sampleTimes;
                duration = movieInfo.duration;
                if (syncTimes != null && syncTimes.length > 0) {
                    frameTimes = syncTimes;
                    MediaLog.logInfo(TAG, "syncs.length:" + syncTimes.length + " frames.length:" + (sampleTimes != null ? sampleTimes.length : 0));
                } else if (sampleTimes != null && sampleTimes.length > 0) {
                    frameTimes = sampleTimes;
                    MediaLog.logInfo(TAG, "frames.length:" + sampleTimes.length);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When a sync-frame grab targets a time after the last rendered frame and that frame is at or
     * after the sync frame before the target, the decoder is already inside the right segment, so
     * it seeks by range without a flush. Example: sync frames at 0 and 2000000, last frame
     * 2500000, target 3000000: 2000000 <= 2500000 < 3000000, so no flush. Every other case seeks
     * with sync and flushes.
     */
    private boolean seekDecoder(long ptsUs, boolean isSyncFrame) {
        synchronized (decoderLock) {
            if (videoDecoder == null)
                return false;
            boolean seeking = true;
            if (isSyncFrame) {
                long syncTime = findSyncFrameBefore(ptsUs);
                if (syncTime >= 0 && lastFrameTime >= syncTime && lastFrameTime < ptsUs) {
                    videoDecoder.seekRange(ptsUs, -1L, true, false);
                    seeking = false;
                } else {
                    videoDecoder.seekWithSync(ptsUs, -1L, true);
                }
            } else {
                videoDecoder.seekWithSync(ptsUs, -1L, false);
            }
            // A decoder not yet started is started instead; resume restarts the output paused by
            // the previous frame's callback.
            if (videoDecoder.isStarted()) {
                if (seeking)
                    videoDecoder.flush();
                videoDecoder.resume();
            } else
                videoDecoder.start();
            return true;
        }
    }

    /**
     * Swaps in a wrapper of the current grab size and points the decoder at its surface;
     * getSurface blocks until the new draw thread has set up its renderer. A non-null decoder only
     * exists after setupDecoder has set videoSize.
     */
    private boolean recreateDrawWrapper() {
        synchronized (decoderLock) {
            if (videoDecoder == null)
                return false;
            if (drawWrapper != null)
                drawWrapper.release();
            drawWrapper = DrawWrapper.create(grabWidth, grabHeight, videoSize.getWidth(), videoSize.getHeight(), scaleType);
            videoDecoder.setSurface(drawWrapper.getSurface());
            return videoDecoder.reconfigure();
        }
    }

    /**
     * Parses the container, then builds the decoder; failure at either step reaches setDataSource
     * as the same IOException.
     */
    private void ensureReady() throws IOException {
        if (!parsed) {
            if (!parseVideo()) {
                throw new IOException("Video " + (videoPath != null ? videoPath : videoFd) + " cannot be parsed.");
            }
        }
        if (!setupDecoder())
            throw new IOException("Video " + (videoPath != null ? videoPath : videoFd) + " cannot be parsed.");
    }

    /**
     * Stores the displayed size: any rotation other than 0, 180 or -1 swaps the sides, and -1
     * stands for a format without rotation data. Example: 1920x1080 at 90 degrees becomes
     * 1080x1920.
     */
    private void configureVideoSize(int videoWidth, int videoHeight, int rotationDegree) throws IOException {
        if (rotationDegree == 0 || rotationDegree == 180 || rotationDegree == -1)
            videoSize = new VideoSize(videoWidth, videoHeight);
        else
            videoSize = new VideoSize(videoHeight, videoWidth);
        MediaLog.logInfo(TAG, "video size:" + videoSize + " rotationDegree:" + rotationDegree);
        // With no size chosen the frame is grabbed at full video size, unless a pending request
        // below replaces it.
        if (grabWidth == -1)
            grabWidth = videoSize.getWidth();
        if (grabHeight == -1)
            grabHeight = videoSize.getHeight();
        // While the size is unknown each setter clears the others, so only the latest request is
        // pending here. videoDecoder is null during setupDecoder, so these calls only compute the
        // grab size and do not rebuild a wrapper.
        if (scale > 0)
            setGrabScale(scale);
        if (maxSmallWidth > 0)
            setGrabMaxSmallWidth(maxSmallWidth);
        if (maxSize > 0) {
            setGrabMaxSize(maxSize);
        }
        if (pendingGrabSize != null) {
            grabInto(pendingGrabSize.getWidth(), pendingGrabSize.getHeight(), scaleType);
        }
        MediaLog.logInfo(TAG, "grab size:" + grabWidth + "x" + grabHeight);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * thumbLock lets only one grab run at a time, because state and the single rendered frame are
     * shared. Returns null when the seek fails, the grabber is being released, or the wrapper
     * cannot read a frame.
     */
    public Bitmap getThumbnailAt(long ptsUs, boolean isSyncFrame) {
        long startTime = System.currentTimeMillis();
        synchronized (thumbLock) {
            if (seekAndWait(ptsUs, isSyncFrame)) {
                Bitmap bitmap = grabBitmap();
                MediaLog.logInfo(TAG, "getThumbnailBitmapAt cost " + (System.currentTimeMillis() - startTime) + "ms");
                return bitmap;
            } else
                return null;
        }
    }

    public VideoSize getVideoSize() {
        return videoSize;
    }

    /**
     * Only shrinks: if the video already fits within width x height, the raw size is kept and
     * scaling is disabled.
     */
    public void grabInto(int width, int height, ScaleType scaleType) throws IOException {
        // Non-positive sizes are ignored. Example: a 1920x1080 video into 300x300 gives grab size
        // 304x304, and scaleType decides how the frame fits that box; into 2000x2000 the grab size
        // is unchanged and scaleType becomes UNKNOWN.
        if (width > 0 && height > 0) {
            synchronized (decoderLock) {
                // Before the size is known only the request is kept, and the other sizing fields
                // are cleared so configureVideoSize applies just this one.
                if (videoSize == null) {
                    pendingGrabSize = new VideoSize(width, height);// video size not available yet
                    this.scaleType = scaleType;
                    maxSize = -1;
                    maxSmallWidth = -1;
                    scale = -1;
                    grabHeight = -1;
                    grabWidth = -1;
                } else if (videoSize.getWidth() > width || videoSize.getHeight() > height) {
                    // make grabWidth and grabHeight align with 16
                    grabWidth = (width + 15) & ~0x0f;
                    grabHeight = (height + 15) & ~0x0f;
                    this.scaleType = scaleType;
                    // Without a decoder the new size is used when setupDecoder next creates the
                    // wrapper.
                    if (videoDecoder != null) {
                        if (!recreateDrawWrapper())
                            throw new IOException("Grab into " + width + "x" + height + " cannot be set");
                    }
                } else {
                    this.scaleType = ScaleType.UNKNOWN;
                }
                MediaLog.logInfo(TAG, "[grabInto]: " + grabWidth + "x" + grabHeight + " " + width + "x" + height);
            }
        }
    }

    public void releaseThumbGrabber() {
        MediaLog.logInfo(TAG, "release thumb grabber");
        releaseDecoder();
    }
    
    /**
     * RELEASING is set first so a thread blocked in seekAndWait wakes and returns false and later
     * callbacks cannot change state. Grab settings and videoSize are kept, which lets resume
     * rebuild the decoder.
     */
    public void releaseDecoder() {
        setState(STATE_RELEASING);
        synchronized (decoderLock) {
            MediaLog.logInfo(TAG, "release video decoder and draw wrapper");
            if (videoDecoder != null) {
                videoDecoder.release();
                videoDecoder = null;
            }
            if (drawWrapper != null) {
                drawWrapper.release();
                drawWrapper = null;
            }
        }
    }

    /**
     * Set the max length of the long side, scale the raw frame if bigger than this value.
     *
     * @param maxSize max length of the long side
     * @throws IOException if new grab size cannot be adopted
     */
    public void setGrabMaxSize(int maxSize) throws IOException {
        // Negative values are ignored.
        if (maxSize < 0)
            return;

        synchronized (decoderLock) {
            if (videoSize == null) {// video size not available yet
                this.maxSize = maxSize;
                maxSmallWidth = -1;
                scale = -1;
                grabWidth = -1;
                grabHeight = -1;
                pendingGrabSize = null;
            } else {
                int width = videoSize.getWidth();
                int height = videoSize.getHeight();
                // Only shrinks: nothing changes when the long side already fits. bigWidth is true
                // for portrait video, where the height is the long side that computeGrabSize caps.
                if (Math.max(width, height) > maxSize) {
                    boolean bigWidth = width < height;
                    computeGrabSize(width, height, maxSize, bigWidth);
                    if (videoDecoder != null) {
                        if (!recreateDrawWrapper())
                            throw new IOException("Max size " + maxSize + " cannot be set");
                    }
                }
                MediaLog.logInfo(TAG, "[setGrabMaxSize]: " + grabWidth + "x" + grabHeight);
            }
        }
    }

    /**
     * Set the max length of the short side, scale the raw frame if bigger than this value.
     *
     * @param smallWidth max length of the short side
     * @throws IOException if new grab size cannot be adopted
     */
    public void setGrabMaxSmallWidth(int smallWidth) throws IOException {
        if (smallWidth < 0)
            return;

        synchronized (decoderLock) {
            if (videoSize == null) {// video size not available yet
                maxSmallWidth = smallWidth;
                maxSize = -1;
                scale = -1;
                grabWidth = -1;
                grabHeight = -1;
                pendingGrabSize = null;
            } else {
                int width = videoSize.getWidth();
                int height = videoSize.getHeight();
                // Applies only when the short side exceeds the limit; passing width > height caps
                // the height of landscape video. Example: 1920x1080 with 720 gives height 720 and
                // width (int)(720 * 1.7777778) = 1280, so 1280x720.
                if (Math.min(width, height) > smallWidth) {
                    computeGrabSize(width, height, smallWidth, width > height);
                    if (videoDecoder != null) {
                        if (!recreateDrawWrapper())
                            throw new IOException("Max small width " + smallWidth + " cannot be set");
                    }
                }
                MediaLog.logInfo(TAG, "[setGrabMaxSmallWidth]: " + grabWidth + "x" + grabHeight);
            }
        }
    }

    /**
     * Set grabbing scale
     *
     * @param scale scale to grab
     * @throws IOException thrown when failed to set new scale
     */
    public void setGrabScale(float scale) throws IOException {
        if (scale <= 0)
            return;

        synchronized (decoderLock) {
            if (videoSize == null) {// video size not available yet
                this.scale = scale;
                grabWidth = -1;
                grabHeight = -1;
                maxSmallWidth = -1;
                maxSize = -1;
                pendingGrabSize = null;
            } else {
                // Each side is multiplied and truncated, then rounded up to 16; unlike the max
                // setters this also applies for scales above 1. Example: 0.25 on 1920x1080 gives
                // 480x270, aligned to 480x272.
                int scaledWidth = (int) (videoSize.getWidth() * scale);
                int scaledHeight = (int) (videoSize.getHeight() * scale);
                // make width * height align with 16
                grabWidth = (scaledWidth + 15) & ~0x0f;
                grabHeight = (scaledHeight + 15) & ~0x0f;
                if (videoDecoder != null) {
                    if (!recreateDrawWrapper())
                        throw new IOException("Scale " + scale + " cannot be set");
                }
                MediaLog.logInfo(TAG, "[setGrabScale]: " + grabWidth + "x" + grabHeight);
            }
        }
    }

    /**
     * Set grabbing size, clearing any scale, max size or pending grab size settings
     *
     * @param width  new grab width
     * @param height new grab height
     * @throws IOException if new grab size cannot be adopted
     */
    public void setGrabSize(int width, int height) throws IOException {
        // Clears every pending request so configureVideoSize will not override this size. Values
        // are taken as given without rounding to 16, a non-positive dimension keeps its current
        // value, and the wrapper is rebuilt only when a dimension actually changes.
        synchronized (decoderLock) {
            boolean reconfigure = false;
            scale = -1;
            maxSmallWidth = -1;
            maxSize = -1;
            pendingGrabSize = null;

            if (width > 0 && width != grabWidth) {
                grabWidth = width;
                reconfigure = true;
            }
            if (height > 0 && height != grabHeight) {
                grabHeight = height;
                reconfigure = true;
            }
            if (reconfigure && videoDecoder != null) {
                if (!recreateDrawWrapper())
                    throw new IOException("Size " + width + "x" + height + " cannot be set");
            }
        }
    }

    /**
     * Set data source to grab thumb, this method should be called before seek
     *
     * @param videoPath data source
     * @throws IOException if the video cannot be parsed
     */
    public void setDataSource(String videoPath) throws IOException {
        // Both locks are held so no seek can start while the source and decoder are replaced.
        synchronized (stateLock) {
            synchronized (decoderLock) {
                this.videoPath = videoPath;
                this.videoFd = null;
                ensureReady();
            }
        }
    }

    /** Frees the decoder while its screen is away; thumbnails come back null until resume. */
    public void pause() {
        releaseDecoder();
    }

    /** Rebuilds the decoder that pause freed. */
    public void resume() {
        synchronized (stateLock) {
            synchronized (decoderLock) {
                // A non-null videoSize shows a source was set up before; without one there is
                // nothing to rebuild.
                if (videoDecoder == null && videoSize != null) {
                    setupDecoder();
                }
            }
        }
    }

    /**
     * Replaces any decoder with a new one on the current source, reads width, height and rotation
     * from its track format to set videoSize and the grab size, then creates a DrawWrapper of that
     * size as its output surface. RELEASING is set first so stray callbacks are ignored, and state
     * is assigned INITIAL directly at the end because setState would not leave RELEASING. Returns
     * false if the source, the format or prepare fails.
     */
    public boolean setupDecoder() {
        setState(STATE_RELEASING);
        synchronized (decoderLock) {
            if (drawWrapper != null)
                drawWrapper.release();
            MediaLog.logInfo(TAG, "setupDecoder videoSize:" + videoSize + " grabSize:" + grabWidth + "x" + grabHeight);
            if (videoDecoder != null) {
                videoDecoder.setCallback(null);
                videoDecoder.release();
                videoDecoder = null;
            }
            VideoDecoder adopted = new VideoDecoder();
            // fail to parse video dataSource
            if (videoPath != null ? !adopted.setDataSourcePath(videoPath) : !adopted.setDataSourceFd(videoFd)) {
                adopted.release();
                return false;
            }
            MediaFormat mediaFormat = adopted.getTrackFormat();
            try {
                int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                int rotation = MediaFormatUtils.getIntOrDefault(mediaFormat, "rotation-degrees", -1);
                configureVideoSize(width, height, rotation);
            } catch (Exception e) {
                adopted.release();
                return false;
            }

            adopted.setCallback(decoderCallback);
            drawWrapper = DrawWrapper.create(grabWidth, grabHeight, videoSize.getWidth(), videoSize.getHeight(), scaleType);
            adopted.setSurface(drawWrapper.getSurface());
            adopted.setDecodeLoop(false);
            if (!adopted.prepare()) {
                releaseThumbGrabber();
                return false;
            }
            state = STATE_INITIAL;
            videoDecoder = adopted;
            return true;
        }
    }

    /**
     * Draw video frame into wrapper surface, then grab bitmap from the surface
     */
    private static class DrawWrapper implements Runnable {
        /**
         * Guards the handshake flags below between the draw thread and callers; every wait and
         * notification uses it.
         */
        private final Object lock = new Object();
        private OffscreenRenderer glDrawer;
        private int videoWidth;
        private int videoHeight;
        private int grabWidth;
        private int grabHeight;
        /**
         * Cleared by release; every wait loop checks it so no thread stays blocked after release.
         */
        boolean running = true;
        /**
         * Raised by the draw thread once setup has ended, whether or not it succeeded; a null
         * glDrawer then marks failure.
         */
        private boolean surfaceReady = false;
        private boolean frameRequested = false;
        private Bitmap grabbedBitmap = null;
        private boolean frameDone = false;
        private ScaleType scaleType;

        private DrawWrapper(int grabWidth, int grabHeight, int videoWidth, int videoHeight, ScaleType scaleType) {
            this.grabWidth = grabWidth;
            this.grabHeight = grabHeight;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.scaleType = scaleType;
        }

        /**
         * Starts a dedicated thread that owns the renderer, so its setup, readbacks and final
         * release run there.
         */
        public static DrawWrapper create(int grabWidth, int grabHeight, int videoWidth, int videoHeight, @NonNull ScaleType scaleType) {
            DrawWrapper wrapper = new DrawWrapper(grabWidth, grabHeight, videoWidth, videoHeight, scaleType);
            Thread drawThread = new Thread(wrapper, "draw wrapper");
            drawThread.start();
            return wrapper;
        }

        /**
         * Blocks until the draw thread has finished setup; returns null if setup failed or the
         * wrapper was released.
         */
        public Surface getSurface() {
            synchronized (lock) {
                while (running && !surfaceReady) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!running || !surfaceReady || glDrawer == null)
                    return null;
                return glDrawer.getInputSurface();
            }
        }

        public void release() {
            synchronized (lock) {
                if (glDrawer != null) {
                    glDrawer.stop();
                }
                running = false;
                lock.notifyAll();
            }
        }

        /**
         * A request and response with run: the previous result is cleared, frameRequested is
         * raised and the caller waits for frameDone. The bitmap written by the draw thread is read
         * only after frameDone is seen under the same lock, so that write is visible here.
         */
        public Bitmap grabBitmap() {
            try {
                synchronized (lock) {
                    while (running && !surfaceReady) {
                        lock.wait();
                    }
                    if (!running || !surfaceReady || glDrawer == null)
                        return null;
                    // request new frame
                    grabbedBitmap = null;
                    frameDone = false;
                    frameRequested = true;
                    lock.notifyAll();

                    // wait frame to be drawn
                    while (running && !frameDone) {
                        lock.wait();
                    }
                    frameRequested = false;
                    if (!running || !frameDone) {
                        return null;
                    }
                    return grabbedBitmap;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds the offscreen renderer at the grab size with the video size and scale type as its
         * source, then serves one readback per request until release. Setup errors leave glDrawer
         * null, yet surfaceReady is still raised so getSurface and grabBitmap return null instead
         * of waiting.
         */
        @Override
        public void run() {
            try {
                glDrawer = new OffscreenRenderer(grabWidth, grabHeight);
                glDrawer.init(true);
                glDrawer.setSourceSize(videoWidth, videoHeight, scaleType);
            } catch (Exception e) {
                if (glDrawer != null) {
                    glDrawer.release();
                    glDrawer = null;
                }
            }
            synchronized (lock) {
                surfaceReady = true;
                lock.notify();
            }
            if (glDrawer == null)
                return;

            while (running) {
                try {
                    synchronized (lock) {
                        while (running && !frameRequested) {
                            lock.wait();
                        }
                        if (!running)
                            break;
                    }
                    // grab new frame
                    if (running && frameRequested) {
                        // The readback runs outside the lock, so release and other callers are not
                        // blocked meanwhile; an exception yields a null bitmap but still completes
                        // the request.
                        grabbedBitmap = glDrawer.readBitmap();
                    }
                } catch (Exception e) {
                    grabbedBitmap = null;
                }
                // frameDone is set even after an error so the waiting grabBitmap always wakes.
                synchronized (lock) {
                    frameRequested = false;
                    frameDone = true;
                    lock.notifyAll();
                }
            }
            MediaLog.logInfo(TAG, "DrawWrapper break while");
            // The renderer is released on its own thread once the loop has ended.
            glDrawer.release();
        }
    }
}
