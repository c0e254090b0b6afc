package com.pelvorix.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.cleaner.CleanResultPage;
import com.pelvorix.android.pop.app.cleaner.CleaningPage;
import com.pelvorix.android.pop.app.cleaner.ScanResultAnimator;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.animation.MyLinearLayoutManager;
import com.pelvorix.android.ui.view.ScanProgressView;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.CleanItem;
import app.core.CleanerContext;
import app.core.FileBrowserHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The deep-clean page ("clean://"): scans the junk of the storage volumes (thumbnails, downloads,
 * the recycle bin) and the memory of running apps, lists it by group with sizes to choose from,
 * deletes what is chosen while the cleaned list scrolls away, then shows the freed size and the
 * result cards. Its two steps, CleanResultPage (scan and choice) and CleaningPage (cleaning
 * and result), drive the views and the scanner this page holds.
 */
public class CleanerController extends FileGridViewWrapper {

    /** The header's title, which tells scanning from the result. */
    public class TitleBar {
        public void showScanMode() {
            titleView.setText(R.string.cleaner_scanning);
        }

        public void showResultMode() {
            titleView.setText(context.getString(R.string.cleaner_found, FileUtils.formatSize(totalSize)));
        }
    }

    private CleanerContext scanner;
    private CleanResultPage scanPage;
    private CleaningPage cleanPage;
    private final TitleBar titleBar = new TitleBar();
    private MyLinearLayoutManager listLayoutManager;
    private AppBarLayout appBar;
    private boolean appBarExpanded = true;
    private TextView titleView;
    private TextView sizeView;
    private TextView scannedFileView;
    private TextView bottomButton;
    private LinearLayout sizeContainer;
    private ScanProgressView progressView;
    private Animator cleanAnimator;
    private long totalSize;
    private long cleanSize;
    private long cleanedSize;
    private long freedSize;

    public CleanerController(Activity activity, FileBrowserHost host, Callbacks callbacks) {
        super(activity, host, callbacks);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cleaner_page;
    }

    @Override
    protected void setupContentView() {
        listLayoutManager = new MyLinearLayoutManager(context);
        recyclerView.setLayoutManager(listLayoutManager);
        appBar = (AppBarLayout) findView(R.id.cleaner_app_bar);
        appBar.addOnOffsetChangedListener((bar, offset) -> appBarExpanded = offset == 0);
        titleView = (TextView) findView(R.id.cleaner_title);
        sizeView = (TextView) findView(R.id.cleaner_size);
        sizeContainer = (LinearLayout) findView(R.id.cleaner_size_container);
        scannedFileView = (TextView) findView(R.id.cleaner_scanned_file);
        bottomButton = (TextView) findView(R.id.cleaner_bottom_button);
        progressView = (ScanProgressView) findView(R.id.cleaner_progress);
        cleanAnimator = ObjectAnimator.ofFloat(sizeContainer, "alpha", 1f, 0.5f, 1f).setDuration(800);
    }

    /** Each opening scans anew. */
    @Override
    protected void loadContent(FileObject file, TypedMap params) {
        if (scanner != null) {
            scanner.destroy();
        }
        if (scanPage != null) {
            scanPage.destroy();
        }
        scanner = new CleanerContext(PathUtils2.getStoragePaths());
        totalSize = cleanSize = cleanedSize = freedSize = 0;
        scanPage = new CleanResultPage((ESActivity) context, this);
        scanPage.startScanning();
        scanPage.startScanAnimation();
    }

    @Override
    public String getPageUrl() {
        return "clean://";
    }

