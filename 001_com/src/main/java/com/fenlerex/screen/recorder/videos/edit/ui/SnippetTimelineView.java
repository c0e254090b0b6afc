/*
 * Shows value ranges called snippets on a timeline that scrolls sideways under a fixed needle at
 * the view's center, and lets the user pan the timeline or drag either edge of the selected
 * snippet. The scroll position is a pixel offset, and a value is drawn at screen x = value * ratio
 * + width / 2 - offset, so the needle always reads offset / ratio. Every pan goes through
 * shiftTimeline, which clamps the offset, notifies the offset and center-value listeners, and
 * rebuilds centerSnippets, the snippets that span the needle. The selection is worked out again on
 * each draw and each touch-down, from the touched snippet, then the cached one, then the newest
 * snippet at the center. While an edge is dragged near a side of the view, a Handler message that
 * posts itself again keeps the timeline scrolling and re-applies the drag. The optional
 * OccupyChecker stops dragged and added snippets from overlapping their neighbors in the
 * start-sorted list.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.DrawableIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SnippetTimelineView extends View {
    private final static int AUTOSCROLL_MSG = 68;

    /**
     * Ordered by start only, so Collections.sort puts the list in timeline order; a null argument
     * compares as equal.
     */
    public static class Snippet implements Comparable<Snippet> {
        public long id;
        public long start;
        public long end;

        Snippet(long id, long start, long end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        /**
         * Keeps the span at least 1000 value units by moving start back, then floors it at 0; for
         * example, start 4500 with end 5000 becomes 4000.
         */
        void limitStart() {
            if (start > end - 1000) start = end - 1000;
            if (start < 0) start = 0;
        }

        /**
         * @param maxEnd 最大值
         */
        void limitEnd(long maxEnd) {
            // Pushes end forward to give at least 1000 units, but maxEnd is applied last and wins:
            // start 9500 with maxEnd 10000 gives end 10000, a span of only 500.
            if (end < start + 1000) end = start + 1000;
            if (end > maxEnd) end = maxEnd;
        }

        @Override
        public int compareTo(Snippet another) {
            if (another == null) return 0;
            if (start < another.start) return -1;
            if (start > another.start) return 1;
            return 0;
        }
    }

    /**
     * Scroll position in pixels; clampOffset keeps it in [0, maxValue * ratio], so the needle
     * value stays in [0, maxValue].
     */
    private int offset = 0;
    /**
     * Pixels per value unit, used by every conversion between values and screen x.
     */
    private float ratio = 1;
    private long maxValue;
    /**
     * Only ever incremented, so ids are unique and rise in the order snippets were added;
     * centerSnippets relies on this ordering.
     */
    private long nextId = 0;
    /**
     * Kept sorted by start after every add, because OccupyChecker treats list neighbors as
     * timeline neighbors.
     */
    private List<Snippet> snippets = new ArrayList<>();
    /**
     * Snippets whose range includes the needle, ordered by ascending id, so the last entry is the
     * most recently added one.
     */
    private List<Snippet> centerSnippets = new ArrayList<>();
    /**
     * Pinned at touch-down so the selection cannot change in the middle of a gesture; it is
     * cleared on up or cancel.
     */
    private Snippet touchedSnippet;
    private Snippet selectedSnippet;
    /**
     * Set by selectSnippetById and kept only while that snippet still spans the needle;
     * resolveSelectedSnippet drops it otherwise.
     */
    private Snippet cachedSnippet;
    private SlideListener slideListener;
    private OccupyChecker occupyChecker;
    private Paint snippetPaint;
    private int snippetColor = 0x962274E6;
    private Paint sliderPaint;
    private Paint dividerPaint;
    private Paint needlePaint;
    private Rect drawRect;
    private Rect needleRect;
    /**
     * Zero means the snippet bars take the full view height.
     */
    private int maskHeight = 0; // 掩膜高度
    /**
     * Gap below the bars, and also the thickness of the divider strips drawn around the selected
     * snippet.
     */
    private int bottomPadding = 4;
    private Bitmap sliderNormalBitmap;
    private Bitmap sliderPressBitmap;
    private Bitmap needleBitmap;
    private int dragMode; // 0是平移时间轴，1拖动起点，2拖动终点
    /**
     * -1 means no finger is down; setCenterNeedleValue checks this to ignore programmatic moves
     * during a gesture.
     */
    private float lastTouchX = -1;
    /**
     * Where the gesture started; auto-scroll runs only once the finger has moved more than 2 px
     * past this point toward the edge.
     */
    private float downX = -1;
    private OffsetListener offsetListener;
    private SnippetListener snippetListener;
    private CenterValueListener centerValueListener;

    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops any queued duplicate before doing one step, so at most one message is pending.
            removeMessages(AUTOSCROLL_MSG);
            if (selectedSnippet == null) return;

            // Scroll speed in pixels per step, which grows with depth into the outer quarter. For
            // example, at width 800 with the finger at x 100, s = 100 * (100 - 200) / 800 - 5 =
            // -17.5; at x 700 it is +17.5.
            float s = 0;
            if (lastTouchX < getWidth() / 4) {
                boolean isDirection = false;
                if (lastTouchX < downX - 2) {
                    isDirection = true;
                } else if (lastTouchX > downX + 5) {
                    isDirection = false;
                }
                if (isDirection) {
                    s = 100.0f * (lastTouchX - getWidth() / 4) / getWidth() - 5;
                }
            } else if (lastTouchX > getWidth() * 3 / 4) {
                boolean isDirection = false;
                if (lastTouchX > downX + 2) {
                    isDirection = true;
                } else if (lastTouchX < downX - 5) {
                    isDirection = false;
                }
                if (isDirection) {
                    s = 100.0f * (lastTouchX - getWidth() * 3 / 4) / getWidth() + 5;
                }
            }
            // The edge is set again on every step, because the timeline moves under a finger that
            // is not moving, so the value at that x changes.
            if (dragMode == 1) { // 拖动起点
                selectedSnippet.start = xToValue(lastTouchX + offset);
                if (occupyChecker != null) occupyChecker.clampToNeighbors(selectedSnippet);
                selectedSnippet.limitStart();
                if (slideListener != null) {
                    slideListener.onSliding(dragMode, selectedSnippet.start);
                }
            } else if (dragMode == 2) { // 拖动终点
                selectedSnippet.end = xToValue(lastTouchX + offset);
                if (occupyChecker != null) occupyChecker.clampToNeighbors(selectedSnippet);
                selectedSnippet.limitEnd(maxValue);
                if (slideListener != null) {
                    slideListener.onSliding(dragMode, selectedSnippet.end);
                }
            }

            // The scroll happens after the edge update, so the next step reads the value under the
            // finger at the new offset.
            shiftTimeline(s);

            invalidate();
            // Posts again with no delay, so scrolling continues each time the message queue turns
            // over until stopAutoScroll removes the message on finger up.
            autoScrollHandler.sendEmptyMessage(AUTOSCROLL_MSG);
        }
    };
    private boolean isScrolling = false;

    public SnippetTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOffsetChangeListener(OffsetListener listener) {
        this.offsetListener = listener;
    }

    public void setMaxValue(long value) {
        this.maxValue = value;
    }

    public void setMaskHeight(int height) {
        this.maskHeight = height;
        invalidate();
    }

    public void setCenterValueChangeListener(CenterValueListener listener) {
        this.centerValueListener = listener;
    }

    public void setCenterSnippetListener(SnippetListener listener) {
        this.snippetListener = listener;
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Before the slider bitmap is first decoded in onDraw, hit-testing uses a fallback width of 50
     * px.
     */
    private int getSliderWidth() {
        if (sliderNormalBitmap != null) return sliderNormalBitmap.getWidth();
        return 50;
    }

    private float valueToPixels(long value) {
        return value * ratio;
    }

    private float valueToScreenX(long value) {
        return value * ratio + getWidth() / 2;
    }

    /**
     * Inverse of valueToScreenX when it is passed screen x plus offset, clamped to [0, maxValue];
     * at width 800 and ratio 0.1, x + offset = 900 gives 5000.
     */
    private long xToValue(float x) {
        long rs = (long) ((x - getWidth() / 2) / ratio);
        if (rs < 0) return 0;
        else if (rs > maxValue) return maxValue;
        return rs;
    }

    public void shiftTimelineAndRedraw(float s) {
        shiftTimeline(s);
        invalidate();
    }

    /**
     * Changes smaller than 0.01 px are ignored and the listeners are not called. Adding 0.5 before
     * the int cast rounds positive moves to the nearest pixel, while a negative sum is truncated
     * toward zero.
     */
    private void shiftTimeline(float s) {
        if (s > -0.01f && s < 0.01f) return;

        int oldOffset = offset;
        offset = (int) (offset + s + 0.5f);
        clampOffset();

        if (offsetListener != null) {
            // The delta is taken after clamping, so at a boundary listeners can receive 0 or a
            // smaller move than requested.
            offsetListener.onOffsetChanged(offset - oldOffset);
        }
        if (centerValueListener != null) {
            long centerValue = getCenterNeedleValue();
            centerValueListener.onCenterValueChanged(centerValue);
        }
        updateCenterSnippets();
    }

    /**
     * Checks whether the range overlaps any existing snippet; merely touching an edge is allowed.
     */
    public boolean isRangeFree(long start, long duration) {
        long end = start + duration;
        // Ranges that run past maxValue are rejected whether or not the checker is enabled.
        if (end > maxValue) return false;
        if (occupyChecker != null && !occupyChecker.isFree(start, end)) return false;
        return true;
    }

    public boolean canAddAtCenter(long duration) {
        long needleValue = getCenterNeedleValue();
        long end = needleValue + duration;
        if (end > maxValue) return false;
        if (occupyChecker != null && !occupyChecker.isFree(needleValue, end)) return false;
        return true;
    }

    /**
     * @param value 添加的起始点
     * @param duration 尝试添加的有效时长
     * @return ID
     */
    public long addSnippet(long value, long duration) {
        // 检查要添加的范围，如果与原来的有重叠，添加的时长缩短
        long d = occupyChecker != null ? occupyChecker.distanceToNextStart(value, maxValue) : (maxValue - value);
        if (d < duration) duration = d;

        long end = value + duration;
        if (end > maxValue) end = maxValue;

        Snippet snippet = new Snippet(nextId++, value, end);
        // limitStart can still move the start back below value when the cut span is under 1000; an
        // end of 2500 pulls a start of 2000 back to 1500.
        snippet.limitStart();
        snippet.limitEnd(maxValue);
        snippets.add(snippet);
        Collections.sort(snippets);
        cachedSnippet = null;
        // Added to the center list and announced as entering the center without a visibility
        // check; the next shiftTimeline removes it if it does not span the needle.
        insertCenterSnippet(snippet);
        invalidate();
        return snippet.id;
    }

    public long addSnippetAtCenter(long duration) {
        long needleValue = getCenterNeedleValue();
        return addSnippet(needleValue, duration);
    }

    /**
     * The argument is compared with snippet ids, not list positions; an unknown id changes nothing
     * but still triggers a redraw.
     */
    public void removeSnippetById(long index) {
        Snippet snippet = null;
        for (Snippet s : snippets) {
            if (s.id == index) {
                snippet = s;
                break;
            }
        }
        if (snippet != null) {
            snippets.remove(snippet);
            // References are cleared so a removed snippet is not drawn or resolved as selected
            // afterwards.
            if (snippet == cachedSnippet) cachedSnippet = null;
            if (snippet == selectedSnippet) selectedSnippet = null;
            removeCenterSnippet(snippet);

        }
        invalidate();
    }

    public Snippet findSnippetById(long index) {
        for (Snippet s : snippets) {
            if (s.id == index) return s;
        }
        return null;
    }

    /**
     * @param index 片段 ID
     * @return 选中的片段是否改变
     */
    public boolean selectSnippetById(long index) {
        Snippet snippet = findSnippetById(index);
        if (snippet == null || snippet == selectedSnippet) return false;

        // Moves the needle to the snippet's start when the snippet does not span it; during a
        // touch this move is skipped, so the cached selection may then be dropped at the next
        // resolve.
        if (!isVisible(snippet)) {
            setCenterNeedleValue(snippet.start);
        }

        cachedSnippet = snippet;
        selectedSnippet = snippet;
        invalidate();
        return true;
    }

    public Snippet getSnippetAt(int index) {
        if (index < 0 || index >= snippets.size()) return null;
        return snippets.get(index);
    }

    /**
     * A negative start or end leaves that field unchanged. The new values are neither sorted nor
     * checked against neighbors.
     */
    public void updateSnippet(long id, long start, long end) {
        Snippet snippet = findSnippetById(id);
        if (snippet == null) return;
        // Checked before the update, so the needle is kept inside only a snippet that already held
        // it.
        boolean needleVisible = centerSnippets.contains(snippet);
        if (start >= 0) snippet.start = start;
        if (end >= 0) snippet.end = end;
        if(needleVisible){
            long line = getCenterNeedleValue();
            // Shifts by the pixel distance plus one pixel inward. At ratio 0.1, needle 6000 and a
            // new end of 5000, the shift is -101 px, taking the offset from 600 to 499 and the
            // needle to 4990.
            if(line > snippet.end){
                shiftTimeline(ratio * (snippet.end - line) - 1);
            }else if(line < snippet.start){
                shiftTimeline(ratio * (snippet.start - line) + 1);
            }
        }
        invalidate();
    }

    public long getCenterNeedleValue() {
        long value = (long) (offset / ratio);
        if (value < 0) return 0;
        if (value > maxValue) return maxValue;
        return value;
    }

    public void setCenterNeedleValue(long needleValue) {
        // Target offset in pixels, value * ratio, so the shift below is the difference from the
        // current offset.
        int s = (int) (valueToScreenX(needleValue) - getWidth() / 2);
        if (lastTouchX >= 0) return;
        CenterValueListener cls = centerValueListener;
        // The center-value listener is detached for the move, so a value set from outside is not
        // reported back to its sender.
        centerValueListener = null;
        shiftTimelineAndRedraw(s - offset);
        centerValueListener = cls;
    }

    /**
     * Visible here means the range includes the needle, both ends inclusive, not that any part is
     * on screen.
     */
    public boolean isVisible(Snippet s) {
        float left = valueToScreenX(s.start) - offset;
        float right = valueToScreenX(s.end) - offset;
        if (left <= getWidth() / 2 && right >= getWidth() / 2) return true;
        return false;
    }

    public int getSelectedIndex() {
        // Resolving can change selectedSnippet and fire onSnippetSelected as a side effect.
        Snippet selected = resolveSelectedSnippet();
        if (selected == null) return -1;
        for (int i = 0; i < snippets.size(); i++) {
            if (snippets.get(i) == selected) return i;
        }
        return -1;
    }

    /**
     * Scans from the back and returns the highest list index whose end is below the argument,
     * which is compared with end values, or -1.
     */
    public int findIndexBefore(int index) {
        for (int i = snippets.size() - 1; i >= 0; i--) {
            if (snippets.get(i).end < index) return i;
        }
        return -1;
    }

    /**
     * Returns the live list, so changes made by the caller alter the view's state directly.
     */
    public List<Snippet> getCenterSnippets() {
        return centerSnippets;
    }

    public List<Snippet> getAllSnippets() {
        return snippets;
    }

    private void insertCenterSnippet(Snippet snippet) {
        // Removed first so the snippet is never listed twice; onSnippetEnterCenter still fires
        // again for one that was already present.
        centerSnippets.remove(snippet);
        int i;
        for (i = 0; i < centerSnippets.size(); i++) {
            if (centerSnippets.get(i).id > snippet.id) {
                break;
            }
        }
        centerSnippets.add(i, snippet);
        if (snippetListener != null) {
            snippetListener.onSnippetEnterCenter(snippet);
        }
    }

    /**
     * onSnippetLeaveCenter fires only for a snippet that was actually in the list.
     */
    private void removeCenterSnippet(Snippet snippet) {
        if (centerSnippets.isEmpty()) return;
        if (centerSnippets.contains(snippet)) {
            centerSnippets.remove(snippet);
            if (snippetListener != null) {
                snippetListener.onSnippetLeaveCenter(snippet);
            }
        }
    }

    private void updateCenterSnippets() {
        if (!centerSnippets.isEmpty()) {
            // Walks backward so removing an entry does not shift the index of entries not yet
            // visited.
            for (int i = centerSnippets.size() - 1; i >= 0; i--) {
                Snippet snippet = centerSnippets.get(i);
                if (!isVisible(snippet)) {
                    removeCenterSnippet(snippet);
                }
            }
        }
        for (Snippet snippet : snippets) {
            if (isVisible(snippet) && !centerSnippets.contains(snippet)) {
                insertCenterSnippet(snippet);
            }
        }
    }

    private void startAutoScroll() {
        // The guard stops every move event from queueing another message loop.
        if (isScrolling) return;
        isScrolling = true;
        autoScrollHandler.sendEmptyMessage(AUTOSCROLL_MSG);
    }

    private void stopAutoScroll() {
        isScrolling = false;
        autoScrollHandler.removeMessages(AUTOSCROLL_MSG);
    }

    /**
     * After an edge drag, if the snippet no longer spans the needle with 1 px to spare, moves the
     * timeline so the dragged edge sits 1 px inside it. For example, a left edge at width / 2 + 40
     * gives a shift of 41 px.
     */
    private void keepHandleVisible(Snippet snippet) {
        float left = valueToScreenX(snippet.start) - offset;
        float right = valueToScreenX(snippet.end) - offset;
        if (left <= getWidth() / 2 - 1 && right >= getWidth() / 2 + 1) return;
        if (dragMode == 1) {//解决抖动
            shiftTimeline(left - getWidth() / 2 + 1);
        } else if (dragMode == 2) {
            shiftTimeline(right - getWidth() / 2 - 1);
        }
    }

    /**
     * Move the timeline to a correct position.
     */
    private void clampOffset() {
        int w = getWidth();
        //限制左边界
        if (offset < 0) offset = 0;
        //限制右边界
        int rightLimit = (int) valueToPixels(maxValue) + w;
        // Simplifies to offset > maxValue * ratio, so the right limit makes maxValue the last
        // value the needle can reach.
        if (offset + w > rightLimit) {
            offset = rightLimit - w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resolved before drawing so the handles and the listeners agree on this frame's
        // selection.
        Snippet snippet2Draw = resolveSelectedSnippet();
        for (Snippet s : snippets) {
            drawSnippet(canvas, s);
        }
        if (snippet2Draw != null) drawSliderHandles(canvas, snippet2Draw);
        // Drawn last so the needle stays on top of the bars and handles.
        drawNeedle(canvas);
    }

    private void drawNeedle(Canvas canvas) {
        if (needlePaint == null) {
            needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (needleBitmap == null) {
            needleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.durec_snippet_seekbar_needle);
        }
        if (needleRect == null) {
            needleRect = new Rect();
            // The rectangle is worked out once, from the width at the first draw, centered on
            // width / 2 and as tall as the view.
            needleRect.set(getWidth() / 2 - needleBitmap.getWidth() / 2, 0, getWidth() / 2
                    + needleBitmap.getWidth() / 2, getHeight());
        }
        canvas.drawBitmap(needleBitmap, null, needleRect, needlePaint);
    }

    private void drawSnippet(Canvas canvas, Snippet snippet) {
        if (drawRect == null) {
            drawRect = new Rect();
        }
        if (snippetPaint == null) {
            snippetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            snippetPaint.setColor(snippetColor);
        }
        int w = getWidth();
        int h = getHeight();
        int snippetHeight = maskHeight == 0 ? h : maskHeight;
        // Bars sit at the bottom, with bottomPadding left free below them.
        int y = h - snippetHeight - bottomPadding;
        float left = valueToPixels(snippet.start) - offset;
        float right = valueToPixels(snippet.end) - offset;

        drawRect.set((int) (left + w / 2), y, (int) (right + w / 2), y
                + snippetHeight);
        canvas.drawRect(drawRect, snippetPaint);
    }

    /**
     * Reuses drawRect, which drawSnippet creates; it is called only after the snippet loop has
     * drawn the same snippet.
     */
    private void drawSliderHandles(Canvas canvas, Snippet snippet) {
        int w = getWidth();
        int h = getHeight();
        int snippetHeight = maskHeight == 0 ? h : maskHeight;
        int y = h - snippetHeight - bottomPadding;
        int bottom = y + snippetHeight;

        float left = valueToPixels(snippet.start) - offset;
        float right = valueToPixels(snippet.end) - offset;
        left += w / 2;
        right += w / 2;//移到屏幕位置

        if (sliderPaint == null) {
            sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (sliderNormalBitmap == null) {
            sliderNormalBitmap = BitmapFactory.decodeResource(getResources(),
                    DrawableIds.durec_snippet_slider_normal);
        }
        if (sliderPressBitmap == null) {
            sliderPressBitmap = BitmapFactory.decodeResource(getResources(),
                    DrawableIds.durec_snippet_slider_press);
        }

        boolean drawDivider = false;

        boolean inMiddleOfScreen = left <= getWidth() / 2 && right >= getWidth() / 2;
        // The pressed bitmap marks the edge being dragged. When no edge is dragged, handles appear
        // only while the snippet spans the needle.
        if (selectedSnippet == snippet) {
            if (dragMode == 1) {// 拖动左边
                drawDivider = true;

                drawRect.set((int) (left - sliderPressBitmap.getWidth()), y, (int) left, bottom);
                canvas.drawBitmap(sliderPressBitmap, null, drawRect, sliderPaint);
                drawRect.set((int) right, y, (int) (right + sliderNormalBitmap.getWidth()), bottom);
                canvas.drawBitmap(sliderNormalBitmap, null, drawRect, sliderPaint);
            } else if (dragMode == 2) { // 拖动右边
                drawDivider = true;

                drawRect.set((int) (left - sliderNormalBitmap.getWidth()), y, (int) left, bottom);
                canvas.drawBitmap(sliderNormalBitmap, null, drawRect, sliderPaint);
                drawRect.set((int) right, y, (int) (right + sliderPressBitmap.getWidth()), bottom);
                canvas.drawBitmap(sliderPressBitmap, null, drawRect, sliderPaint);
            } else if (inMiddleOfScreen) { // 拖动时间轴

                drawDivider = true;

                drawRect.set((int) (left - sliderNormalBitmap.getWidth()), y, (int) (left), bottom);
                canvas.drawBitmap(sliderNormalBitmap, null, drawRect, sliderPaint);
                drawRect.set((int) right, y, (int) (right + sliderNormalBitmap.getWidth()), bottom);
                canvas.drawBitmap(sliderNormalBitmap, null, drawRect, sliderPaint);
            }
        }

        if (dividerPaint == null) {
            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(0xFF2274E6);
        }

        // The strips sit directly above and below the bar and reach across both handles, each as
        // thick as bottomPadding.
        if (drawDivider) {
            drawRect.set((int) (left - sliderNormalBitmap.getWidth()), y - bottomPadding, (int) (right
                    + sliderNormalBitmap.getWidth()), y);
            canvas.drawRect(drawRect, dividerPaint);
            drawRect.set((int) (left - sliderNormalBitmap.getWidth()), bottom, (int) (right
                    + sliderNormalBitmap.getWidth()), bottom + bottomPadding);
            canvas.drawRect(drawRect, dividerPaint);
        }
    }

    /**
     * Priority is the touched snippet, then the cached one if it still spans the needle, then the
     * newest snippet at the center; if none of these exist, the selection is null.
     */
    public Snippet resolveSelectedSnippet() {
        Snippet oldSnippet = selectedSnippet;
        if (touchedSnippet != null) {
            selectedSnippet = touchedSnippet;
        } else if (cachedSnippet != null && isVisible(cachedSnippet)) {
            selectedSnippet = cachedSnippet;
        } else {
            selectedSnippet = centerSnippets.isEmpty() ? null : centerSnippets.get(centerSnippets.size() - 1);
        }

        // The cache survives only while it is the snippet that was chosen.
        if (selectedSnippet != cachedSnippet) cachedSnippet = null;

        if (selectedSnippet != oldSnippet && selectedSnippet != null && snippetListener != null) {
            snippetListener.onSnippetSelected(selectedSnippet);
        }

        return selectedSnippet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so actions from extra pointers match no case and fall to the
        // default branch.
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopAutoScroll();
                if (selectedSnippet != null && dragMode != 0) {
                    keepHandleVisible(selectedSnippet);
                }
                if (slideListener != null) {
                    slideListener.onSlideEnd(dragMode);
                }
                updateCenterSnippets();
                touchedSnippet = null;
                dragMode = 0;
                // Resetting to -1 lets setCenterNeedleValue move the needle again.
                lastTouchX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedSnippet != null) {
                    if (dragMode != 0) {
                        if (dragMode == 1) {
                            // The finger's screen x plus offset is converted to a value, then held
                            // between the neighbors, then kept to the minimum span; the last step
                            // can undo the neighbor clamp.
                            selectedSnippet.start = xToValue(x + offset);
                            if (occupyChecker != null) occupyChecker.clampToNeighbors(selectedSnippet);
                            selectedSnippet.limitStart();
                        } else if (dragMode == 2) {
                            selectedSnippet.end = xToValue(x + offset);
                            if (occupyChecker != null) occupyChecker.clampToNeighbors(selectedSnippet);
                            selectedSnippet.limitEnd(maxValue);
                        }
                    } else {
                        // Moving the finger right gives a negative shift, which lowers the offset
                        // and brings earlier values under the needle.
                        shiftTimeline(lastTouchX - x);
                    }
                } else {
                    shiftTimeline(lastTouchX - x);
                }

                // Auto-scroll starts only while an edge is being dragged; panning never triggers
                // it.
                if (dragMode != 0) startAutoScroll();

                if (slideListener != null && selectedSnippet != null) {
                    if (dragMode == 1) {
                        slideListener.onSliding(dragMode, selectedSnippet.start);
                    } else if (dragMode == 2) {
                        slideListener.onSliding(dragMode, selectedSnippet.end);
                    }
                }

                lastTouchX = x;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                Snippet snippet = resolveSelectedSnippet();
                if (snippet == null) {
                    dragMode = 0;
                } else {
                    float left = valueToScreenX(snippet.start) - offset;
                    float right = valueToScreenX(snippet.end) - offset;
                    int sliderW = getSliderWidth();
                    // The hit zone reaches a slider width to each side of an edge. The start is
                    // tested first, so on a narrow snippet where the zones overlap, the start
                    // wins.
                    if ((x > left - sliderW) && (x < left + sliderW)) {
                        dragMode = 1;
                    } else if ((x > right - sliderW) && (x < right + sliderW)) {
                        dragMode = 2;
                    } else {
                        dragMode = 0;
                    }
                }
                if (slideListener != null) {
                    slideListener.onSlideStart(dragMode);
                }
                lastTouchX = x;
                downX = x;
                touchedSnippet = snippet;
                break;
            default:
                break;
        }
        invalidate();
        super.onTouchEvent(event);
        // Every event is consumed, so this view keeps receiving the rest of each gesture.
        return true;
    }

    public void setNeedOccupyChecker(boolean enable) {
        if (enable) {
            // The checker shares the same list object, so it sees later adds and removes; an
            // existing checker is kept.
            if (occupyChecker == null) occupyChecker = new OccupyChecker(snippets);
        } else {
            occupyChecker = null;
        }
    }

    public void setRatio(float r) {
        long v = getCenterNeedleValue();
        ratio = r;
        // Sets offset = v * ratio, the same mapping setCenterNeedleValue uses, so v stays put.
        offset = (int) valueToPixels(v);
        // Clamping is needed because the pixel range maxValue * ratio changes with the ratio; none
        // of the listeners are called.
        clampOffset();
        invalidate();
    }

    public interface SnippetListener {
        /**
         * 片段离开转轮
         */
        void onSnippetLeaveCenter(Snippet snippet);

        /**
         * 片段被选中
         */
        void onSnippetSelected(Snippet snippet);

        /**
         * 片段进入转轮
         */
        void onSnippetEnterCenter(Snippet snippet);
    }

    public interface SlideListener {
        void onSliding(int dragMode, long value);

        void onSlideEnd(int dragMode);

        void onSlideStart(int dragMode);
    }

    public interface OffsetListener {
        void onOffsetChanged(int delta);
    }

    public interface CenterValueListener {
        void onCenterValueChanged(long value);
    }

    //用于拖动片段头尾两端时，检测是否与其他片段重叠
    class OccupyChecker {
        List<Snippet> snippets;

        OccupyChecker(List<Snippet> l) {
            snippets = l;
        }

        /**
         * Relies on the list being sorted by start, since only the snippets just before and after
         * in the list are checked; a snippet that is not in the list throws.
         */
        void clampToNeighbors(Snippet s) {
            int index = snippets.indexOf(s);
            if (index == -1) {
                throw new IllegalStateException("You should not check the Snippet which can not be drag");
            }
            int prev = index - 1;
            if (prev >= 0 && prev < snippets.size()) {
                Snippet sp = snippets.get(prev);
                if (s.start < sp.end) {
                    s.start = sp.end;
                }
            }

            int next = index + 1;
            if (next >= 0 && next < snippets.size()) {
                Snippet sn = snippets.get(next);
                if (s.end > sn.start) {
                    s.end = sn.start;
                }
            }
        }

        //范围是否不与列表中的片段重叠
        boolean isFree(long start, long end) {
            // For example, the range 1000 to 2000 checked against a snippet at 2000 to 3000 fails
            // end > s.start, so it is free.
            boolean rs = false;
            for (Snippet s : snippets) {
                // Strict comparisons, so a range that only touches an edge counts as free.
                if (start < s.end && end > s.start) {
                    rs = true;
                }
                if (rs) break;
            }
            return !rs;
        }

        //到紧邻 v 的下一个片段开始的距离
        long distanceToNextStart(long v, long maxV) {
            long rs = maxV - v;
            for (Snippet s : snippets) {
                if (s.start > v) {
                    rs = s.start - v;
                    break;
                }
            }
            return rs;
        }
    }
}
