/*
 * Trim panel for a video clip. A RangeSeekBar spans the clip's original length in milliseconds,
 * starts with its cursors at the clip's saved range and fills with thumbnails. setVideoInfo sets
 * up the bar on the calling thread, then grabs frames on a worker thread and hands each one to the
 * UI thread to add. User moves of either cursor report a seek time. Confirm reports both cursor
 * values before hiding the panel, close only hides it, and leaving the window releases the frame
 * grabber.
 */
package com.fenlerex.screen.recorder.videos.merge.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenlerex.screen.recorder.media.VideoThumbGrabber;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBarContainer;
import com.fenlerex.screen.recorder.videos.merge.MergeInfo;

import app.core.DimenRes;
import app.core.ResourceIds;
import app.core.ThreadHelper;
import app.core.ViewIds;

import java.io.IOException;

public class VideoToolsView extends ConstraintLayout implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView confirmButton;
    private RangeSeekBarContainer seekBarContainer;
    private RangeSeekBar rangeSeekBar;

    private VideoToolListener listener;
    private VideoThumbGrabber frameExtractor;
    private Context context;
    /**
     * Pixel width passed to setGrabMaxSmallWidth for each thumbnail grab.
     */
    private int thumbWidth;

    public VideoToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, ResourceIds.durec_merge_video_tools_layout, this);
        closeButton = (ImageView) findViewById(ViewIds.merge_video_close);
        closeButton.setOnClickListener(this);
        confirmButton = (ImageView) findViewById(ViewIds.merge_video_confirm);
        confirmButton.setOnClickListener(this);
        seekBarContainer = findViewById(ViewIds.merge_video_tools_seekbar_container);
        rangeSeekBar = findViewById(ViewIds.merge_video_tools_seekbar);
        rangeSeekBar.setMaskMode(1);
        rangeSeekBar.addOnCursorChangeListener(new RangeSeekBar.OnCursorChangeListener() {
            @Override
            public void onLeftCursorChanged(RangeSeekBar rangeSeekBar, long time, boolean fromUser) {
                // Only user drags seek; the time is cast to int.
                if (fromUser && listener != null) {
                    listener.onSeek((int) time);
                }
            }

            @Override
            public void onRightCursorChanged(RangeSeekBar rangeSeekBar, long time, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onSeek((int) time);
                }
            }
        });
        thumbWidth = getResources().getDimensionPixelOffset(DimenRes.durec_trim_snippet_min_side_max_width);
    }

    public void setVideoInfo(MergeInfo info) {
        // Created once and reused by later setVideoInfo calls.
        if (frameExtractor == null) {
            frameExtractor = new VideoThumbGrabber();
        }
        rangeSeekBar.setMax((int) info.getOriDuration());
        // The range's first and second values place the left and right cursors.
        rangeSeekBar.setPendingCursors(info.getRange().first.intValue(), info.getRange().second.intValue());
        // Clears old thumbnails so a new video does not show frames of the last one.
        rangeSeekBar.clearThumbnails();

        // Frame grabbing runs off the UI thread; only adding each bitmap goes back to it.
        ThreadHelper.execute(() -> {
            try {
                frameExtractor.setGrabMaxSmallWidth(thumbWidth);
                frameExtractor.setDataSource(info.getPath());
            } catch (IOException e) {

            }
            // Ten evenly spaced frames from 0. getOriDuration() is in ms, so the times are
            // microseconds. For example, 5000 ms gives a step of 500000 and times 0 to 4500000.
            // With zero duration the loop does not run.
            for (long time = 0; time < info.getOriDuration() * 1000; time += info.getOriDuration() * 1000 / 10) {
                final Bitmap bitmap = frameExtractor.getThumbnailAt(time, false);
                // The bar is a view, so it is changed only on the UI thread.
                ThreadHelper.runOnUiThread(() -> {
                    rangeSeekBar.addThumbnail(bitmap);
                });
            }
        });
    }

    public void dismiss() {
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == confirmButton) {
            if (listener != null) {
                // Sends both cursor values, then dismiss hides the panel and calls onDismiss.
                listener.onConfirm(rangeSeekBar.getLeftCursorValue(), rangeSeekBar.getRightCursorValue());
            }
            dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null until setVideoInfo has run, so detaching before then releases nothing.
        if (frameExtractor != null) {
            frameExtractor.releaseThumbGrabber();
        }
    }

    public void setOnVideoToolListener(VideoToolListener listener) {
        this.listener = listener;
    }

    public interface VideoToolListener {

        void onDismiss();

        void onConfirm(int newStartTime, int newEndTime);

        void onSeek(int seekTime);

    }

}
