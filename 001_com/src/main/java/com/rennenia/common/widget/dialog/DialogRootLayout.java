/*
 * Lays out a dialog as a vertical stack of title, content and button bar, found by id after
 * inflation. onMeasure gives the title and button bar fixed heights, reserves a spacing gap, lets
 * the content take at most what is left, and reports only the height used. onLayout then places
 * the children top to bottom in that same order. Parts judged empty by hasContent are skipped in
 * both passes, so a dialog without a title or buttons shrinks to fit.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rennenia.editor.core.DialogDimens;
import com.rennenia.editor.core.ViewIdResources;

public class DialogRootLayout extends ViewGroup {
    /**
     * Width cap. initAttributes replaces it with the shorter screen side, and setMaxWidth can
     * change it.
     */
    private int maxWidth = -1;
    private final Button[] buttons = new Button[3];
    private int titleHeight;
    private int buttonHeight;
    private int spacing;

    private View titleView;
    private View buttonLayout;
    private View contentView;

    public DialogRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        titleHeight = getResources().getDimensionPixelOffset(DialogDimens.customDialogTitleHeight);
        buttonHeight = getResources().getDimensionPixelOffset(DialogDimens.customDialogBtnHeight);
        spacing = getResources().getDimensionPixelOffset(DialogDimens.je_dp_20);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Using the shorter side keeps the dialog no wider in landscape than the screen's portrait
        // width.
        maxWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        // ViewGroups skip drawing by default; this re-enables onDraw.
        setWillNotDraw(false);
    }

    /**
     * Visible text views, which include the buttons, count only when their text is not blank. The
     * content root counts when any of its scroll, recycler or custom views has content.
     */
    private static boolean hasContent(View v) {
        boolean has = v != null && v.getVisibility() != View.GONE;
        if(has && v instanceof TextView) {
            has = ((TextView) v).getText().toString().trim().length() > 0;
        } else if(v.getId() == ViewIdResources.contentRootView) {
            View scrollView = v.findViewById(ViewIdResources.contentScrollView);
            View recyclerView = v.findViewById(ViewIdResources.contentRecyclerView);
            View customView = v.findViewById(ViewIdResources.contentCustomView);
            has = hasContent(scrollView) || hasContent(recyclerView) || hasContent(customView);
        }
        return has;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(ViewIdResources.titleTv);
        buttonLayout = findViewById(ViewIdResources.btnLayout);
        buttons[0] = (Button) findViewById(ViewIdResources.positiveBtn);
        buttons[1] = (Button) findViewById(ViewIdResources.neutralBtn);
        buttons[2] = (Button) findViewById(ViewIdResources.negativeBtn);
        contentView = findViewById(ViewIdResources.contentRootView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int next = 0;
        // r becomes this layout's width, since children are placed in local coordinates.
        r -= l;

        if (hasContent(titleView)) {
            int height = titleView.getMeasuredHeight();
            titleView.layout(0, next, r, next + height);
            next += height;
        }

        if (hasContent(contentView)) {
            int height = contentView.getMeasuredHeight();
            contentView.layout(0, next, r, next + height);
            next += height;
        }

        // This local variable shadows the field. It holds the measured button bar height plus
        // spacing, or 0 when there are no buttons.
        int buttonHeight = 0;
        boolean hasButton = false;
        for (Button button : buttons) {
            if (button != null && hasContent(button)) {
                hasButton = true;
            }
        }
        if (hasButton) {
            buttonHeight = buttonLayout.getMeasuredHeight() + spacing;
        }
        // With buttons, the bar starts spacing pixels below the content and keeps its measured
        // height.
        buttonLayout.layout(0, next + spacing, r, next + buttonHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width is clamped to maxWidth and forced as EXACTLY onto every child, whatever the
        // incoming mode.
        if (widthSize > maxWidth) widthSize = maxWidth;

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int remainingHeight = heightSize;

        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);

        if (hasContent(titleView)) {
            int heightSpec = MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY);
            titleView.measure(widthSpec, heightSpec);
            remainingHeight -= titleHeight;
        }

        boolean hasButton = false;
        for (Button button : buttons) {
            if (button != null && hasContent(button)) {
                hasButton = true;
            }
        }
        if (hasButton) {
            int heightSpec = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
            buttonLayout.measure(widthSpec, heightSpec);
            remainingHeight -= buttonHeight;
            remainingHeight -= spacing;
        } else {
            // Spacing is reserved even without buttons, leaving a gap below the content.
            remainingHeight -= spacing;
        }

        if (hasContent(contentView)) {
            //允许contentView自己计算高度
            contentView.measure(widthSpec, MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
            remainingHeight -= contentView.getMeasuredHeight();
            if (remainingHeight < 0) remainingHeight = 0;
        }
        // Reports only the height used. With heightSize 1000, title 100, buttons 120 and spacing
        // 40, the content is offered 740; if it measures 300, 440 remain and the dialog is 560
        // high. If the content exceeds what it was offered, the clamp makes the dialog the full
        // heightSize.
        setMeasuredDimension(widthSize, heightSize - remainingHeight);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
