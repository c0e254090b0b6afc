/*
 * Plays a still image as if it were a timed clip. setPath loads the image through Glide into a
 * full-size, centred ImageView; once it is ready, the path is marked loaded and the prepared
 * listener is called. A Handler then advances position by 10 every 10 ms, but only while the
 * current path is loaded, and calls the completion listener once position reaches the duration
 * given to setDuration. seekTo starts or restarts that count. cancelTimers and reset stop it, and
 * reset also zeroes position and drops the prepared listener.
 */
package com.fenlerex.screen.recorder.videos.merge.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPlayer extends FrameLayout {

    private Context context;
    private ImageView imageView;
    private long duration;
    private long position;
    /**
     * Bound to the looper of the thread that builds the view; message 0 restarts the loop without
     * advancing, message 1 is a tick that advances.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isPathLoaded()) {
                    // No time passes while the image is still loading.
                    position += 10;
                }
            }
            // Example: duration 3000 from position 0 takes 300 ticks after loading; any message
            // that finds position at or past duration calls completion instead of scheduling
            // another.
            if (position < duration) {
                handler.sendEmptyMessageDelayed(1, 10);
            } else if (completionListener != null) {
                completionListener.onCompletion(imageView);
            }
        }
    };
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private String path;
    /**
     * Paths are only added, never removed, so a path loaded earlier counts as loaded at once when
     * it is set again.
     */
    private List<String> loadedPaths = new ArrayList<>();

    public ImageViewPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
    }

    private boolean isPathLoaded() {
        return loadedPaths.contains(path);
    }

    public int getCurrentPosition() {
        // Capped because position can pass the duration, e.g. 10 ms ticks reach 3000 when duration
        // is 2995, or setPosition sets a larger value.
        return (int) Math.min(position, duration);
    }

    public String getPath() {
        return path;
    }

    public void cancelTimers() {
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    public void setPosition(int progress) {
        position = progress;
    }

    public void seekTo(long position) {
        setPosition((int) position);
        // Clearing pending ticks first keeps a single tick chain running after a seek.
        cancelTimers();
        handler.sendEmptyMessage(0);
    }

    public void reset() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        position = 0;
        preparedListener = null;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setPath(String path) {
        this.path = path;
        Glide.with(context).load(this.path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean first) {
                        // Returning true tells Glide the failure is handled, so the target is not
                        // told of it.
                        return errorListener != null && errorListener.onError(ImageViewPlayer.this, e);
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean first) {
                        loadedPaths.add(path);
                        if (preparedListener != null) {
                            preparedListener.onPrepared(imageView);
                        }
                        return false;
                    }
                }).into(imageView);
    }

    public interface ErrorListener {

        boolean onError(ImageViewPlayer mp, Exception e);

    }

    public interface PreparedListener {

        void onPrepared(ImageView mp);

    }

    public interface CompletionListener {

        void onCompletion(ImageView mp);

    }

}
