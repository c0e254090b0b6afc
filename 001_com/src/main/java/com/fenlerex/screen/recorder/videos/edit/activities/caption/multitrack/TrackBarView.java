/*
 * Shows one caption track as a bar of piece views placed along a time axis. layoutPieces rebuilds
 * the children from the track's pieces, turning each piece's start and end times into a left
 * margin and width with timeRatio. It tags each view with its piece id so that findPieceView and
 * setPieceText can find it later. Touch events go to the shared drag helper, which is given this
 * bar's track on every event and the current ratio whenever one is known.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.util.List;

/**
 * A view which contains caption pieces representing the TrackCaption bar.
 */

public class TrackBarView extends FrameLayout {
    private Track track;
    /**
     * Pixels per time unit of a piece; it is also pushed to the drag helper through
     * setPixelsPerMs.
     */
    private double timeRatio;
    /**
     * This must be set through setPieceSliderDragHelper before any touch reaches the bar, because
     * both touch handlers call it without a null check.
     */
    private MultiTrackBarListeners dragHelper;


    public static TrackBarView create(Context context, Track track, double timeRatio, int trackBarHeight) {
        TrackBarView barView = new TrackBarView(context);
        barView.setTrackAndRatio(track, timeRatio);
        barView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, trackBarHeight));
        return barView;
    }

    private TrackBarView(@NonNull Context context) {
        super(context);
    }

    private void setTrackAndRatio(Track track, double timeRatio) {
        this.track = track;
        this.timeRatio = timeRatio;
    }

    /**
     * Scans the direct children for the first PieceView whose tag is a Long equal to pieceId, and
     * returns null if there is none; children with other tags are skipped.
     */
    public PieceView findPieceView(long pieceId){
        for(int i = 0; i < getChildCount(); i++){
            View childView = getChildAt(i);
            if(childView instanceof PieceView){
                PieceView pieceView = (PieceView) childView;
                if (pieceView.getTag() instanceof Long && (long) pieceView.getTag() == pieceId) {
                    return pieceView;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the bar from scratch on every call. Call it again after the track or setTimeRatio
     * changes, because neither one moves the existing views.
     */
    public void layoutPieces() {
        Track track = this.track;
        double timeRatio = this.timeRatio;
        List<CaptionPiece> pieces = track.getPieces();
        // Clearing first keeps repeated layouts from stacking duplicate piece views.
        removeAllViews();
        RecorderLog.logInfo("TrackBar", "pieces size:" + pieces.size());
        for (CaptionPiece piece : pieces) {
            // 像素值
            int left = (int) (piece.startTime * timeRatio );
            // For example, with startTime 2000, endTime 5000 and timeRatio 0.1, the piece gets
            // left 200 and width 300 pixels; the casts truncate any fraction.
            int width = (int) ((piece.endTime - piece.startTime) * timeRatio);
            RecorderLog.logInfo("TrackBar", "left:" + left + ", width:" + width);
            PieceView pieceView = new PieceView(getContext());
            if(!TextUtils.isEmpty(piece.getLabel())) {
                pieceView.setText(piece.getLabel());
            }
            // The handle width goes through the same ratio, so it scales with the track's zoom.
            pieceView.setSlideWidth((int)(CaptionPiece.defaultHandleWidth*timeRatio));
            // The piece id in the tag is the only link findPieceView uses to map a view back to
            // its piece.
            pieceView.setTag(piece.getPieceId());
            pieceView.invalidate();

            LayoutParams layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(left, 0, 0, 0);
            addView(pieceView, layoutParams);
        }
    }

    /**
     * Empty or null text is ignored, as is an id with no matching view.
     */
    public void setPieceText( long pieceId, String s) {
        if(TextUtils.isEmpty(s)) {
            return;
        }

        PieceView pieceView = findPieceView(pieceId);
        if(pieceView != null) {
            pieceView.setText(s);
        }
    }

    public Track getTrack() {
        return track;
    }

    /**
     * Sets the track on the shared helper before each event, so a helper shared by several bars
     * always acts on the bar being touched.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        dragHelper.setTrack(track);
        return dragHelper.beginTouch(event, this);
    }

    /**
     * Always returns true, so this bar keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.setTrack(track);
        dragHelper.onTouchEvent(event, this);
        return true;
    }

    /**
     * A ratio of zero is not forwarded; setTimeRatio forwards later values once the helper is
     * attached.
     */
    public void setPieceSliderDragHelper(MultiTrackBarListeners dragHelper) {
        this.dragHelper = dragHelper;
        if(timeRatio != 0) {
            dragHelper.setPixelsPerMs(timeRatio);
        }
    }

    public void setTimeRatio(double timeRatio) {
        this.timeRatio = timeRatio;
        if(dragHelper != null) {
            dragHelper.setPixelsPerMs(timeRatio);
        }
    }
}
