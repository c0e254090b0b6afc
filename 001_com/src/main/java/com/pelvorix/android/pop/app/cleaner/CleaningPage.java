/*
 * Drives the cleaning step of the cleaner screen through the host controller's shared list and
 * views. showCleanList switches the host into list mode and picks up the CleanAdapter the host
 * installed. startScrollAnimation then either shows the result after a short delay when the list
 * is empty, or smooth-scrolls through every item while counting the displayed size down. When
 * scrolling goes idle, showResult stops the progress and sets resultShown, which also halts the
 * countdown. showCmsResult afterwards swaps the list over to the card adapter built in the
 * constructor.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.animation.MyLinearLayoutManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.view.CleanerController;
import com.pelvorix.android.pop.R;

import java.util.Calendar;

public class CleaningPage extends CleanerPage {

    /**
     * Top paddings in pixels. Index 0 is the first item's top margin, used while scrolling; index
     * 1 is the height of the top mask drawable. Both stay 0 until computePaddings runs.
     */
    private int[] paddings = new int[2];
    /**
     * Set by showCleanList only when the host's current adapter is a CleanAdapter, otherwise null.
     * startScrollAnimation treats null as an empty list.
     */
    private CleanAdapter cleanAdapter;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private CleanResultCmsAdapter cmsAdapter;
    /**
     * Set by showResult. The size countdown in startScrollAnimation checks it on every tick and
     * stops rescheduling itself once it is true.
     */
    private boolean resultShown = false;

    public CleaningPage(ESActivity activity, CleanerController host) {
        super(activity, host);
        recyclerView = host.getRecyclerView();
        layoutManager = host.getLayoutManager();
        // Built up front so that showResult can refresh its cards and showCmsResult can install it
        // later.
        cmsAdapter = new CleanResultCmsAdapter(activity);
    }

    private void computePaddings() {
        Resources res = recyclerView.getResources();
        paddings[0] = res.getDimensionPixelOffset(R.dimen.cleaner_item_first_margin_top);
        Drawable drawable = res.getDrawable(R.drawable.cleaner_item_bg_mask_top);
        // Intrinsic height of the top mask drawable, in pixels.
        paddings[1] = drawable.getIntrinsicHeight();
    }

    public void resetBackground() {
        host.setCleanListMode(false);
        recyclerView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.result_background));
    }

    public boolean isResultShown() {
        return resultShown;
    }

    public void showResult() {
        cmsAdapter.refreshCards("clean_result", true);
        host.getScanProgressView().stop();
        recyclerView.setVerticalScrollBarEnabled(true);
        // Clears the scrolled item views and resets the displayed size to zero before the host
        // updates its title and is told that cleaning finished.
        recyclerView.removeAllViews();
        host.setCleanedSize(0);
        host.updateTitle();
        host.onCleanFinished();
        // Set last. Until this point the countdown runnable keeps posting itself every 100 ms.
        resultShown = true;
    }

    public void showCleanList() {
        host.setCleanListMode(true);
        host.setScanInfoVisible(false);
        TextView scannedFile = host.getScannedFileView();
        if (scannedFile != null) {
            scannedFile.setVisibility(View.GONE);
            ViewParent parent = scannedFile.getParent();
            // The scanned-file label's RelativeLayout container is hidden as well; other parent
            // types are left as they are.
            if (parent != null && parent instanceof RelativeLayout) {
                ((RelativeLayout) parent).setVisibility(View.GONE);
            }
        }
        recyclerView.setVerticalScrollBarEnabled(false);//隐藏滚动条
        recyclerView.setClipToPadding(false);//padding区域也显示
        // Called before the adapter is read below, so any adapter the host sets here is the one
        // picked up.
        host.prepareCleanList();
        recyclerView.setPadding(0, paddings[1], 0, 0);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();//获取RecyclerView适配器
        if (adapter != null && adapter instanceof CleanAdapter) {
            cleanAdapter = (CleanAdapter)adapter;
        } else {
            cleanAdapter = null;
        }
        // The background, paddings and the two extra views are only set up when the list holds at
        // least two items. With 0 or 1 items they stay untouched.
        if (cleanAdapter != null && 1 < cleanAdapter.getItemCount()) {
            computePaddings();
            recyclerView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cleaner_background_visible));
            activity.findViewById(R.id.equip_btn).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.result_avg).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on showCleanList having run first, since the item count comes from the adapter
     * captured there.
     */
    public void startScrollAnimation() {
        int count = 0;
        if (cleanAdapter != null) {
            count = cleanAdapter.getItemCount();
        }
        // Nothing to scroll: the progress is stopped and the result is shown after 200 ms instead
        // of waiting for a scroll listener.
        if (count == 0) {
            host.getScanProgressView().stop();
            host.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResult();
                }
            }, 200);
        } else {
            // Only a non-empty clean records the current time as the last clean time and saves the
            // settings.
            Calendar calendar = Calendar.getInstance();
            long time = calendar.getTimeInMillis();
            FeatureSettings.getInstance().setLastCleanTime(time);
            FeatureSettings.getInstance().save();

            final int finalCount = count;
            host.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    host.getScanProgressView().start();
                    host.getCleanAnimator().start();
                    // Speed is set before the scroll starts so that smoothScrollTo uses it; it is
                    // read back below to scale the countdown.
                    layoutManager.setScrollSpeed(scrollSpeed(finalCount));
                    recyclerView.setPadding(0, paddings[0], 0, 0); //设置RecyclerView内的相对于控件四个边的padding
                    // One-shot listener: on the first idle state it removes itself before calling
                    // showResult, so later idle events do not show the result again.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView view, int newState) {
                            //SCROLL_STATE_IDLE（空闲状态），SCROLL_STATE_DRAGGING（用户在用手滚动），SCROLL_STATE_SETTLING（惯性滑动）
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                recyclerView.removeOnScrollListener(this);
                                showResult();
                            }
                        }
                    });
                    layoutManager.smoothScrollTo(finalCount);

                    float speed = 0;
                    // The y component of the scroll vector towards the target position is divided
                    // by the layout manager's speed, giving the ratio that sizes each countdown
                    // step. A null vector leaves it at 0.
                    PointF vector = layoutManager.computeScrollVectorForPosition(finalCount);
                    if (vector != null) {
                        speed = vector.y;
                    }
                    speed /= layoutManager.getScrollSpeed();
                    final float scrollRatio = speed;
                    // counts the displayed size down to zero every 100 ms while the list scrolls
                    final Runnable animate = new Runnable() {
                        // Starts from the host's current cleaned size and is lowered by step on
                        // every tick.
                        private long pending = host.getCleanedSize();
                        private final int step = (int) (pending / scrollRatio) * 100;

                        @Override
                        public void run() {
                            if (resultShown) {
                                return;
                            }
                            // Once pending drops below zero the display is pinned at 0, but the
                            // runnable keeps rescheduling until resultShown is true.
                            pending -= step;
                            if (pending >= 0) {
                                host.setCleanedSize(pending);
                            } else {
                                host.setCleanedSize(0);
                            }
                            host.getHandler().postDelayed(this, 100);
                        }
                    };
                    // The first tick runs immediately; later ticks follow every 100 ms.
                    animate.run();
                }
            });
        }
    }

    /**
     * 清理完显示cms
     */
    public void showCmsResult() {
        if (recyclerView == null) {
            return;
        }
        ViewGroup parent = ((ViewGroup) recyclerView.getParent());
        // Each extra view is looked up under the list's parent and hidden only when it is found.
        if(parent != null && parent.findViewById(R.id.equip_btn) != null) {
            parent.findViewById(R.id.equip_btn).setVisibility(View.GONE);
        }
        if(parent != null && parent.findViewById(R.id.result_avg) != null) {
            parent.findViewById(R.id.result_avg).setVisibility(View.GONE);
        }
        recyclerView.setBackgroundResource(0);
        recyclerView.setPadding(0, recyclerView.getResources().getDimensionPixelOffset(R.dimen.cmslist_top), 0, 0); //设置RecyclerView内的相对于控件四个边的padding

        if(host != null && cmsAdapter != null) {
            // The host's displayed cleaned size is handed to the card adapter as its pending
            // delay.
            cmsAdapter.setPendingDelay(host.getCleanedSize());
        }
        if(cmsAdapter != null) {
            recyclerView.setAdapter(cmsAdapter);
        }
    }

    /**
     * Maps an item count to a scroll speed: 12 or fewer items give 1.1, 13 and 14 give 1.2, and 15
     * or more give 1.3.
     */
    private float scrollSpeed(int size) {
        if (12 >= size) {
            return 1.1f;
        }
        if (15 > size) {
            return 1.2f;
        }
        return 1.3f;
    }
}
