/*
 * Shows one open explorer page as a tile with a thumbnail, a title and a check mark on the current
 * page. The owner sets position and a Handler, then calls bindItem, which reads the page from
 * FileExplorerActivity's page manager and wires the listeners. A tap on the thumbnail posts
 * message 1 with the position to that handler. The remove button hides the tile and plays a shrink
 * animation whose end is handled by CloseAnimationListener.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.DensityUtils;
import app.core.ExplorerPage;
import app.core.PremiumManager;

public class PopMultiWindowGrid extends LinearLayout {
    private Context context;

    private ImageView thumbnail;
    private TextView titleView;

    private Handler handler;
    /**
     * Index of the page this tile shows; bindItem reads this field, not its index argument, so
     * setPosition must be called first.
     */
    int position;

    private ImageView removeButton;
    private ImageView checkMark;
    public PopMultiWindowGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View contentView = ThemedLayoutInflater.from(context).inflate(2131493295, null);
        addView(contentView);
        thumbnail = (ImageView) contentView.findViewById(2131297645);
        titleView = (TextView) contentView.findViewById(2131299212);
        checkMark = (ImageView) contentView.findViewById(2131297844);

        ThemeManager.getInstance().isCurrentThemeCustom();

        removeButton = (ImageView) contentView.findViewById(2131297536);
        removeButton.setFocusable(true);
        thumbnail.setFocusable(true);
        // While the thumbnail has focus it is drawn desaturated and darkened; losing focus removes
        // the filter.
        thumbnail.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean focused) {
                if (focused) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0.2f);
                    float[] src = cm.getArray();
                    // Saturation 0.2 keeps 20% of the colour, and entries 4, 9 and 14 are the red,
                    // green and blue offsets of the 4x5 matrix, so each channel drops by 77 out of
                    // 255.
                    src[4] = src[9] = src[14] = -77;
                    cm.set(src);
                    thumbnail.setColorFilter(new ColorMatrixColorFilter(cm));
                } else {
                    thumbnail.clearColorFilter();
                }
            }
        });
    }

    /**
     * Sends what=code and arg1=index to the handler from setHandler; with no handler set, the
     * action is dropped.
     */
    final void postAction(int code, int index) {
        Message msg = new Message();
        msg.what = code;
        msg.arg1 = index;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns without binding when position is past the last page, e.g. position 3 with 3 pages,
     * leaving the previous image, title and listeners in place.
     */
    public void bindItem(int index) {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        int pageCount = activity.getPageManager().getPageCount();
        if (position >= pageCount) {
            return;
        }
        ExplorerPage page = activity.getPageManager().getPage(position);

        if (activity != null) {
            Bitmap thumbnailBitmap = activity.getPageThumbnail(position);
            // A missing thumbnail keeps whatever image the view already had.
            if (thumbnailBitmap != null) {
                thumbnail.setImageBitmap(thumbnailBitmap);
            }
        }

        titleView.setText(page.getTitle(context));
        int defaultPadding = DensityUtils.dipToPx(this.context, 6);
        // Only the current page shows the check mark; both branches use the same 6 dp padding.
        if (position != activity.getPageManager().getCurrentPageIndex()) {
            thumbnail.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            checkMark.setVisibility(View.GONE);
        } else {
            thumbnail.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            checkMark.setVisibility(View.VISIBLE);
        }
        thumbnail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                postAction(1, position);
            }
        });
        // Tints on press and clears on release or cancel; returning false leaves the event to the
        // click listener, which posts the tap.
        thumbnail.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0.2f);
                    float[] src = cm.getArray();
                    src[4] = src[9] = src[14] = -77;
                    cm.set(src);
                    thumbnail.setColorFilter(new ColorMatrixColorFilter(cm));
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_CANCEL:
                    thumbnail.clearColorFilter();
                    break;
                case MotionEvent.ACTION_UP:
                    thumbnail.clearColorFilter();
                    break;
                }
                return false;
            }

        });

        removeButton.setOnClickListener(view -> {
            // Removal is refused for the home page unless the premium feature is enabled, and for
            // the last remaining page, which shows a toast instead.
            if ("#home_page#".equals(page.getPath()) && !PremiumManager.getInstance().isFeatureEnabled()) {
                return;
            }
            if (activity.getPageManager().getPageCount() == 1) {
                ToastUtils.show(2131821804);
                return;
            }
            // The tile is hidden and then shrinks toward its centre over 300 ms;
            // CloseAnimationListener receives this view to act when the animation ends.
            setVisibility(View.INVISIBLE);
            ScaleAnimation animation =
                    new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setDuration(300);
            setAnimation(animation);
            animation.setAnimationListener(new CloseAnimationListener(this));
            animation.start();
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
