/*
 * Turns touches on a caption track into selecting, moving and resizing a piece. beginTouch runs on
 * the down event: it hit-tests the pieces, chooses move or resize, and finds the matching
 * PieceView. onTouchEvent then feeds each event to a TouchTracker and moves the piece after a long
 * press or resizes it from a handle. On release it commits the change or reports a tap as a
 * selection. Near the visible edges, a Handler loop scrolls the bar every 20 ms and shifts the
 * piece with it. Set track, bar, pixelsPerMs and slideWidth before touches arrive, because they
 * are read without null checks.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.CaptionHelper;

import app.core.ColorRes;
import app.core.DimenRes;

import java.util.List;

public class MultiTrackBarListeners {
    /**
     * 出发循环滚动事件的消息
     */
    private static final int MSG_DELTA_X = 100;
    /**
     * Scrolls the bar by the finger's raw movement since the previous event. arg1 selects the axis
     * and arg2 holds the pixel amount.
     */
    private static final int MSG_DRAG_RECOGNIZED_SCROLL = 200;
    /**
     * MSG_DELTA_X carries the direction in arg1 (1 scrolls left, 2 scrolls right) and one of these
     * two operation codes in arg2.
     */
    private static final int MSG_DELTA_X_OPERATION_MOVE = 10;
    private static final int MSG_DELTA_X_OPERATION_RESIZE = 20;
    /**
     * Axis codes for arg1 of MSG_DRAG_RECOGNIZED_SCROLL.
     */
    private static final int SCROLL_HORIZONTAL = 30;
    private static final int SCROLL_VERTICAL = 40;
    // 当前处于 resize 状态还是移动状态
    private boolean resizing = false;
    // 当前 touch 的是 piece 的左边还是右边
    private boolean rightEdge = false;
    private Track track;
    private PieceView pieceView;
    /**
     * Finger x used to place the piece. The auto-scroll loop adds each scroll step to it so the
     * piece keeps pace with the scrolling content.
     */
    private float touchX;
    /**
     * Conversion between track time and pixels: a time of t ms sits t * pixelsPerMs px from the
     * start of the track.
     */
    private double pixelsPerMs;
    /**
     * Width of the visible window, centred on bar.getCenterX(), from which the auto-scroll zones
     * are measured.
     */
    private int slideWidth;
    /**
     * Piece grabbed by the current gesture. beginTouch sets it, release clears it, and every drag
     * branch checks it first.
     */
    private CaptionPiece selectedPiece;
    private MultiTrackBar bar;
    /**
     * Left position of the selected view at grab time, put back when a moved piece would overlap
     * another.
     */
    private int pieceLeft;
    /**
     * x of the down event. Move and resize offsets are measured from it against the piece's
     * unchanged stored times, so each call places the piece absolutely rather than adding to the
     * last call.
     */
    private float downX;

    /**
     * Receives the piece when a gesture ends as a tap rather than a drag.
     */
    public interface PieceSelectListener {
        void onSelected(Piece piece);
    }

    private PieceSelectListener selectListener;

    /**
     * Resize notifications: the dragged edge's time while dragging, then onPieceUpdated after the
     * new times are written.
     */
    public interface PieceDragListener {
        void onStartPreview(long startTimeMs);

        void onEndPreview(long endTimeMs);

        void onPieceUpdated();
    }

    private PieceDragListener dragCallback;

    /**
     * Move notifications: onPreview on each intermediate move, and onCommit after accepted times
     * are stored.
     */
    public interface PieceDragEndListener {
        void onPreview();

        void onCommit();
    }

    private PieceDragEndListener changeListener;

    private Resources resources;
    /**
     * Pixels per auto-scroll step, read from resources on the first event; zero means not loaded
     * yet.
     */
    private int scrollDelta = 0;
    // 当前触摸手势识别器
    private TouchTracker gesture = new TouchTracker();

    /**
     * Raw screen position of the previous event, overwritten at the end of every onTouchEvent
     * call, so drag scrolling uses per-event deltas.
     */
    private float downRawX;
    private float downRawY;

    public void setTrack(Track track) {
        this.track = track;
    }

    /**
     * Expects beginTouch to have handled the same down event first, so that selectedPiece and
     * pieceView are set. With no piece selected, only the TouchTracker is updated.
     */
    public void onTouchEvent(MotionEvent event, ViewGroup group) {
        float x = event.getX();
        int action = event.getAction();
        // Resources are cached from the first group seen.
        if (resources == null) {
            resources = group.getResources();
        }
        // 靠近可视区域边缘时触发自动滚动的识别宽度
        int recognizedWidth = (int) (resources.getDimension(DimenRes.durec_caption_multi_track_scroll_recognized_width));
        if (scrollDelta == 0) {
            scrollDelta = resources.getDimensionPixelSize(DimenRes.durec_caption_multi_track_scroll_delta_x);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                gesture.update(group.getContext(), event);
                if (selectedPiece != null) {
                    // Keeps the parent from taking over the gesture once a piece is grabbed.
                    group.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                gesture.update(group.getContext(), event);
                if (selectedPiece == null) break;
                // Resizing starts straight away from a handle, but moving needs a long press
                // first; a plain drag neither moves nor resizes.
                if (resizing) {
                    resizePiece(x, false);
                } else if (gesture.isLongPressed()) {
                    pieceView.setBarColor(ColorRes.durec_caption_piece_long_press_bg_color);
                    movePiece(x, false);
                }
                // A drag that left the touch slop before the long-press timeout scrolls the bar
                // instead. Example: previous raw (300, 500) and current (280, 505) give dRawX 20
                // and dRawY -5, so the bar scrolls 20 px horizontally.
                if (!resizing && gesture.isMoving()) {
                    float dRawX = downRawX - event.getRawX();
                    float dRawY = downRawY - event.getRawY();
                    Message msg = Message.obtain();
                    msg.what = MSG_DRAG_RECOGNIZED_SCROLL;
                    if (Math.abs(dRawX) > Math.abs(dRawY)) {
                        msg.arg1 = SCROLL_HORIZONTAL;
                        msg.arg2 = (int) dRawX;
                    } else {
                        msg.arg1 = SCROLL_VERTICAL;
                        msg.arg2 = (int) dRawY;
                    }
                    handler.sendMessage(msg);
                } else if (resizing || (!resizing && gesture.isLongPressed())) {
                    // 开始进入滚动区
                    touchX = x;
                    // Reached for a resize or long-press move that is not a slop drag. Example:
                    // centerX 540 and slideWidth 1000 give leftX 40 and rightX 1040; with
                    // recognizedWidth 60, x below 100 scrolls left and x above 980 scrolls right.
                    int centerX = bar.getCenterX();
                    int leftX = centerX - slideWidth / 2;
                    int rightX = centerX + slideWidth / 2;
                    boolean startScroll = false;
                    int observeWhat = 0;
                    if (x < leftX + recognizedWidth) { // 触及左边区域，开始滚动
                        startScroll = true;
                        observeWhat = 1;
                    } else if (x > rightX - recognizedWidth) {
                        startScroll = true;
                        observeWhat = 2;
                    }
                    if (startScroll) {
                        // 发送一次消息之后，开始循环
                        Message msg = Message.obtain();
                        msg.what = MSG_DELTA_X;
                        msg.arg1 = observeWhat;
                        if (resizing) {
                            msg.arg2 = MSG_DELTA_X_OPERATION_RESIZE;
                        } else {
                            msg.arg2 = MSG_DELTA_X_OPERATION_MOVE;
                        }
                        // Posts from later move events collapse into one chain, because
                        // handleMessage clears pending MSG_DELTA_X messages before it posts the
                        // next one.
                        handler.sendMessageDelayed(msg, 20);
                    } else {
                        // Leaving the edge zone stops the loop.
                        handler.removeMessages(MSG_DELTA_X);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 通知父控件不要拦截 touch 事件
                group.getParent().requestDisallowInterceptTouchEvent(true);
                if (selectedPiece == null) break;
                // Release finishes the operation using the tracker flags from the move events.
                // gesture.update runs only afterwards because it clears the moved flag.
                if (resizing) {
                    resizePiece(x, true);
                } else if (gesture.isLongPressed()) {
                    CaptionHelper.trackEditAction();
                    movePiece(x, true);
                    // 恢复样式
                    pieceView.setBarColor(ColorRes.durec_caption_piece_normal_bg_color);
                }
                // 点击移动 Piece
                if (!resizing && gesture.isMoving()) {
                    RecorderLog.logInfo("MultiTrackBar", "action up: \u975e\u62d6\u62fd\u72b6\u6001\u4e14\u4e3a\u79fb\u52a8\u72b6\u6001");
                } else if (selectListener != null && selectedPiece != null) {
                    selectListener.onSelected(selectedPiece);
                    CaptionHelper.logTrackEvent("subtitle_track");
                }
                gesture.update(group.getContext(), event);
                // Both loops must be cancelled here; otherwise a pending MSG_DELTA_X would keep
                // scrolling and call movePiece or resizePiece after selectedPiece is cleared.
                handler.removeMessages(MSG_DELTA_X);
                handler.removeMessages(MSG_DRAG_RECOGNIZED_SCROLL);
                selectedPiece = null;
                break;
        }
        // Stored for the next event's drag-scroll delta.
        downRawX = event.getRawX();
        downRawY = event.getRawY();
    }

    public void setSlideWidth(int slideWidth) {
        this.slideWidth = slideWidth;
    }

    /**
     * 所有操作的单位都是像素，而不是 ms
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        // Runs on the looper of the thread that created this object. Each MSG_DELTA_X step scrolls
        // the list by scrollDelta toward the touched edge, for example -12 px when arg1 is 1 and
        // scrollDelta is 12. It shifts touchX by the same amount, places the piece again, and
        // posts the next step 20 ms later, until onTouchEvent removes it.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DELTA_X) {
                // 移除
                removeMessages(MSG_DELTA_X);
                int delta = 0;
                if (msg.arg1 == 1) {
                    delta = -scrollDelta;
                } else if (msg.arg1 == 2) {
                    delta = scrollDelta;
                }
                // 滚动
                bar.scrollTrackListBy(delta, true);
                // 重设长按 Piece 的 x，注意加上滚动的 dx
                touchX += delta;
                // 移动相应的 Piece
                if (msg.arg2 == MSG_DELTA_X_OPERATION_MOVE) {
                    movePiece(touchX, false);
                } else if (msg.arg2 == MSG_DELTA_X_OPERATION_RESIZE) {
                    resizePiece(touchX, false);
                }
                // 重设消息
                Message message = Message.obtain();
                message.what = MSG_DELTA_X;
                message.arg1 = msg.arg1;
                message.arg2 = msg.arg2;
                sendMessageDelayed(message, 20);
            } else if (msg.what == MSG_DRAG_RECOGNIZED_SCROLL) {
                switch (msg.arg1) {
                    case SCROLL_HORIZONTAL:
                        // The amount is the raw finger delta computed in onTouchEvent.
                        bar.scrollTrackListBy(msg.arg2, true);
                        break;
                    case SCROLL_VERTICAL:
                        bar.scrollByPixelsVertical(msg.arg2);
                }
            }
        }
    };

    /**
     * Shifts the selected piece by x - downX pixels, keeping its length and clamping it inside
     * 0..duration. With updatePiece false it only previews. With true it converts back to ms and
     * checks for overlap with any other piece. On overlap it restores the grab-time left and
     * current width; otherwise it stores the times and calls onCommit.
     */
    private void movePiece(float x, boolean updatePiece) {
        double pixelsPerMs = this.pixelsPerMs;
        Track t = track;
        long totalTime = t.getDuration();
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) pieceView.getLayoutParams();
        float dx = x - downX;
        // Example: pixelsPerMs 0.1, piece 1000..3000 ms and dx -150 give left -50 and right 150.
        // The clamp below turns that into 0..200.
        int left = (int) (selectedPiece.startTime * pixelsPerMs + dx);
        int right = (int) (selectedPiece.endTime * pixelsPerMs + dx);
        // 时间长度
        int block = (int) ((selectedPiece.endTime - selectedPiece.startTime) * pixelsPerMs);
        if (left < 0) {
            left = 0;
            right = block;
        }
        // Clamping the right end at the track end keeps block, so a piece dragged past the end
        // stops flush with it.
        if (right >= totalTime * pixelsPerMs) {
            right = (int) (totalTime * pixelsPerMs);
            left = right - block;
        }
        if (updatePiece) {
            // The casts truncate toward zero; for example, left 157 px at 0.1 px/ms becomes 1570
            // ms.
            long newStartTime = (long) (left / pixelsPerMs);
            long newEndTime = (long) (right / pixelsPerMs);
            for (CaptionPiece p : t.getPieces()) {
                if (p.pieceId == selectedPiece.pieceId) {
                    continue;
                }
                // Only a shared span counts as overlap, so ending exactly where another piece
                // starts is accepted.
                if ((newStartTime > p.startTime && newStartTime < p.endTime) ||
                        (newEndTime > p.startTime && newEndTime < p.endTime) ||
                        (newStartTime <= p.startTime && newEndTime >= p.endTime)) {
                    // Rejected move: the view snaps back and no listener is called.
                    l.leftMargin = pieceLeft;
                    l.width = pieceView.getWidth();
                    pieceView.setLayoutParams(l);
                    return;
                }
            }
            selectedPiece.startTime = newStartTime;
            selectedPiece.endTime = newEndTime;
            if (changeListener != null) {
                changeListener.onCommit();
            }
        } else {
            if (changeListener != null) {
                changeListener.onPreview();
            }
        }
        // Reached for previews and accepted commits; the view takes the clamped pixel position.
        l.width = block;
        l.leftMargin = left;
        pieceView.setLayoutParams(l);
    }

    /**
     * Moves the edge chosen by rightEdge by x - downX pixels. It keeps at least 1000 ms of length
     * and stops at the track bounds and at the nearest neighbour on that side. The view is laid
     * out in pixels first. The edges are then converted to ms, clamped to the same bounds and sent
     * to the drag callback as a preview. They are written to the piece only when updatePiece is
     * true.
     */
    private void resizePiece(float x, boolean updatePiece) {
        Track t = track;
        // Bounds start as the whole track, and the active branch narrows the one on its own side.
        long newStartTime = 0, newEndTime = t.getDuration();
        double pixelsPerMs = this.pixelsPerMs;
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) pieceView.getLayoutParams();
        int left, right;
        double limit;
        float dx = x - downX;
        if (rightEdge) {

            // Example: pixelsPerMs 0.1 and piece 2000..5000 ms (200..500 px) with dx -250 give
            // width 50. That is raised to the 1000 ms minimum of 100 px, so the end lands at 3000
            // ms.
            int width = (int) ((selectedPiece.endTime - selectedPiece.startTime) * pixelsPerMs + dx);
            left = (int) (selectedPiece.startTime * pixelsPerMs);
            double delta = 1000 * pixelsPerMs;
            if (width < delta) {
                width = (int) (delta);
            }
            // 一定不能超过边界
            limit = newEndTime * pixelsPerMs;
            // 不能比总时间还要大
            if (left + width > limit) {
                width = (int) (newEndTime * pixelsPerMs) - left;
            }
            // 找出右边最近的边界
            for (CaptionPiece p : t.getPieces()) {
                // Pieces ending after the selected one bound the right edge at their start; the
                // selected piece itself fails this test.
                if (selectedPiece.endTime < p.endTime) {
                    newEndTime = Math.min(newEndTime, p.startTime);
                }
            }
            limit = newEndTime * pixelsPerMs;
            // Applied after the 1000 ms minimum, so a nearer neighbour takes precedence over it.
            if (left + width > limit) {
                width = (int) (newEndTime * pixelsPerMs) - left;
            }
            // right 边不能超过边界
            right = left + width;
            l.width = width;
            l.leftMargin = left;
        } else {

            // A negative dx widens the piece toward the left, so dx is subtracted.
            int width = (int) ((selectedPiece.endTime - selectedPiece.startTime) * pixelsPerMs - dx);
            right = (int) (selectedPiece.endTime * pixelsPerMs);
            double delta = 1000 * pixelsPerMs;
            if (width < delta) {
                width = (int) (delta);
            }
            left = right - width;
            // When the left edge passes time 0, the piece extends from 0 to its current end.
            if (left < 0) {
                left = 0;
                width = (int) (selectedPiece.endTime * pixelsPerMs);
            }
            // 找出左边最近的边界
            for (CaptionPiece p : t.getPieces()) {
                // Pieces starting earlier bound the left edge at their end.
                if (selectedPiece.startTime > p.startTime) {
                    newStartTime = Math.max(newStartTime, p.endTime);
                }
            }
            limit = newStartTime * pixelsPerMs;
            if (left < limit) {
                left = (int) (limit);
                width = ((int) (selectedPiece.endTime * pixelsPerMs)) - left;
            }
            // right 边不能超过边界
            right = left + width;
            l.width = width;
            l.leftMargin = left;
        }
        pieceView.setLayoutParams(l);
        // Converting back to ms and clamping again keeps truncation from crossing the bounds found
        // above.
        long newSt = (long) (left / pixelsPerMs), newEd = (long) (right / pixelsPerMs);
        if (newSt < newStartTime) {
            newSt = newStartTime;
        }
        if (newEd > newEndTime) {
            newEd = newEndTime;
        }
        if (dragCallback != null) {
            // Only the dragged edge is previewed.
            if (rightEdge) {
                dragCallback.onEndPreview(newEd);
            } else {
                dragCallback.onStartPreview(newSt);
            }
        }
        // On release both converted times are stored, then onPieceUpdated fires.
        if (updatePiece) {
            selectedPiece.startTime = newSt;
            selectedPiece.endTime = newEd;
            if (dragCallback != null) {
                dragCallback.onPieceUpdated();
            }
        }
    }

    public void setDragCallback(PieceDragListener dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setChangeListener(PieceDragEndListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setBar(MultiTrackBar bar) {
        this.bar = bar;
    }

    public void setSelectListener(PieceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setPixelsPerMs(double pixelsPerMs) {
        this.pixelsPerMs = pixelsPerMs;
    }

    /**
     * Hit-tests the down event and sets the state onTouchEvent relies on. x is converted to ms and
     * every piece containing that time is marked; the last marked piece in list order becomes
     * selectedPiece. A grab inside a handle sets resizing and the edge. Returns true while a piece
     * is selected, for down as well as for up and cancel, and false for move events.
     */
    public boolean beginTouch(MotionEvent event, ViewGroup group) {
        int action = event.getAction();
        float x = event.getX();
        List<CaptionPiece> pieces = track.getPieces();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Example: x 450 px at 0.1 px/ms is 4500 ms.
                long timeMs = (long) (x / pixelsPerMs);
                boolean selected;
                boolean[] results = new boolean[pieces.size()];
                int i = 0;
                for (CaptionPiece p : pieces) {
                    selected = p.contains(timeMs);
                    if (selected) {
                        // Each containing piece rewrites the mode, so the surviving value belongs
                        // to the last containing piece, which is also the one selected below. The
                        // left handle wins when both handles contain the time.
                        resizing = false;
                        // 首先处理左右滑动事件
                        if (p.isInLeftHandle(timeMs)) {
                            rightEdge = false;
                            resizing = true;
                        } else if (p.isInRightHandle(timeMs)) {
                            rightEdge = true;
                            resizing = true;
                        }
                    }
                    results[i++] = selected;
                }
                for (i = results.length - 1; i >= 0; --i) {
                    if (results[i]) {
                        selectedPiece = pieces.get(i);
                        break;
                    }
                }
                if (i >= 0) {
                    selectedPiece = pieces.get(i);
                    downX = x;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedPiece != null) {
                    return true;
                }
                return false;
            default:
                return false;
        }
        if (selectedPiece != null) {
            // Each child is cast to PieceView and its tag unboxed as a long piece id, so the group
            // must hold only PieceViews tagged with their ids.
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i) {
                PieceView p = (PieceView) group.getChildAt(i);
                if ((long) p.getTag() == selectedPiece.pieceId) {
                    pieceView = p;
                    // Saved so a rejected move can restore the original position.
                    pieceLeft = p.getLeft();
                    return true;
                }
            }
            return true;
        }
        return false;
    }
}