    @Override
    protected boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        if (scanPage != null) {
            scanPage.destroy();
        }
        if (scanner != null) {
            scanner.destroy();
        }
        super.onDestroy();
    }

    // ---- what the steps use ----

    public CleanerContext getScanner() {
        return scanner;
    }

    public Handler getMainHandler() {
        return handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public MyLinearLayoutManager getLayoutManager() {
        return listLayoutManager;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public LinearLayout getSizeContainer() {
        return sizeContainer;
    }

    public TextView getBottomButton() {
        return bottomButton;
    }

    public ScanProgressView getScanProgressView() {
        return progressView;
    }

    public TextView getScannedFileView() {
        return scannedFileView;
    }

    public Animator getCleanAnimator() {
        return cleanAnimator;
    }

    /** How many groups hold chosen files. */
    public int getSelectedCount() {
        return getSelectedGroups().size();
    }

    public void setScanningPath(String path) {
        scannedFileView.post(() -> scannedFileView.setText(path));
    }

    /** Keeps the scan's spinner turning while the scan runs. */
    public void refreshScanningState() {
        progressView.invalidate();
    }

    public void setTotalSize(long size) {
        totalSize = size;
    }

    public void setCurrentSize(long size) {
        sizeView.setText(FileUtils.formatSize(size));
    }

    /** The chosen size changed: the shown size follows it, and nothing chosen cannot be cleaned. */
    public void updateSelection(int count) {
        setCurrentSize(scanner.getSelectedSize());
        bottomButton.setEnabled(count > 0);
    }

    public void setCleanSize(long size) {
        cleanSize = size;
    }

    public void setCleanedSize(long size) {
        cleanedSize = size;
        setCurrentSize(size);
    }

    public long getCleanedSize() {
        return cleanedSize;
    }

    public boolean isAppBarExpanded() {
        return appBarExpanded;
    }

    public void setAppBarExpanded(boolean expanded) {
        appBar.setExpanded(expanded, true);
    }

    public void addOffsetChangedListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBar.addOnOffsetChangedListener(listener);
    }

    public void removeOffsetChangedListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBar.removeOnOffsetChangedListener(listener);
    }

    /** While the cleaned items scroll away the bottom button is hidden. */
    public void setCleanListMode(boolean cleaning) {
        bottomButton.setVisibility(cleaning ? View.GONE : View.VISIBLE);
    }

    public void setScanInfoVisible(boolean visible) {
        scannedFileView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void prepareCleanList() {
        recyclerView.setItemAnimator(null);
        recyclerView.scrollToPosition(0);
    }

    /** Deletes the chosen items off the main thread, then lets the cleaned list scroll away. */
    public void startCleaning() {
        cleanPage = new CleaningPage((ESActivity) context, this);
        cleanPage.showCleanList();
        cleanedSize = cleanSize;
        final List<CleanItem> groups = getSelectedGroups();
        new Thread(() -> {
            final long freed = scanner.clean(groups);
            handler.post(() -> {
                freedSize = freed;
                cleanPage.startScrollAnimation();
            });
        }, "cleaner").start();
    }

    /** The title and the result texts tell the freed size. */
    public void updateTitle() {
        String freed = FileUtils.formatSize(freedSize);
        titleView.setText(context.getString(R.string.cleaner_freed, freed));
        ((TextView) findView(R.id.result_text_1)).setText(freed);
    }

    public void onCleanFinished() {
        ScanResultAnimator.animateResult((Activity) context, this, () -> cleanPage.showCmsResult());
    }

    public void onScanCancelled() {
        scanner.destroy();
    }

    /** The groups whose chosen files a clean deletes: every item that holds files, under every scanned root. */
    private List<CleanItem> getSelectedGroups() {
        List<CleanItem> groups = new ArrayList<>();
        for (CleanItem root : scanner.getRoots()) {
            collectGroups(root, groups);
        }
        return groups;
    }

    private static void collectGroups(CleanItem item, List<CleanItem> groups) {
        List<CleanItem> children;
        synchronized (item.getChildren()) {
            children = new ArrayList<>(item.getChildren());
        }
        boolean holdsFiles = false;
        for (CleanItem child : children) {
            if (child.getChildren().isEmpty()) {
                holdsFiles |= child.isChecked();
            } else {
                collectGroups(child, groups);
            }
        }
        if (holdsFiles) {
            groups.add(item);
        }
    }
}
