/*
 * Produces the video part of an edited clip in one of two ways: it copies compressed samples
 * straight from the extractor when no re-encode is needed, or it decodes, redraws through an EGL
 * surface and re-encodes. A private handler thread runs setup (message 0), per-frame editing
 * (message 1) and teardown (message 2) in order. startProcessing and pause block on this object's
 * monitor until that thread sets started or stopped. Decoder output goes through decoderCallback
 * to editFrame, which retimes, fills gaps, draws and signals the encoder. Encoder frames and
 * extractor samples go out through notifyOutput with timestamps rebased by adjustTimestamp.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.fenlerex.screen.recorder.media.glutils.EglWindowSurface;
import com.fenlerex.screen.recorder.media.util.AvcCodecUtil;
import com.fenlerex.screen.recorder.media.util.BitmapUtils;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;
import com.fenlerex.screen.recorder.media.util.VideoFormatHelper;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

public class VideoProcessor extends BaseAudioStage
{
    /**
     * Runs on the "VideoProcessor" thread, so codec setup, frame drawing and release never
     * overlap, and the EGL context made current in setUpCodecs stays on the thread that draws.
     */
    private class ProcessHandler extends Handler
    {
        ProcessHandler(Looper looper)
        {
            super(looper);
        }

        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                {
                    // If setup fails, stopped keeps the true value left by the pause in prepare,
                    // so a later message 2 returns early instead of releasing half-built codecs.
                    if (setUpCodecs())
                        stopped = false;
                    synchronized (VideoProcessor.this)
                    {
                        // Set even when setup fails so that the wait in prepare ends; prepare then
                        // judges success from which of decoder, encoder and extractor exist.
                        started = true;
                        VideoProcessor.this.notifyAll();
                    }
                    return;
                }
                case 1:
                {
                    // arg1 is 1 once the decoder callback has marked the final frame; the encoder
                    // gets end of stream after that frame is drawn, or at once for the null buffer
                    // sent from onOutputEos, but not when drawing threw.
                    if (message.arg1 == 1)
                    {
                        if (message.obj == null || editFrame((MediaBuffer) message.obj))
                        {
                            encoder.onEndOfStream();
                        }
                    }
                    else
                    {
                        editFrame((MediaBuffer) message.obj);
                    }
                    return;
                }
                case 2:
                {
                    // Makes repeated pauses harmless: release runs only once per successful setup.
                    if (stopped)
                        return;
                    releaseCodecs();
                    synchronized (VideoProcessor.this)
                    {
                        stopped = true;
                        VideoProcessor.this.notifyAll();
                    }
                    return;
                }

                default:
            }
        }

    }

    private SegmentFilter segmentFilter;
    private FrameRateController frameController;
    private String path;
    private VideoProcessFormat config;
    private boolean started = false;
    private VideoDecoder decoder;
    private VideoEncoder encoder;
    private AdPlacement adPlacement;
    private SpeedController speedController;
    private MediaExtractorWrapper extractor;
    private MediaFormat mediaFormat;
    private EditSurfaceRenderer editor;
    private EglWindowSurface glCore;
    /**
     * Interval used to fill timestamp gaps in editFrame; it stays -1, which disables gap filling,
     * until updateFrameInterval finds a positive ad track duration.
     */
    private long frameTimeUs = -1;
    private ProcessHandler handler;
    private boolean running = false;
    private boolean stopped = false;
    private int width;
    private int height;
    private String mime;
    private SeqParamSet sps;
    private int profile;
    private int level;
    private TimedFrameSelector overlay;
    /**
     * Output timestamp base: setOffsetUs sets it, and adjustTimestamp advances it by each forward
     * step in source time.
     */
    private long adjust = 0;
    /**
     * Last source timestamp accepted by adjustTimestamp, or -1 before the first; prepare does not
     * reset it.
     */
    private long lastTimestamp = -1;
    /**
     * Output timestamp of the previously drawn frame, used by editFrame to measure gaps.
     */
    private long newTimestamp = -1;
    /**
     * Pixels read back on the end-of-stream frame, turned into a bitmap by getFrameBitmap.
     */
    private ByteBuffer frameBuffer;
    /**
     * Set under the monitor by the decoder callback once the frame that ends decoding has been
     * seen.
     */
    private boolean keyFrameFound = false;
    public VideoProcessor(String path, VideoProcessFormat config, AdPlacement filter, SegmentFilter segmentFilter)
    {
        this.path = path;
        this.config = config;
        this.adPlacement = filter;
        this.segmentFilter = segmentFilter;
        if (config.overlay != null)
        {
            overlay = new TimedFrameSelector(config.overlay);
        }
        // Each instance starts its own handler thread; the encoder gets a second thread in
        // setUpCodecs.
        HandlerThread thread = new HandlerThread("VideoProcessor");
        thread.start();
        handler = new ProcessHandler(thread.getLooper());
    }

    /**
     * Returns false only when drawing throws; dropped, empty and drawn frames all return true,
     * which the handler takes as "safe to send end of stream".
     */
    private boolean editFrame(MediaBuffer buffer)
    {
        boolean eos = false;

        MediaCodec.BufferInfo bufferInfo = buffer.bufferInfo;
        // An empty buffer is released without rendering and counts as handled.
        if (bufferInfo.size <= 0)
        {
            buffer.releaseBuffer(false);
            return true;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
        {
            eos = true;
        }
        // Maps the source time onto the speed-adjusted timeline before any rate limiting or
        // rebasing.
        long timestamp = speedController.advanceTo(buffer.timestampUs);
        // Frames are dropped only on sped-up stretches where the frame-rate controller reports the
        // limit exceeded; the end-of-stream frame is always kept so the last image is drawn and
        // read back.
        if (speedController.getSpeedAt(buffer.timestampUs) > 1.0f)
        {
            if (frameController.exceedsLimit(timestamp))
            {
                if (!eos)
                {
                    buffer.releaseBuffer(false);
                    return true;
                }
            }
        }
        frameController.recordFrame(timestamp);

        timestamp = adjustTimestamp(timestamp);
        // The first drawn frame seeds the reference, so no gap is measured before it.
        if (newTimestamp < 0)
        {
            newTimestamp = timestamp;
        }
        MediaLog.logInfo("vpsr", String.format(Locale.getDefault(), "this = %d, last = %d, interval = %f", timestamp, newTimestamp, (timestamp * 1.0f - newTimestamp) / 1000.0f));
        // A gap of at least three intervals is filled with count − 1 extra frames. For example,
        // frameTimeUs 33,333 and a gap of 100,000 give count 3, so frames are added at +33,333 and
        // +66,666. Each is drawn only when adPlacement reports a track at that time.
        if (frameTimeUs > 0 && timestamp - newTimestamp >= 3 * frameTimeUs)
        {
            int count = (int) ((timestamp - newTimestamp) * 1.0f / frameTimeUs);
            MediaLog.logInfo("vpsr", "add frame count = " + count);
            for (int i = 1; i < count; i++)
            {
                if (editor != null && glCore != null)
                {
                    long newTime = newTimestamp + frameTimeUs * i;
                    if (adPlacement != null && adPlacement.seekTrack(newTime))
                    {
                        MediaLog.logInfo("vpsr", "add a frame at = " + newTime);
                        editor.drawFrame(newTime);
                        // Timestamps here are microseconds, scaled by 1000 for the surface's
                        // presentation time.
                        glCore.setPresentationTime(newTime * 1000);
                        glCore.swapBuffers();
                        encoder.signalFrame();
                    }
                }
            }
        }
        // The buffer is released with true before awaitFrame, which lets the decoded image reach
        // the editor's input surface that awaitFrame waits on.
        buffer.releaseBuffer(true);
        try
        {
            if (editor != null && glCore != null)
            {
                editor.awaitFrame(-1);
                editor.drawFrame(timestamp);
                if (eos)
                {
                    // Kept so getFrameBitmap can return the final rendered frame.
                    frameBuffer = editor.readPixels();
                }
                glCore.setPresentationTime(timestamp * 1000);
                glCore.swapBuffers();
                encoder.signalFrame();
            }
        }
        catch (Exception e)
        {
            ErrorReporter.logError("edit error", e);
            notifyError(e);
            return false;
        }
        // Advanced only after a successful draw, so a failed frame does not move the gap
        // reference.
        newTimestamp = timestamp;
        return true;
    }

    /**
     * Takes the gap-fill interval from the ad track duration and raises positive values to at
     * least 30,000 µs, so a 20,000 µs duration becomes 30,000. A zero or negative duration keeps
     * gap filling off.
     */
    private void updateFrameInterval()
    {
        if (adPlacement != null)
        {
            frameTimeUs = adPlacement.getTrackDuration();
            if (frameTimeUs > 0)
            {
                frameTimeUs = Math.max(frameTimeUs, 30000L);
            }
            MediaLog.logInfo("vpsr", "video ads frame time us = " + frameTimeUs);
        }
    }

    /**
     * Returns false, which allows plain sample copying, only when every listed condition holds:
     * same size, AVC source, known and matching profile, compatible level, no rotation or crop, no
     * ad, segment or ready overlay in range, no significant speed-up, and an SPS equal to the
     * configured one.
     */
    private boolean needToProcess()
    {
        // The output time range this clip will occupy: with adjust 2,000,000, startUs 1,000,000
        // and endUs 4,000,000 it is (2,000,000, 5,000,000).
        Pair<Long, Long> crop = new Pair<>(adjust, adjust + config.endUs - config.startUs);
        boolean hasSound = speedController.isSpeedUpSignificant(config.startUs, config.endUs);
        // True when the source SPS equals the configured SPS, despite the name; a null source SPS
        // forces processing.
        boolean spsChange = sps != null && sps.equals(config.sps);
        MediaLog.logInfo("vpsr", "needToProcess:<" + width + ", " + config.width + ">, <" + height + " " + config.height + ">,"
                + " <" + mime + ">, <" + profile + " " + config.profile + ">, <" + level + " " + config.level + ">,"
                + " <" + config.rotation + ">, <need rebuild fr:" + hasSound + ">" + "<sps equals:" + spsChange + ">");
        return !(width == config.width && height == config.height
                && TextUtils.equals(mime, MediaFormat.MIMETYPE_VIDEO_AVC) && profile != -1
                && profile == config.profile && AvcCodecUtil.isSameGroup(level, config.level)
                && config.rotation == 0
                && !(config.crop != null && config.crop.width() > 0 && config.crop.height() > 0)
                && !(adPlacement != null && adPlacement.containsRange(crop))
                && !(segmentFilter != null && segmentFilter.containsTime(crop))
                && !hasSound
                && !(overlay != null && overlay.isReady())
                && spsChange);
    }

    /**
     * Releases any previous run through pause, then posts setup to the handler thread and blocks
     * until it reports started. An interrupt ends the wait early. Succeeds when an extractor
     * remains or both codecs exist.
     */
    private boolean prepare()
    {
        if (TextUtils.isEmpty(path) || !new File(path).exists())
        {
            return false;
        }
        if (config == null)
        {
            return false;
        }
        pause();
        config.startUs = Math.max(config.startUs, 0);
        started = false;
        keyFrameFound = false;
        handler.sendEmptyMessage(0);
        synchronized (this)
        {
            try
            {
                // 等待启动
                while (!started)
                {
                    wait();
                }
            }
            catch (InterruptedException ignored)
            {
            }
        }
        return !((decoder == null || encoder == null) && extractor == null);
    }

    /**
     * Runs on the handler thread and decides between three modes: copying samples only; decoding
     * the head of the clip and then handing the rest to the extractor; or full decode and
     * re-encode. It builds every codec, surface and renderer those modes need.
     */
    private boolean setUpCodecs()
    {
        // Where decoding stops; it is shortened only in the mixed mode below.
        long endPosition = config.endUs;
        extractor = new MediaExtractorWrapper(path, false);
        mediaFormat = extractor.prepareTrack();
        if (mediaFormat != null)
        {
            speedController = new SpeedController(config.speeds);
            frameController = new FrameRateController(config.frameRate);
            width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            mime = mediaFormat.getString(MediaFormat.KEY_MIME);

            sps = VideoFormatHelper.parseSps(mediaFormat);
            if (sps != null)
            {
                profile = AvcCodecUtil.toProfileFlag(sps.profileIdc);
                level = AvcCodecUtil.toLevelFlag(sps.levelIdc);
            }
            else
            {
                // -1 marks the profile as unknown, which alone forces processing in needToProcess.
                profile = -1;
                level = -1;
            }
            MediaLog.logInfo("vpsr", "mSrcProfile:" + profile + " mSrcLevel:" + level);
            MediaLog.logInfo("vpsr", "mSrcSPS:" + sps);

            long duration = MediaFormatUtils.getLongOrDefault(mediaFormat, MediaFormat.KEY_DURATION, 0);
            config.startUs = Math.max(config.startUs, 0);
            // A negative endUs means the whole file; otherwise it is clamped to the duration. For
            // example, endUs −1 on a 10 s file becomes 10,000,000.
            config.endUs = config.endUs >= 0 ? Math.min(duration, config.endUs) : duration;
            boolean needToProcess = needToProcess();
            MediaLog.logInfo("vpsr", "This video need" + (needToProcess ? " " : " not ") + "process");
            if (!needToProcess())
            {
                // 不需要转码时，通过MediaExtractorWrapper进行裁剪
                extractor.setListener(extractorCallback);
                // Copying is accepted as is when the mode-2 seek lands within 0.5 s of the
                // requested start, and that landing time becomes the new start.
                long seekTime = extractor.seekTo(config.startUs, config.endUs, 2);
                if (Math.abs(seekTime - config.startUs) <= 500000L)
                {
                    config.startUs = seekTime;
                    return true;
                }
                else
                {
                    MediaLog.logInfo("vpsr", "need precise seek");
                    // If the mode-1 seek lands strictly inside the range, only startUs up to that
                    // point is decoded and re-encoded, and the extractor kept from this seek takes
                    // over afterwards. If it lands at or before the start, the whole range is
                    // re-encoded.
                    long preciseTime = extractor.seekTo(config.startUs, config.endUs, 1);
                    endPosition = config.endUs;
                    if (preciseTime > config.startUs && preciseTime < endPosition)
                    {
                        endPosition = preciseTime;
                    }
                    else if (preciseTime <= config.startUs)
                    {
                        needToProcess = true;
                    }
                }
            }

            if (needToProcess)
            {
                // Full re-encoding needs no extractor; clearing it also makes encoder onStopped
                // and onStarted take their no-extractor paths.
                extractor.setListener(null);
                extractor.stop();
                extractor = null;
            }

            updateFrameInterval();
            encoder = new VideoEncoder(config.width, config.height, config.bitrate, config.frameRate, config.profile, config.level);
            HandlerThread encoderThread = new HandlerThread("VideoProcessorEnc");
            encoderThread.start();
            // Encoder callbacks arrive on their own thread, not the handler thread.
            encoder.setListenerWithHandler(encoderCallback, new Handler(encoderThread.getLooper()));
            try
            {
                if (encoder.reset())
                {
                    glCore = new EglWindowSurface(encoder.getSurface()); // create gl core with encoder surface
                    // The context is made current on the handler thread, which is also where
                    // editFrame draws.
                    glCore.makeCurrent();

                    decoder = new VideoDecoder();
                    decoder.setDataSourcePath(path);

                    int rotation = MediaFormatUtils.getIntOrDefault(mediaFormat, MediaFormat.KEY_ROTATION, 0);
                    // For 90° or 270° rotation the source size is swapped for the renderer, so
                    // 1920×1080 becomes 1080×1920.
                    boolean rotate90 = rotation == 90 || rotation == 270;
                    VideoSize outputSize = encoder.getInputSize();
                    editor = new EditSurfaceRenderer(outputSize.getWidth(), outputSize.getHeight(),
                            rotate90 ? height : width,
                            rotate90 ? width : height);
                    editor.setFilter(adPlacement);
                    editor.setSticker(segmentFilter);
                    editor.setBackground(overlay);
                    editor.setScaleType(config.scaleType);
                    editor.setRotation(config.rotation);
                    editor.setCropRect(config.crop, config.muted);

                    decoder.setSurface(editor.getInputSurface());
                    decoder.setCallback(decoderCallback);
                    if (decoder.prepare())
                    {
                        // Decoding is bounded by endPosition, which in the mixed mode is the
                        // extractor's hand-off point.
                        decoder.seek(config.startUs, endPosition);
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // On any setup failure the partial codecs are dropped; if an extractor is still
            // present, the code falls back to copying from the nearest mode-2 seek point.
            if (decoder != null)
            {
                decoder.release();
                decoder = null;
            }

            if (encoder != null)
            {
                encoder.requestStop();
                encoder = null;
            }

            if (extractor != null)
            {
                config.startUs = extractor.seekTo(config.startUs, config.endUs, 2);
                return true;
            }

            return false;
        }
        else
        {
            // No usable video track: the extractor is stopped and setup fails.
            extractor.stop();
            extractor = null;
            return false;
        }
    }

    /**
     * Runs on the handler thread from message 2; glCore and editor are cleared here, while
     * decoder, encoder and extractor keep their references.
     */
    private void releaseCodecs()
    {
        if (decoder != null)
        {
            decoder.release();
        }
        if (encoder != null)
        {
            encoder.requestStop();
        }
        if (extractor != null)
        {
            extractor.stop();
        }
        if (glCore != null)
        {
            glCore.release();
            glCore = null;
        }
        if (editor != null)
        {
            editor.release();
            editor = null;
        }
    }

    private AudioEncoder.EncoderCallback encoderCallback = new AudioEncoder.EncoderCallback()
    {
        @Override
        public void onEnded(AudioEncoder encoder1, boolean isAudio)
        {

        }

        @Override
        public int onFormatRequested(AudioEncoder encoder1, boolean isAudio, MediaFormat mediaFormat)
        {
            // The encoder's output format is forwarded downstream; the return value 0 is the only
            // one this callback gives.
            notifyFormat(mediaFormat);
            return 0;
        }

        @Override
        public void onFormatChanged(AudioEncoder encoder1, boolean isAudio, MediaFormat mediaFormat)
        {

        }

        @Override
        public void onFrame(AudioEncoder encoder1, boolean isAudio, MediaBuffer buffer)
        {
            // Frames arriving after pause are released rather than forwarded.
            if (!running)
            {
                buffer.release();
                return;
            }
            if (!notifyOutput(buffer))
            {
                buffer.release();
            }
        }

        @Override
        public void onStopped(AudioEncoder encoder1, boolean isAudio)
        {
            // Ends the stage here only when no extractor will continue the output.
            if (extractor == null)
            {
                notifyStarted();
            }
        }

        @Override
        public void onError(AudioEncoder encoder1, boolean isAudio, Exception e)
        {
            notifyError(e);
        }

        @Override
        public void onStarted(AudioEncoder encoder1, boolean isAudio)
        {
			MediaLog.logInfo("vpsr","encoder finish finding key frame!");
			if (!running)
            {
                return;
            }

			// In the mixed mode the encoder is stopped and the extractor started to copy the
			// remainder; with no extractor the processor pauses.
			if (extractor == null)
			{
				VideoProcessor.this.pause();
			}
			else
			{
				encoder1.requestStop();
                extractor.start();
            }
        }
    };

    private MediaDecoder.DecoderCallback decoderCallback = new MediaDecoder.DecoderCallback()
    {

        @Override
        public void onStopped(MediaDecoder baseDecoder, boolean isAudio)
        {

        }

        @Override
        public void onOutputBuffer(MediaDecoder baseDecoder, boolean isAudio, MediaBuffer buffer)
        {
            synchronized (VideoProcessor.this)
            {
                // Checked under the monitor so pause cannot interleave with accepting a frame.
                if (!running)
                {
                    buffer.releaseBuffer(false);
                    return;
                }
                // Frames before startUs are dropped; when an extractor follows, the frame exactly
                // at startUs is dropped too. Once the decoder reports its end, every frame is
                // passed on.
                if (baseDecoder.isEndReached()
                        || buffer.timestampUs >= config.startUs && (extractor == null || buffer.timestampUs != config.startUs))
                {
                    // A key frame (only when an extractor follows) or an end-of-stream flag marks
                    // this as the last decoded frame, so decoding stops and the message carries
                    // arg1 = 1.
                    if (extractor != null && (buffer.bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                            || (buffer.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    {
                        keyFrameFound = true;
                        baseDecoder.stop();
                    }
                }
                else
                {
                    buffer.releaseBuffer(false);
                    return;
                }
            }
            handler.obtainMessage(1, keyFrameFound ? 1 : 0, 0, buffer).sendToTarget();
        }

        @Override
        public void onInputFormatChanged(MediaDecoder baseDecoder, boolean isAudio, MediaFormat mediaFormat)
        {

        }

        @Override
        public void onOutputFormatChanged(MediaDecoder baseDecoder, boolean isAudio, MediaFormat mediaFormat)
        {

        }

        @Override
        public void onStarted(MediaDecoder baseDecoder, boolean isAudio)
        {
            notifyComplete();
        }

        @Override
        public void onError(MediaDecoder baseDecoder, boolean isAudio, Exception e)
        {
            notifyError(e);
        }

        @Override
        public void onOutputEos(MediaDecoder baseDecoder, boolean isAudio)
        {
            // If the final frame was already flagged, end of stream is already on its way through
            // the handler.
            if (keyFrameFound)
            {
                return;
            }
            MediaLog.logInfo("vpsr","2 found key frame!");
            baseDecoder.stop();
            // A null buffer with arg1 = 1 makes the handler send end of stream to the encoder
            // without drawing.
            handler.obtainMessage(1, 1, 0, null).sendToTarget();
        }
    };

    @Override
    protected boolean isAudio()
    {
        return false;
    }

    @Override
    protected boolean notifyStarted()
    {
        // Releases the codecs through pause before the base class reports the transition.
        pause();
        return super.notifyStarted();
    }

    @Override
    public void run()
    {
        // Frees the overlay bitmap and the stored pixels.
        releaseOverlay();
        clearFrameBuffer();
    }

    public VideoProcessFormat getConfig()
    {
        return config;
    }

    public void releaseOverlay()
    {
        if (config != null && config.overlay != null)
        {
            // Only a Bitmap value is recycled and cleared; other overlay values are left to the
            // selector's clear.
            if (config.overlay.value instanceof Bitmap)
            {
                ((Bitmap) config.overlay.value).recycle();
                config.overlay.value = null;
            }
        }
        if (overlay != null)
        {
            overlay.clear();
        }
    }

    public void clearFrameBuffer()
    {
        if (frameBuffer != null)
        {
            ((Buffer) frameBuffer).clear();
            frameBuffer = null;
        }
    }

    /**
     * Ignored while running so that timestamps already sent are not shifted mid-stream.
     */
    public synchronized void setOffsetUs(long offset)
    {
        if (running)
        {
            return;
        }
        adjust = offset;
    }

    /**
     * Advances the base by each forward step in source time and returns it, so output never goes
     * backwards. Example: with adjust 1,000,000 and no previous input, 500,000 returns 1,000,000
     * and 533,333 returns 1,033,333. A later 520,000 is not accepted and returns 1,033,333 again.
     */
    private synchronized long adjustTimestamp(long us)
    {
        if (us >= lastTimestamp)
        {
            if (lastTimestamp >= 0)
            {
                adjust += us - lastTimestamp;
            }
            lastTimestamp = us;
        }
        return adjust;
    }

    /**
     * Returns null unless a final frame was read back and the encoder still exists. The bitmap
     * uses the encoder's input size and is flipped vertically to match the row order of the
     * read-back pixels.
     */
    public Bitmap getFrameBitmap()
    {
        if (encoder != null && frameBuffer != null && frameBuffer.remaining() > 0)
        {
            Bitmap bitmap = Bitmap.createBitmap(encoder.getInputSize().getWidth(), encoder.getInputSize().getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(frameBuffer);
            return BitmapUtils.flipVertical(bitmap, true);
        }
        return null;
    }

    public boolean startProcessing()
    {
        // In the mixed mode both codecs exist, so they start first and the extractor is started
        // later from encoder onStarted.
        if (prepare())
        {
            if (encoder != null && decoder != null)
            {
                encoder.startAtBeginning();
                decoder.start();
            }
            else
            {
                extractor.start();
            }
            // Set only after starting; callbacks check it to decide whether to forward data.
            running = true;
            return true;
        }
        return false;
    }

    public void pause()
    {
        // Cleared before teardown so callbacks begin dropping data at once.
        running = false;
        handler.sendEmptyMessage(2);
        synchronized (this)
        {
            try
            {
                // Waits until the handler thread has released the codecs or has found them already
                // stopped.
                while (!stopped)
                {
                    wait();
                }
            }
            catch (InterruptedException ignored)
            {
            }
        }
    }

    private MediaExtractorWrapper.ExtractListener extractorCallback = new MediaExtractorWrapper.ExtractListener()
    {

        @Override
        public void onStart(MediaExtractorWrapper extractor, boolean isAudio)
        {
            // In pure copying mode no encoder reports a format, so the source track's format is
            // published here.
            if (decoder == null)
            {
                notifyComplete();
                notifyFormat(mediaFormat);
            }
        }

        @Override
        public void onSample(MediaExtractorWrapper extractor, boolean isAudio, MediaBuffer sample)
        {
            // Samples are retimed the same way as decoded frames, so both modes share one output
            // timeline.
            long timestampUs = speedController.advanceTo(sample.timestampUs);
            sample.timestampUs = adjustTimestamp(timestampUs);
            // Both timestamp fields are updated so downstream consumers see the rebased time
            // either way.
            sample.bufferInfo.presentationTimeUs = sample.timestampUs;
            if (!notifyOutput(sample))
            {
                sample.release();
            }
        }

        @Override
        public void onEnd(MediaExtractorWrapper extractor, boolean isAudio)
        {
            // The extractor's end is the end of output in copying and mixed modes.
            notifyStarted();
        }
    };

    /**
     * Target encoding parameters and edit settings for one clip. A negative endUs means the whole
     * source, and startUs is clamped to at least 0. A crop counts only when its width and height
     * are positive. sps is compared with the source's to decide whether copying is possible.
     */
    public static class VideoProcessFormat
    {
        public TimedOverlay overlay;
        public int width;
        public int height;
        public int bitrate;
        public int frameRate;
        public int profile;
        public int level;
        public long startUs;
        public long endUs;
        public ScaleTypeUtil.ScaleType scaleType;
        public int rotation;
        public RectF crop;
        public List<SpeedPoint> speeds;
        public boolean muted = false;
        public SeqParamSet sps;

        public VideoProcessFormat(int width, int height, int bitrate, int frameRate, int profile, int level, long startUs, long endUs, ScaleTypeUtil.ScaleType scaleType, SeqParamSet sps)
        {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.frameRate = frameRate;
            this.profile = profile;
            this.level = level;
            this.startUs = startUs;
            this.endUs = endUs;
            this.scaleType = scaleType;
            this.sps = sps;
        }

        @Override
        public String toString()
        {
            return "VideoProcessFormat:" + this.hashCode() + " <" + "width:" + width + " height:" + height + " bitrate:" + bitrate
                    + " frameRate:" + frameRate + " profile:" + profile + " level:" + level + " range:" + startUs + "~" + endUs
                    + " scaleType:" + scaleType + " crop:" + crop
                    + " speeds:" + speeds + " sps:" + sps + ">";
        }
    }
}
