/*
 * Renders an address bar of path labels onto a canvas for an AdvancedAddressBar view. Each label
 * is drawn as an arrow drawable sized by its clamped text width, with ellipsized text on top and
 * optional dividers, followed by the background, a drop-down icon and an optional spinning icon at
 * the right. setLabels records the old and new label arrays and a direction, and drawFrame then
 * animates between them for 500 ms, calling postInvalidate until the time runs out. setScrollData
 * followed by drawScrollFrame draws an old and a new label list in one row, shifted by a
 * caller-supplied fraction. Text layouts are cached by label text alone, so a layout built at one
 * width is reused for that text at any width until clearCache runs.
 */
package com.pelvorix.android.ui.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelvorix.android.pop.DeviceInfo;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.DensityUtils;

import java.util.HashMap;
import java.util.List;

public class AddressBarStyle {
    private String[] labels;
    /**
     * Row drawn while an animation runs; setLabels builds it from the old labels plus the label
     * sliding in, or sets it to the old array.
     */
    private String[] previousLabels;

    private Context context;
    /**
     * Label count from the last setLabels call, capped at 2 unless fixedWidth; it also sizes
     * previousLabels on the next sliding call.
     */
    private int visibleCount = 1;

    private boolean iconVisible;
    /**
     * One-shot requests set by setIconVisible and consumed by the next drawFrame or
     * drawScrollFrame, which start or stop rightIcon when it is Animatable.
     */
    private boolean startIconAnim = false;
    private boolean stopIconAnim = false;

    /**
     * Item drawn with selectedArrow when no animation runs; the index is not range-checked, so a
     * value past the end selects nothing.
     */
    private int selectedIndex;

    /**
     * Inset of text inside each item; it is also subtracted from the step between items, so
     * neighbouring arrows overlap.
     */
    private int textPadding;
    private HashMap<String, Layout> layoutCache;


    private AdvancedAddressBar addressBar;

    /**
     * 1 or -1 selects a sliding animation; 0 means a plain redraw, or a width transition when the
     * label count changed.
     */
    private int direction = 0;
    /**
     * -1 means an animation is requested but no frame has stamped the clock yet.
     */
    private long animStartTime;
    private int animDuration = 500;
    private boolean animating = false;
    private boolean leftAligned = false;
    private boolean fixedWidth = false;

    private List<String> fromLabels;
    private List<String> toLabels;

    private float scrollOffset;

    /**
     * Bounds used by measureItem, so every item is between 25 and 120 dp wide.
     */
    private final int minItemWidth = ScreenUtils.dpToPx(25.0F);
    private final int maxItemWidth = ScreenUtils.dpToPx(120.0F);


    /**
     * Caller-supplied look. The constructor reads the arrow, padding, background and drop-down
     * fields, while applyStyle copies the arrows, padding, divider mode and separator; separator
     * is set only through applyStyle.
     */
    public static class AddressBarDrawables {

        public Drawable normalArrow;
        public Drawable selectedArrow;
        public int textColorRes;
        public Drawable separator;
        public boolean useDividerArrow = true;
        public int padding = 0;
        /** What the transfer screens' bars give: their arrow, background and drop-down button. */
        public Drawable arrowDrawable;
        public Drawable background;
        public Drawable backgroundDrawable;
        public Drawable homeBackground;
        public Drawable dropdownDrawable;
        public boolean isDarkMode;
        public boolean enabled = true;
        public int offset;
        public int gravity;
    }


    /**
     * Null when built with the two-argument constructor; applyTextColor then uses the fixed path
     * text color.
     */
    AddressBarDrawables style = null;

    private TextPaint textPaint;

    private Drawable separator;
    private Drawable rightIcon;
    private Drawable normalArrow, selectedArrow;
    private Drawable dropdownIcon;
    private Drawable backgroundDrawable;
    private Drawable dividerDrawable;

    /**
     * When true, a dividerDrawable is drawn at the right edge of each item but the last; when
     * false, separator is drawn after each item and widens the step.
     */
    boolean useDividerArrow = true;

    private int spacing;
    private int padSmall;
    private int iconMargin;
    private int iconSize;
    private AccelerateDecelerateInterpolator interpolator;

    public AddressBarStyle(Context context, AdvancedAddressBar addressBar) {
        this(context, addressBar, null);
    }

    private int itemPadding = 0;

