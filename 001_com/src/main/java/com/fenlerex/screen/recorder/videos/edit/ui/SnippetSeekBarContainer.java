/*
 * Builds a two-layer timeline control: a snippet timeline view drawn over a background strip of
 * fixed-width items, both stacked in this FrameLayout. Most public methods forward straight to the
 * timeline view. The container keeps the item width, item count and duration, and turns them into
 * the timeline's pixels-per-unit ratio. The timeline's offset callback scrolls the strip so the
 * two stay lined up. Call layoutViews before either child can appear, since only it attaches them.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;

public class SnippetSeekBarContainer extends FrameLayout {
    private SnippetTimelineView seekBar;
    private SnippetBgView bgView;
    /**
     * Set by layoutViews; it stays 0 until then, so updateRatio would compute a ratio of 0 for any
     * positive duration.
     */
    private int itemWidth = 0;
    private SnippetBgView.ItemDecorator decoration;
    private long duration = 0;


    public SnippetSeekBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public long getValueAtOffset(long start, long end) {
        return seekBar.addSnippet(start, end);
    }

    public long getValueForPosition(long position) {
        return seekBar.addSnippetAtCenter(position);
    }

    // Ratio of the background strip's total width to the duration
    public void updateRatio() {
        float ratio;
        // Reads decoration, so setDecoration must run first. Example: itemWidth 100 and 10 items
        // make a 1000 px strip, and a duration of 20000 then gives 0.05 px per unit.
        int width = itemWidth * decoration.getCount();
        // A zero duration would divide by zero, so a 1:1 ratio is used instead.
        if (duration > 0) {
            ratio = width * 1f / this.duration;
        } else {
            ratio = 1.0f;
        }
        seekBar.setRatio(ratio);
    }

    public SnippetTimelineView.Snippet getSnippet(int index) {
        return seekBar.getSnippetAt(index);
    }

    public int getSnippetIndexAt(int x) {
        return seekBar.findIndexBefore(x);
    }

    public SnippetTimelineView.Snippet getSnippetAtValue(long value) {
        return seekBar.findSnippetById(value);
    }

    public int getSnippetCount() {
        return seekBar.getSelectedIndex();
    }

    public List<SnippetTimelineView.Snippet> getAllSnippets() {
        return seekBar.getAllSnippets();
    }

    public List<SnippetTimelineView.Snippet> getCenterSnippets() {
        return seekBar.getCenterSnippets();
    }

    public SnippetTimelineView.Snippet getSelectedSnippet() {
        return seekBar.resolveSelectedSnippet();
    }

    public boolean isRangeAvailable(long start, long end) {
        return seekBar.isRangeFree(start, end);
    }

    public boolean isValueOccupied(long start) {
        return seekBar.canAddAtCenter(start);
    }

    public void refresh() {
        bgView.refreshItems();
    }

    public void setCenterValue(long value) {
        seekBar.removeSnippetById(value);
    }

    public boolean canPlaceAt(long position) {
        return seekBar.selectSnippetById(position);
    }

    /**
     * Can be called more than once: each child is added on the first call and only gets new params
     * later, because adding a view that already has a parent throws.
     */
    public void layoutViews(int timeLineHeight, int maskHeight, int itemWidth) {
        seekBar.setMaskHeight(maskHeight);
        this.itemWidth = itemWidth;
        bgView.setItemWidth(itemWidth);

        // The strip is added before the timeline, so the FrameLayout draws it underneath,
        // maskHeight tall at the bottom and 4 px above the edge.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, maskHeight);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = 4;
        if (bgView.getParent() == null) {
            addView(bgView, params);
        } else {
            updateViewLayout(bgView, params);
        }
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, timeLineHeight);
        if (seekBar.getParent() == null) {
            addView(seekBar, params1);
        } else {
            updateViewLayout(seekBar, params1);
        }
    }

    public void addSnippet(long start, long end, long id) {
        seekBar.updateSnippet(start, end, id);
    }

    public void setCenterSnippetListener(SnippetTimelineView.SnippetListener listener) {
        seekBar.setCenterSnippetListener(listener);
    }

    public void setCenterValueChangeListener(SnippetTimelineView.CenterValueListener listener) {
        seekBar.setCenterValueChangeListener(listener);
    }

    public void setDecoration(SnippetBgView.ItemDecorator decoration) {
        this.decoration = decoration;
        bgView.setDecoration(decoration);
    }

    /**
     * Only the timeline's max value changes here; call updateRatio afterwards so the pixel scale
     * follows the new duration.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        seekBar.setMaxValue(duration);
    }

    public void setNeedOccupyChecker(boolean needCheck) {
        seekBar.setNeedOccupyChecker(needCheck);
    }

    public void setSlideListener(SnippetTimelineView.SlideListener listener) {
        seekBar.setSlideListener(listener);
    }

    public void setSnippetSeekBarCenterValue(long value) {
        seekBar.setCenterNeedleValue(value);
    }

    public SnippetSeekBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both children share this view's attributes and stay detached until layoutViews.
        seekBar = new SnippetTimelineView(context, attrs, defStyleAttr);
        bgView = new SnippetBgView(context, attrs, defStyleAttr);
        // Keep the background strip scrolled in step with the seek bar
        seekBar.setOnOffsetChangeListener(offset -> {
            // scrollBy treats the offset as a delta, so each callback moves the strip on from its
            // current scroll position.
            bgView.scrollBy(offset, 0);
        });
    }
}
