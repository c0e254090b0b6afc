/*
 * Runs the junk-cleaning page through scanning, results and cleaning on one RecyclerView taken
 * from the host. startScanning creates fresh adapters and registers scanListener with the scanner.
 * startScanAnimation uses those adapters: it records startTime, turns the bottom button into a
 * cancel button, starts the scan and polls sizes every 200 ms. Each finished item is ticked off
 * after a delay that spreads the ticks over animationDuration. Once all are ticked, scanFinished
 * stops the polling and showResults shows the results. The clean button then either cleans at once
 * or expands the app bar and lets offsetListener start cleaning when the bar is fully open.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.view.CleanerController;
import com.google.android.material.appbar.AppBarLayout;

import app.core.CleanItem;
import app.core.ScanListener;

import java.util.List;
import java.util.Random;

/**
 * 缓存清理功能的主页面
 */
public class CleanResultPage extends CleanerPage {

    /**
     * 动画执行时间
     */
    private int animationDuration = 2500;
    /**
     * Counts onItemFinished calls, so the nth finished item is scheduled n slots into the
     * animation.
     */
    private int stepCount;
    /**
     * Registered with the scanner in startScanning. It fills both adapters and schedules the
     * check-off of finished items.
     */
    private ScanListener scanListener;
    private CleanAdapter cleanAdapter;

    private ScanResultAdapter scanResultAdapter;

    private ScanningAdapter scanningAdapter;

    private RecyclerView resultList;

    /**
     * Set in startScanAnimation. Both the size animation and the item check-off delays are
     * measured from it.
     */
    private long startTime;

    /**
     * Set when the last item is ticked off, and it ends the 200 ms polling loop in
     * startScanAnimation.
     */
    private boolean scanFinished;

    private long lastSize = 0;

