/*
 * Grabs frames from the video at path and draws adBitmap over each one at adRect. It also uses the
 * main video's timestamp to decide whether the ad should show. checkAdTime stores the time and the
 * adStartTime that grabFrame then uses to pick a frame, so checkAdTime must run first. Both create
 * the grabber lazily, and release frees it and recycles adBitmap.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaFormat;

import androidx.annotation.WorkerThread;

import com.fenlerex.screen.recorder.media.VideoThumbGrabber;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;

import java.io.IOException;
import java.util.Locale;

public class VideoAdGrabber {
    private Bitmap adBitmap;
    private String path;
    private RectF adRect;
    private int width;
    private int height;

    private VideoThumbGrabber grabber;
    private long adDuration;
    private long adInterval;
    private long videoStart;
    private long videoTime;
    private long adStartTime;
    private long grabTime;

    private Bitmap drawAd(Bitmap bitmap) {
        // Only a mutable frame is drawn on, and only while the ad image is not recycled. Otherwise
        // the frame, possibly null, is returned as it is.
        if (bitmap != null && bitmap.isMutable() && adBitmap != null && !adBitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(adBitmap, null, adRect, null);
        }
        return bitmap;
    }

    @WorkerThread
    private void ensureGrabber() {
        if (grabber == null) {
            grabber = new VideoThumbGrabber();
            // A failed setup is ignored and leaves adDuration unchanged, and checkAdTime treats an
            // adDuration of 0 as no ad.
            try {
                grabber.setGrabSize(width, height);
                grabber.setDataSource(path);
                adDuration = grabber.getDuration();
                MediaLog.logInfo("vdds", "grabber ready, duration = " + adDuration);
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @WorkerThread
    public Bitmap grabFrame() {
        ensureGrabber();
        // Gives a clamped offset into the ad: videoTime 12,000, adStartTime 10,000 and adDuration
        // 5,000 give 2,000.
        grabTime = Math.max(0, Math.min(videoTime - adStartTime, adDuration));
        Bitmap bitmap = grabber.getThumbnailAt(grabTime, true);
        MediaLog.logInfo("vdds", "grabber a bitmap = " + bitmap + ", time stamp = " + grabTime + ", video stamp = " + videoTime);
        return drawAd(bitmap);
    }

    public long getFrameDurationUs() {
        MediaFormat[] formats = VideoCodecUtils.extractTrackFormats(path);
        long fd = -1;
        if (formats[1] != null) {
            int fr = MediaFormatUtils.getIntOrDefault(formats[1], MediaFormat.KEY_FRAME_RATE, -1);
            if (fr > 0) {
                // Gives whole microseconds per frame, so 30 fps gives 33,333. The result stays -1
                // when there is no positive rate.
                fd = 1000000 / fr;
            }
        }
        return fd;
    }

    @WorkerThread
    public boolean checkAdTime(long videoTime) {
        ensureGrabber();
        this.videoTime = videoTime;
        if (adDuration <= 0 || adDuration + adInterval <= 0 || videoTime - videoStart < 0) {
            return true;
        }
        // Finds the position in a repeating ad-then-gap cycle. Start 0, duration 5,000, interval
        // 10,000 and time 22,000 give 7,000, which is past the ad, so the method returns true.
        long adLeft = (videoTime - videoStart) % (adDuration + adInterval);
        MediaLog.logInfo("vdds", String.format(Locale.getDefault(), "video time = %d, video start = %d, ad duration = %d, ad interval = %d, left = %d",
                this.videoTime, videoStart, adDuration, adInterval, adLeft));
        if (adLeft <= adDuration) {
            // A negative adStartTime marks a new ad run. A start more than one ad length old is
            // realigned to this cycle's ad start.
            if (adStartTime < 0) {
                adStartTime = this.videoTime;
            }
            if (this.videoTime - adStartTime > adDuration) {
                adStartTime = videoTime - adLeft;
            }
            return false;
        } else {
            adStartTime = -1;
        }
        return true;
    }

    public void release() {
        if (grabber != null) {
            grabber.releaseThumbGrabber();
            grabber = null;
        }
        if (adBitmap != null) {
            adBitmap.recycle();
        }
    }
}