    /**
     * With a style, arrowDrawable overrides both arrows and backgroundDrawable wins over
     * background; without one, default arrows and an 8 dp padding are loaded. Any background or
     * drop-down icon still null afterwards comes from resources.
     */
    public AddressBarStyle(Context context, AdvancedAddressBar addressBar, AddressBarDrawables style) {
        this.context = context;
        this.addressBar = addressBar;
        this.style = style;

        if (style != null) {

            this.normalArrow = style.normalArrow;
            this.selectedArrow = style.selectedArrow;
            this.useDividerArrow = style.useDividerArrow;
        if (style.arrowDrawable != null) {
            this.normalArrow = this.selectedArrow = style.arrowDrawable;
        }
        if (style.backgroundDrawable != null || style.background != null) {
            this.backgroundDrawable = style.backgroundDrawable != null ? style.backgroundDrawable : style.background;
        }
        if (style.dropdownDrawable != null) {
            this.dropdownIcon = style.dropdownDrawable;
        }
            this.textPadding = style.padding;

        } else {
            this.normalArrow = context.getResources().getDrawable(R.drawable.addressbar_arrow_normal_1);
            this.selectedArrow = context.getResources().getDrawable(R.drawable.addressbar_arrow_selected_1);

            this.textPadding = DensityUtils.dpToPx(context, 8.0F);
        }

        if (this.backgroundDrawable == null) {
            this.backgroundDrawable = context.getResources().getDrawable(R.drawable.stat_top_btn_panel_1);
        }

        if (this.dropdownIcon == null) {
            this.dropdownIcon = context.getResources().getDrawable(R.drawable.dropdown_normal);
        }
        // Below SDK 14 the right icon is a RotatingDrawable spinning a static icon about its
        // center; otherwise the loading resource is used directly.
        if (DeviceInfo.getSdkVersion() < 14) {
            Drawable d = context.getResources().getDrawable(R.drawable.navigationbar_ex_icon_normal);
            this.rightIcon = new RotatingDrawable(d, 0.5f, 0.5f);
        } else {
            this.rightIcon = context.getResources().getDrawable(R.drawable.ex_icon_loading_bg);
        }

        this.dividerDrawable = context.getResources().getDrawable(R.drawable.arrow);

        // The bar view becomes the callback, so an animated right icon can invalidate and schedule
        // frames on it.
        this.rightIcon.setCallback(this.addressBar);

        this.spacing = DensityUtils.dpToPx(context, 1.0F);
        this.padSmall = DensityUtils.dpToPx(context, 4.0F);

        this.iconMargin = DensityUtils.dpToPx(context, 6.0F);
        this.iconSize = DensityUtils.dpToPx(context, 18.0F);

        interpolator = new AccelerateDecelerateInterpolator();
        layoutCache = new HashMap<String, Layout>();


        initPaint();
        DensityUtils.dpToPx(context, 100.0F);
    }

    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.address_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }

    /**
     * The inverse color for selected is used only when a style is set; without one every label
     * gets the same color.
     */
    private void applyTextColor(boolean selected) {
        if (style != null) {
            textPaint.setColor(ThemeManager.getInstance().getColor(selected ? R.color.address_text_color_inv : style.textColorRes));
        } else {
            textPaint.setColor(ThemeManager.getInstance().getColor(R.color.path_text_color));
        }
    }

    /**
     * Lays labels left to right from a 10 dp start. Item n spans from x to x plus its measured
     * width, and its text is inset by textPadding on both sides.
     */
    private void drawRow(Canvas canvas, String[] labels, float offset) {
        int labelY;
        TextPaint paint = textPaint;

        int textH = Math.round(paint.getFontMetricsInt(null));
        // A measured height above 1000 pixels skips label drawing for this frame.
        if (addressBar.getMeasureHeight() > 1000) return;
        // Centers text vertically: a 48 px bar with 20 px line spacing puts the text top at y 14.
        labelY = (addressBar.getMeasureHeight() - textH) / 2;

        int labelCount = labels.length;
        int x = 0 + ScreenUtils.dpToPx(10.0F);


        for (int n = 0; n < labelCount; n++) {
            // The last label gets the selected text color only when there are two or more labels;
            // a single label keeps the normal color.
            if (n == labelCount - 1 && labelCount > 1) {
                this.applyTextColor(true);
            } else {
                this.applyTextColor(false);
            }
            int textLen = measureItem(labels[n]);
            // During an animation every item uses normalArrow, whatever selectedIndex is.
            if (selectedIndex == n && !animating) {
                this.drawDrawable(canvas, selectedArrow, x, 0, x + textLen, addressBar.getMeasureHeight());
            } else {
                this.drawDrawable(canvas, normalArrow, x, 0, x + textLen, addressBar.getMeasureHeight());
            }
            this.drawText(canvas, labels[n], x + textPadding, labelY, x + textLen - textPadding, addressBar.getMeasureHeight(), n);
            if (n != labelCount - 1 && !useDividerArrow) {
                Drawable sep = this.separator;
                int y = (addressBar.getMeasureHeight() - sep.getIntrinsicHeight()) / 2;
                this.drawDrawable(canvas, sep, x + textLen, y, x + textLen + sep.getIntrinsicWidth(), y + sep.getIntrinsicHeight());
            }
            int itemEnd = x + textLen;
            if (!useDividerArrow) {
                // Example with divider arrows: width 100, spacing 1 and padding 8 move x by 93, so
                // each item overlaps the previous one by padding minus spacing, here 7 px.
                x += textLen + spacing - textPadding + separator.getIntrinsicWidth();
            } else {
                x += textLen + spacing - textPadding;
            }

            if (n != labelCount - 1 && useDividerArrow) {
                //draw divider
                Drawable sep = this.dividerDrawable;
                int y = (addressBar.getMeasureHeight() - this.dividerDrawable.getIntrinsicHeight()) / 2;
                // Right-aligned to the item's own end and centered vertically.
                this.drawDrawable(canvas, sep, itemEnd - dividerDrawable.getIntrinsicWidth(), y, itemEnd, (addressBar.getMeasureHeight() + dividerDrawable.getIntrinsicHeight()) / 2);
            }
        }

    }

    /**
     * Draws labels from a start of minus textPadding with normal arrows and no selection, divider
     * or text inset. labels must hold at least max(prevCount, nextCount) entries, which drawFrame
     * ensures by passing the longer array.
     */
    private void drawTransition(Canvas canvas, String[] labels, int prevCount, int nextCount, float offset) {
        int labelCount = Math.max(prevCount, nextCount);
        TextPaint paint = textPaint;

        int textH = Math.round(paint.getFontMetricsInt(null));
        int labelY = (addressBar.getMeasureHeight() - textH) / 2;
        int x = 0 - textPadding;

        for (int n = 0; n < labelCount; n++) {
            int textLen = measureItem(labels[n]);
            this.drawDrawable(canvas, normalArrow, x, 0, x + textLen, addressBar.getMeasureHeight());
            this.drawText(canvas, labels[n], x, labelY, x + textLen, addressBar.getMeasureHeight(), n);
            x += textLen + spacing - textPadding;
        }

    }

    /**
     * Anchored to the bottom-right corner with a 4 dp inset; skipped in fixed-width mode, like the
     * background.
     */
    private void drawDropdown(Canvas canvas) {
        if (!fixedWidth) {
            int x2 = addressBar.getWidth() - padSmall;
            int x1 = x2 - dropdownIcon.getIntrinsicWidth();
            int y2 = addressBar.getMeasureHeight() - padSmall;
            int y1 = y2 - dropdownIcon.getIntrinsicHeight();
            drawDrawable(canvas, dropdownIcon, x1, y1, x2, y2);
        }

    }

    public int getItemPadding() {
        return itemPadding;
    }

    /**
     * Bounds are set right before each draw, so one drawable can be drawn at several positions in
     * a frame.
     */
    private void drawDrawable(Canvas canvas, Drawable d, int x1, int y1, int x2, int y2) {
        d.setBounds(x1, y1, x2, y2);
        d.draw(canvas);
    }

    /**
     * Square of iconSize placed 6 dp from the right edge and centered vertically.
     */
    private void drawRightIcon(Canvas canvas) {
        int x2 = addressBar.getWidth() - iconMargin;
        int x1 = x2 - iconSize;
        int y2 = (addressBar.getMeasureHeight() + iconSize) / 2;
        int y1 = (addressBar.getMeasureHeight() - iconSize) / 2;

        this.drawDrawable(canvas, rightIcon, x1, y1, x2, y2);
    }

    private void drawBackground(Canvas canvas) {

        drawDrawable(canvas, this.backgroundDrawable, 0, 0, addressBar.getWidth(), addressBar.getMeasureHeight());
    }

    /**
     * Direction 1 builds the current labels plus the new last label, giving a row that slides
     * left; -1 prepends the new first label. Either falls back to 0 when the label count changes.
     * With 0, an animation runs only if the count changed, and previousLabels becomes the old
     * array.
     */
    public void setLabels(String[] labels, int direction) {
        this.direction = direction;

        if (direction == 1) {
            // Sized from the previous visibleCount. this.labels must be non-null and no longer
            // than visibleCount, and the new labels must be non-empty.
            previousLabels = new String[visibleCount + 1];

            for (int i = 0; i < this.labels.length; i++) {
                previousLabels[i] = this.labels[i];
            }
            previousLabels[this.labels.length] = labels[labels.length - 1];
            animating = true;

            if (this.labels.length != labels.length) {
                this.direction = 0;
            }


        } else if (direction == -1) {
            previousLabels = new String[visibleCount + 1];
            previousLabels[0] = labels[0];

            for (int i = 0; i < this.labels.length; i++) {
                previousLabels[i + 1] = this.labels[i];
            }
            animating = true;

            if (this.labels.length != labels.length) {
                this.direction = 0;
            }

        }
        if (this.direction == 0) {
            if (this.labels != null && this.labels.length != labels.length) {
                animating = true;
            }
            previousLabels = this.labels;
        }

        this.labels = labels;
        visibleCount = labels.length;
        if (!fixedWidth && visibleCount > 2) {
            visibleCount = 2;
        }


        // With -1 here, drawFrame stamps the start time on the first frame it draws rather than at
        // this call.
        animStartTime = -1;
    }


    /**
     * Replaces the arrows, separator, padding and divider mode, and sets itemPadding to 14 dp for
     * getTotalWidth. The paint is rebuilt, which resets text size; the background and drop-down
     * icon stay as constructed.
     */
    public void applyStyle(AddressBarDrawables style) {
        this.style = style;
        this.normalArrow = style.normalArrow;
        this.selectedArrow = style.selectedArrow;
        this.separator = style.separator;
        this.textPadding = style.padding;
        this.useDividerArrow = style.useDividerArrow;

        itemPadding = DensityUtils.dpToPx(context, 14.0F);
        initPaint();
    }

    public void clearCache() {
        layoutCache.clear();
    }

    /**
     * Draws labels first, then background, drop-down and right icon, so each later piece is
     * painted over the earlier ones.
     */
    public void drawFrame(Canvas canvas) {
        String[] labels = this.labels;
        // Before any setLabels call, a single empty label is stored so the rest of the method has
        // an array.
        if (labels == null) {
            labels = new String[]{""};
            this.labels = labels;
        }
        boolean transit = false;

        float offset = 0;

        if (animating) {

            if (this.animStartTime == -1) {
                this.animStartTime = System.currentTimeMillis();
            }
            long elapsed = System.currentTimeMillis() - this.animStartTime;
            // Within animDuration the previous row is drawn; after that resetAnimation ends the
            // animation and the current labels are drawn.
            if (elapsed <= this.animDuration) {
                labels = previousLabels;
                // Example: 250 ms into 500 gives 0.5, which the accelerate-decelerate curve keeps
                // at 0.5, so offset is -0.5 for either direction; -1 runs from -1 to 0, and 1 runs
                // from 0 to -1.
                float ratio = interpolator.getInterpolation(elapsed * 1.0f / animDuration);

                if (direction == -1) {
                    offset = -1.0f * (1.0f - ratio);
                } else if (direction == 1) {
                    offset = 0 - (ratio);
                } else if (this.labels.length != previousLabels.length) {
                    transit = true;
                }
            } else {
                this.resetAnimation();
            }

        }

        if (transit) {
            // When the bar shrinks, the first slot of previousLabels is overwritten with the new
            // first label before drawing; when it grows, the new labels are drawn.
            if (this.previousLabels.length > this.labels.length) {
                previousLabels[0] = this.labels[0];
                labels = previousLabels;
            } else {
                labels = this.labels;
            }
            drawTransition(canvas, labels, this.previousLabels.length, this.labels.length, offset);
        } else {
            if (this.direction != 0) {
                drawRow(canvas, labels, offset);
            } else {
                drawRow(canvas, labels, 0);
            }
        }

        //draw background
        if (!fixedWidth) {
            drawBackground(canvas);
        }
        //draw drop down icon
        drawDropdown(canvas);
        Animatable animatable;
        // Start requests wait until the icon is visible, while stop requests are honoured even
        // when it is hidden.
        if (iconVisible) {
            if (startIconAnim) {
                animatable = null;
                if (rightIcon instanceof Animatable) animatable = (Animatable) rightIcon;
                if (animatable != null) animatable.start();
                startIconAnim = false;
            }
            //draw right icon
            drawRightIcon(canvas);
        }
        if (stopIconAnim) {
            animatable = null;
            if (rightIcon instanceof Animatable) animatable = (Animatable) rightIcon;
            if (animatable != null) animatable.stop();
            stopIconAnim = false;
        }

        // Keeps requesting frames until the elapsed time passes animDuration and resetAnimation
        // clears the flag.
        if (animating) {
            addressBar.postInvalidate();
        }
    }

    /**
     * Turns the scroll fraction into a row position. A positive s gives -s, so 0.25 gives -0.25;
     * zero or negative s gives -1 - s, so -0.25 gives -0.75. Icons are handled as in drawFrame,
     * but no further frames are posted here.
     */
    public void drawScrollFrame(Canvas canvas) {
        float offset = 0;
        if (scrollOffset > 0) {
            offset = 0;
        } else {
            offset = -1;
        }
        offset -= scrollOffset;
        drawScrolling(canvas, fromLabels, toLabels, offset);

        //draw background
        if (!fixedWidth) drawBackground(canvas);
        //draw drop down icon
        drawDropdown(canvas);
        Animatable animatable;
        if (iconVisible) {
            if (startIconAnim) {
                animatable = null;
                if (rightIcon instanceof Animatable) animatable = (Animatable) rightIcon;
                if (animatable != null) animatable.start();
                startIconAnim = false;
            }
            //draw right icon
            drawRightIcon(canvas);
        }
        if (stopIconAnim) {
            animatable = null;
            if (rightIcon instanceof Animatable) animatable = (Animatable) rightIcon;
            if (animatable != null) animatable.stop();
            stopIconAnim = false;
        }
    }

    /**
     * Draws both lists as one continuous row, the new list right after the old. offset scales the
     * bar width plus spacing and padding: width 400, spacing 1, padding 8 and offset -0.5 start at
     * -204 - 8 = -212. Both lists must be non-null.
     */
    private void drawScrolling(Canvas canvas, List<String> fromLabels, List<String> toLabels, float offset) {
        int fromCount = fromLabels.size();
        int toCount = toLabels.size();
        int width = addressBar.getWidth();
        TextPaint paint = textPaint;
        int x = width + spacing + textPadding;
        x *= offset;
        x = 0 - textPadding + x;

        int textH = Math.round(paint.getFontMetricsInt(null));
        int labelY  = (addressBar.getMeasureHeight() - textH) / 2;

        for (int n = 0; n < fromCount; n++) {
            int textLen = measureItem(fromLabels.get(n));
            if (selectedIndex == n && !animating) {
                this.drawDrawable(canvas, selectedArrow, x, 0, x + textLen, addressBar.getMeasureHeight());
            } else {
                this.drawDrawable(canvas, normalArrow, x, 0, x + textLen, addressBar.getMeasureHeight());
            }
            this.drawText(canvas, fromLabels.get(n), x + textPadding, labelY, x + textLen - textPadding , addressBar.getMeasureHeight(), n);
            int itemEnd = x + textLen;
            x += textLen + spacing - textPadding;

            // Every old item gets a divider, including its last, because the new list continues
            // the row; only the new list's last item gets none.
            if (!leftAligned && useDividerArrow) {
                //draw divider
                Drawable sep = this.dividerDrawable;
                int y = (addressBar.getMeasureHeight() - this.dividerDrawable.getIntrinsicHeight()) / 2;
                this.drawDrawable(canvas, sep, itemEnd - dividerDrawable.getIntrinsicWidth(), y, itemEnd, (addressBar.getMeasureHeight() + dividerDrawable.getIntrinsicHeight()) / 2);
            }
        }
        for (int n = 0; n < toCount; n++) {
            int textLen = measureItem(toLabels.get(n));
            // selectedIndex is compared with the position inside each list separately, so it can
            // mark one item in each.
            if (selectedIndex == n && !animating) {
                this.drawDrawable(canvas, selectedArrow, x, 0, x + textLen, addressBar.getMeasureHeight());
            } else {
                this.drawDrawable(canvas, normalArrow, x, 0, x + textLen, addressBar.getMeasureHeight());
            }
            this.drawText(canvas, toLabels.get(n), x + textPadding, labelY, x + textLen - textPadding , addressBar.getMeasureHeight(), n);
            int itemEnd = x + textLen;
            x += textLen + spacing - textPadding;

            if (n != toCount - 1 && !leftAligned && useDividerArrow) {
                //draw divider
                Drawable sep = this.dividerDrawable;
                int y = (addressBar.getMeasureHeight() - this.dividerDrawable.getIntrinsicHeight()) / 2;
                this.drawDrawable(canvas, sep, itemEnd - dividerDrawable.getIntrinsicWidth(), y, itemEnd, (addressBar.getMeasureHeight() + dividerDrawable.getIntrinsicHeight()) / 2);
            }
        }

    }

    /**
     * Looks up a layout by text and builds one on a miss: text wider than x2 - x1 is ellipsized,
     * then laid out at that width, centered or left-aligned. Only x1 and y1 place the result on
     * the canvas.
     */
    private void drawText(Canvas canvas, String text, int x1, int y1, int x2, int y2, int index) {

        int availW = x2 - x1;
        Layout t = null;
        t = layoutCache.get(text);
        if (t == null) {

            String elidedText = null;

            if (StaticLayout.getDesiredWidth(text, textPaint) > availW) {
                elidedText = AddressBarStyle.this.ellipsize(text, availW);
            } else {
                elidedText = text;
            }


            Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;

            if (leftAligned) {
                try {
                    // Looked up by name, falling back to ALIGN_NORMAL when the platform lacks that
                    // constant.
                    align = Layout.Alignment.valueOf("ALIGN_LEFT");
                } catch (Exception e) {
                    e.printStackTrace();
                    align = Layout.Alignment.ALIGN_NORMAL;
                }
            }

            t = new StaticLayout(elidedText, textPaint, availW, align, 1f, 0, false);
            layoutCache.put(text, t);
        }
        canvas.save();
        canvas.translate(x1, y1);
        t.draw(canvas);
        canvas.restore();

    }

    /**
     * Estimates a cut point from the width ratio, then drops one character at a time until the
     * prefix plus an ellipsis is narrower than availW. If none fits, the full text is returned.
     * Example: 40 characters 300 px wide in 150 px start at 20.
     */
    private String ellipsize(String text, int availW) {
        float textW = StaticLayout.getDesiredWidth(text, textPaint);
        int count = (int) (text.length() * availW / textW);
        for (int i = count; i > 0; i--) {
            String newText = text.substring(0, i) + "\u2026";
            float nw = StaticLayout.getDesiredWidth(newText, textPaint);
            if (nw < availW) {
                return newText;
            }
        }
        return text;
    }

    private void resetAnimation() {
        animating = false;
        animStartTime = -1;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public Drawable getRightIcon() {
        return rightIcon;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    /**
     * Clamped width of the label at index in the current labels; index must be in range.
     */
    public int getItemWidth(int index) {
        if (labels == null) return 0;
        String text = labels[index];
        return measureItem(text);
    }

    /**
     * Truncated text width clamped to 25 to 120 dp; null text counts as zero and gets the minimum.
     * At density 2, a 300 px label becomes 240.
     */
    public int measureItem(String text) {
        int textLen = 0;
        if (text != null) {
            textLen = (int) textPaint.measureText(text);
        }
        //min width
        if (textLen < minItemWidth) {
            textLen = minItemWidth;
        } else if (textLen > maxItemWidth) {
            textLen = maxItemWidth;
        }
        return textLen;
    }

    /**
     * Sum of clamped item widths plus itemPadding for each, which is 0 until applyStyle sets 14
     * dp.
     */
    public int getTotalWidth() {
        if (labels == null) return 0;
        int count = labels.length;
        int w = 0;
        for (int i = 0; i < count; i++) {
            String text = labels[i];
            w += measureItem(text) + itemPadding;
        }

        return w;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Stores the references used by drawScrollFrame.
     */
    public void setScrollData(List<String> lastLabels, List<String> labels, float offset) {
        fromLabels = lastLabels;
        toLabels = labels;
        scrollOffset = offset;
    }

    public void setFixedWidth(boolean fixed) {
        fixedWidth = fixed;
    }

    /**
     * Each call cancels the opposite pending request, so only the latest one takes effect at the
     * next draw.
     */
    public void setIconVisible(boolean visible) {
        this.iconVisible = visible;
        if (visible) {
            startIconAnim = true;
            stopIconAnim = false;
        } else {
            stopIconAnim = true;
            startIconAnim = false;
        }
    }

    /**
     * Alignment is fixed when a layout is built, so cached layouts must be discarded.
     */
    public void setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
        clearCache();
    }
}