    public CleanResultPage(ESActivity activity, CleanerController host) {
        super(activity, host);
        // nextInt(5) yields 0 to 4, so the duration ends up between 2500 and 2900 ms in steps of
        // 100.
        animationDuration += new Random().nextInt(5) * 100;
        resultList = host.getRecyclerView();
        scanListener = new ScanListener() {
            @Override
            public void onItemsFound(List<CleanItem> items) {
                // Roots go into the result adapter as they arrive, so showResults only has to swap
                // adapters later.
                for (CleanItem rootItem : items) {
                    scanningAdapter.refreshItem(rootItem);
                    scanResultAdapter.addRootItem(rootItem);
                }
                scanningAdapter.setItems(items);
            }

            @Override
            public void onScanningPath(String text) {
                CleanResultPage.this.host.setScanningPath(text);
            }

            @Override
            public void onItemFinished(final CleanItem item) {
                int count = scanningAdapter.getItemCount();
                // An empty scanning list is treated as six slots so the division below never
                // divides by zero. With 2500 ms that gives 416 ms per slot.
                if (count == 0) {
                    count = 6;
                }
                stepCount++;
                // Example: 2500 ms over 5 items gives 500 ms per slot, so the third finished item
                // targets 1500 ms after startTime.
                int delay = animationDuration / count * stepCount;
                // The delay is made relative to now. If 700 ms have passed, the third item above
                // waits 800 ms. If its slot has already passed, it is ticked at once.
                if (System.currentTimeMillis() - startTime < delay) {
                    delay -= (int) (System.currentTimeMillis() - startTime);
                } else {
                    delay = 0;
                }

                host.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // destroyed comes from the base page, and it makes callbacks still queued
                        // when the page is torn down do nothing.
                        if (destroyed) {
                            return;
                        }
                        scanningAdapter.markItemChecked(item);
                        // Only the tick that leaves no item unchecked ends the scan and shows the
                        // results.
                        if (scanningAdapter.allItemsChecked()) {
                            scanFinished = true;
                            showResults();
                        }
                    }
                }, delay);
            }

            @Override
            public void onItemUpdated(CleanItem item) {
                //do nothing
            }
        };
    }

    /**
     * Used when cleaning has to wait for the app bar. It fires on every offset change but acts
     * only at offset 0, the fully expanded bar. It removes itself first so cleaning starts once.
     * The clean adapter is swapped in only when items are selected, but startCleaning runs either
     * way.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            if (offset == 0) {
                Logger.e("offset", offset + " click ");
                host.removeOffsetChangedListener(offsetListener);
                List<CleanItem> selectedItems = scanResultAdapter.getSelectedItems();
                if (selectedItems != null && selectedItems.size() > 0) {
                    resultList.setAdapter(cleanAdapter);
                    cleanAdapter.replaceItems(selectedItems);
                }
                host.startCleaning();
            }
        }
    };

    /**
     * 完成扫描后,显示扫描结果的view
     */
    public void showResults() {
        // The clean time and the scanner's total size are saved before any view changes.
        FeatureSettings.getInstance().updateLastCleanTime();
        FeatureSettings.getInstance().setLastJunkSize(host.getScanner().getTotalSize());

        // API levels 11 to 13 get no item animator, and all others get the default one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            resultList.setItemAnimator(null);
        } else {
            resultList.setItemAnimator(new DefaultItemAnimator());
        }
        host.setTotalSize(host.getScanner().getTotalSize());
        host.setCurrentSize(host.getScanner().getSelectedSize());
        host.getTitleBar().showResultMode();
        host.getSizeContainer().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Roots are expanded before the adapter is set, so the list first appears fully open.
        scanResultAdapter.expandAllRoots();
        resultList.setPadding(resultList.getPaddingLeft(), 0, resultList.getPaddingRight(), resultList.getPaddingBottom());
        resultList.setAdapter(scanResultAdapter);
        TextView bottomButton = host.getBottomButton();
        bottomButton.setText(R.string.batch_edit_clean);
        bottomButton.setTextColor(activity.getThemeHelper().getColor(R.color.cms_checkbox_tint));
        bottomButton.setBackgroundResource(R.drawable.white_button_selector);
        bottomButton.setTextColor(activity.getThemeHelper().getColor(R.color.theme_text_color));
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cleanAdapter is created anew on each click, sized from the list's current bottom
                // edge.
                StatisticsManager.getInstance().logValue("clean", "click");
                int bottom = resultList.getBottom();
                cleanAdapter = new CleanAdapter(activity, bottom);
                List<CleanItem> selectedItems = scanResultAdapter.getSelectedItems();
                long selectedSize = host.getScanner().getSelectedSize();
                host.setCleanSize(selectedSize);
                // 顶栏已完全展开时直接开始清理,否则先展开顶栏再开始
                if (host.isAppBarExpanded()) {
                    resultList.setAdapter(cleanAdapter);
                    cleanAdapter.replaceItems(selectedItems);
                    host.startCleaning();
                } else {
                    // Stopping the scroll and jumping to the top lets the bar reach offset 0,
                    // where offsetListener starts cleaning.
                    resultList.stopScroll();
                    resultList.scrollToPosition(0);
                    host.setAppBarExpanded(true);
                    host.addOffsetChangedListener(offsetListener);
                }
                // The selected size is recorded as cleaned and as pending at click time, in both
                // branches.
                FeatureSettings.getInstance().addCleanedSize(selectedSize);
                FeatureSettings.getInstance().setPendingJunkSize(selectedSize);
                try {
                    StatisticsManager lInstance = StatisticsManager.getInstance();
                    if (null != lInstance) {
                        lInstance.logValue("clean", "C_scanresult_click");
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
        // With nothing found there is nothing to choose. The pending size is cleared and cleaning
        // starts straight away, expanding the bar first when it is not open.
        if (scanResultAdapter.hasNoChildren()) {
            FeatureSettings.getInstance().setPendingJunkSize(0);
            if (host.isAppBarExpanded()) {
                host.startCleaning();
            } else {
                host.setAppBarExpanded(true);
                host.addOffsetChangedListener(offsetListener);
            }
        }
        try {
            StatisticsManager lInstance = StatisticsManager.getInstance();
            if (null != lInstance) {
                lInstance.logValue("clean", "C_scanresult_show");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Besides the base teardown, the running scan is cancelled so it stops with the page.
        host.getScanner().cancel();
    }

    /**
     * Must run before startScanAnimation, which reads scanningAdapter. Each call starts with new,
     * empty adapters.
     */
    public void startScanning() {
        scanFinished = false;
        scanningAdapter = new ScanningAdapter(activity);
        scanResultAdapter = new ScanResultAdapter(activity, host);
        resultList.setAdapter(scanningAdapter);
        host.getScanner().setScanListener(scanListener);
        host.getSizeContainer().setGravity(Gravity.LEFT);
    }

    /**
     * 扫描中取消按钮的逻辑
     */
    public void startScanAnimation() {
        // startTime must be set before startScan so the delays computed in onItemFinished have a
        // base.
        startTime = System.currentTimeMillis();
        resultList.setItemAnimator(null);
        resultList.setClipToPadding(true);

        TextView bottomButton = host.getBottomButton();
        bottomButton.setText(R.string.cancel);
        bottomButton.setBackgroundResource(R.drawable.cms_red_button_selector);
        bottomButton.setTextColor(activity.getThemeHelper().getColor(R.color.cms_red_button_text_tint));

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel stops the scan and tells the host, then closes the explorer window or
                // finishes any other activity.
                host.getScanner().cancel();
                host.onScanCancelled();
                if (activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) activity).closeCurrentWindow();
                } else {
                    activity.finish();
                }
            }
        });
        host.getTitleBar().showScanMode();
        host.getScanner().startScan();
        Runnable animator = new Runnable() {
            @Override
            public void run() {
                // For the first animationDuration ms the shown size grows linearly toward the
                // scanned size. For example, 1000 ms into 2500 ms with 10,000,000 bytes scanned
                // shows 4,000,000. After that the real scanned size is shown.
                int timePassed = (int) (System.currentTimeMillis() - startTime);
                if (timePassed < animationDuration) {
                    long totalSize = host.getScanner().getScannedSize();
                    long currentSize = (totalSize * timePassed) / animationDuration;
                    lastSize = totalSize;
                    host.setCurrentSize(currentSize);
                } else {
                    host.setCurrentSize(host.getScanner().getScannedSize());
                }

                // The loop re-posts itself every 200 ms until scanFinished is set. The row refresh
                // below still runs on the last tick.
                if (!scanFinished) {
                    host.refreshScanningState();
                    host.getMainHandler().postDelayed(this, 200);
                }

                scanningAdapter.notifyItemRangeChanged(0, scanningAdapter.getItemCount());
            }
        };
        host.getMainHandler().postDelayed(animator, 200);
    }

}
