/*
 * Builds and coordinates a two-sided DrawerLayout with a left navigation drawer and a right
 * multi-window drawer. The left drawer is used on phones in any orientation, and on tablets only
 * in portrait. The constructor sizes both drawers, narrows their edge-swipe zones by reflection,
 * and installs one listener. That listener creates both panels lazily on the first slide, locks
 * the opposite drawer while one is open, reports open events to statistics and runs one-shot close
 * callbacks. The activity drives the drawers through the open and close methods, and a toggle view
 * is shown or hidden to match the right drawer's state.
 */
package com.pelvorix.android.pop.app.leftnavigation;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.navigation.MultiWindowPanel;
import com.pelvorix.android.view.ArchiveManager;
import com.zenberix.runtime.PermissionUtils;

import app.core.DensityUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class LeftNavDrawerController {

    /**
     * Edge-swipe widths in pixels as recorded by initEdgeSizes; -1 until then, and leftEdgeSize
     * stays -1 when the left drawer is disabled.
     */
    private int leftEdgeSize = -1;
    private int rightEdgeSize = -1;
    private DrawerLayout drawerLayout;

    // --- 右侧抽屉容器 ---
    private FrameLayout rightDrawerContainer;
    /**
     * Null when the layout has no left drawer; the constructor then forces leftDrawerEnabled
     * false, and the methods that touch this container check that flag first.
     */
    private FrameLayout leftDrawerContainer;

    /**
     * Optional view whose visibility follows the right drawer; null until setToggleView, and the
     * visibility methods do nothing while it is null.
     */
    private View toggleView;

    // 保存原始 View，供 ensureLeftPanel 创建控制器时使用
    private View leftContent;

    // 控制器变量，先不实例化
    LeftNavigationController leftPanel;
    /**
     * Target of setLeftPanelSelection, notifyLeftPanel and refreshLeftPanel, which are dropped
     * while it is null. The first time ensureLeftPanel builds the panel, it overwrites this with
     * the panel's adapter, replacing any listener set earlier through setLeftPanelListener.
     */
    private LeftPanelCallback leftPanelListener;

    // --- 右侧面板 ---
    MultiWindowPanel rightPanel;

    private FileExplorerActivity activity;
    private Handler handler = null;

    private int screenWidth;
    /**
     * True on phones in any orientation and on tablets in portrait, and false whenever the layout
     * lacks a left container.
     */
    boolean leftDrawerEnabled;
    boolean isTablet;
    boolean isLargeScreen;
    /**
     * Sampled once in the constructor and never refreshed, so updateDrawerWidths keeps using the
     * orientation seen at construction.
     */
    private boolean isPortrait;

    // --- 关闭回调接口 ---
    public interface DrawerCloseCallback {
        void onClosed(View view);
    }

    // 分别记录两个抽屉是否被程序关闭后需要执行的回调
    private DrawerCloseCallback leftCloseCallback;
    /**
     * One-shot callbacks stored by closeLeftDrawer and closeRightDrawer while the drawer is
     * visible; onDrawerClosed runs the matching one and then clears it.
     */
    private DrawerCloseCallback rightCloseCallback;

    public LeftNavDrawerController(FileExplorerActivity activity, View root,
                                   Handler handler, View leftContent) {
        this.activity = activity;
        this.handler = handler;

        isTablet = ScreenUtils.isTablet();
        isLargeScreen = ScreenUtils.isLargeScreen(activity);
        isPortrait = activity.getResources()
                .getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;

        // Example: a tablet in landscape gives !true || false = false, so only the right drawer is
        // used, while any phone gives true.
        leftDrawerEnabled = !isTablet || isPortrait;

        drawerLayout = root.findViewById(R.id.drawer_layout);

        // 仅保存引用，不创建
        this.leftContent = leftContent;

        leftDrawerContainer = drawerLayout.findViewById(R.id.left_drawer);
        if (leftDrawerContainer == null) {
            leftDrawerEnabled = false;
        }

        // The left shadow and content view are installed only here, once, so ensureLeftPanel later
        // wraps a view that is already in the container.
        if (leftDrawerEnabled) {
            drawerLayout.setDrawerShadow(
                    2131232545,
                    GravityCompat.START);
            // 将左侧面板的内容视图添加到容器中
            leftDrawerContainer.addView(leftContent);
        }

        // The right drawer is always set up; its content view is added later by ensureRightPanel.
        drawerLayout.setDrawerShadow(
                2131232546,
                GravityCompat.END);

        rightDrawerContainer = drawerLayout.findViewById(R.id.right_drawer);

        // Runs after both containers are looked up, since it writes the width of both layout
        // params.
        updateDrawerWidths();

        // A single listener serves both drawers, so each callback tells them apart by comparing
        // the view with the two containers.
        drawerLayout.setDrawerListener(
                new DrawerLayout.DrawerListener() {

                    @Override
                    public void onDrawerSlide(@NonNull View view,
                                              float slideOffset) {
                        // 滑动时确保两个面板都已初始化
                        ensureLeftPanel();
                        // Both panels are built on any drawer's slide, not only the moving one;
                        // after the first slide these calls only repeat the right drawer's
                        // permission lock.
                        ensureRightPanel();

                        // 控制悬浮窗
                        if (slideOffset > 0.2) {
                            // Past 20% open, the floating view and toggle are hidden. At 0.2 or
                            // less they come back, and the toggle is rechecked through
                            // updateToggleVisibility rather than simply shown.
                            if (activity != null) activity.floatingView.setVisibility(View.INVISIBLE);
                            hideToggleView();
                        } else if (slideOffset <= 0.2) {
                            if (activity != null) activity.floatingView.setVisibility(View.VISIBLE);
                            updateToggleVisibility();
                        }
                    }

                    @Override
                    public void onDrawerStateChanged(int state) {
                    }

                    @Override
                    public void onDrawerClosed(@NonNull View view) {
                        // Closing the left drawer unlocks the right one only when storage
                        // permission is held. The pending close callback, if any, then runs once
                        // and is cleared so it cannot fire again.
                        if (leftDrawerEnabled && view == leftDrawerContainer) {
                            if (PermissionUtils.hasStoragePermissions(activity)) {
                                drawerLayout.setDrawerLockMode(
                                        DrawerLayout.LOCK_MODE_UNLOCKED,
                                        Gravity.END);
                            }
                            if (leftCloseCallback != null) {
                                leftCloseCallback.onClosed(view);
                                leftCloseCallback = null;
                            }
                        } else if (view == rightDrawerContainer) {
                            // Closing the right drawer releases the left one, which onDrawerOpened
                            // locked closed.
                            if (leftDrawerEnabled) {
                                drawerLayout.setDrawerLockMode(
                                        DrawerLayout.LOCK_MODE_UNLOCKED,
                                        Gravity.START);
                            }
                            if (rightCloseCallback != null) {
                                rightCloseCallback.onClosed(view);
                                rightCloseCallback = null;
                            }
                        }
                        // Runs on every close so the toggle reappears once the right drawer is no
                        // longer visible.
                        updateToggleVisibility();
                    }

                    @Override
                    public void onDrawerOpened(@NonNull View view) {
                        // Opening either drawer locks the other one closed, so only one can be
                        // open at a time; the matching branch of onDrawerClosed unlocks it again.
                        if (view == rightDrawerContainer) {

                            if (activity != null) {
                                activity.onMultiWindowShown();
                            }

                            // Tracking failures are printed and ignored so they do not stop the
                            // lock step below.
                            try {
                                EventTracker.trackEvent(
                                        " clip", "show");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (leftDrawerEnabled) {
                                drawerLayout.setDrawerLockMode(
                                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                                        Gravity.START);
                            }
                        } else if (view == leftDrawerContainer) {
                            drawerLayout.setDrawerLockMode(
                                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                                    Gravity.END);

                            try {
                                JSONObject jo =
                                        new JSONObject();
                                jo.put("page", "sidebar");

                                StatisticsManager.getInstance()
                                        .logRawEvent("show",
                                                jo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Focus moves into the opened drawer, and the toggle is hidden whichever
                        // side opened.
                        view.requestFocus();
                        hideToggleView();
                    }
                });

        initEdgeSizes();
    }

    // 懒加载控制逻辑

    // 确保左侧面板已初始化
    private void ensureLeftPanel() {
        // Created at most once, on the first slide or the first openLeftDrawer; it wraps the
        // content view the constructor already placed in the container.
        if (leftPanel == null) {
            leftPanel = new LeftNavigationController(activity, leftContent) {
            };
            // 初始化监听器
            leftPanelListener = leftPanel.getAdapter();
        }
    }

    // 确保右侧面板已初始化
    private void ensureRightPanel() {
        // Its content view is added to the right container here, so the container is empty before
        // the first slide or open. After destroy resets rightPanel, the next call builds and adds
        // a fresh panel.
        if (rightPanel == null) {
            rightPanel = new MultiWindowPanel(activity, handler) {
            };
            // 将右侧面板的内容视图添加到容器中
            rightDrawerContainer.addView(rightPanel.getContentView());
        }

        // 权限检查，锁定侧边栏
        if (!PermissionUtils.hasStoragePermissions(activity)) {
            // Checked on every call, not just the first, so the right drawer is locked closed
            // again whenever storage permission is missing. It is not unlocked here when
            // permission is present.
            drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    rightDrawerContainer);
        }
    }

    /**
     * Records each drawer's edge-swipe width. When reflection succeeds, the drag helper's edge
     * zone becomes 12dp and that value is stored; otherwise 20dp is stored and the helper keeps
     * its own width. Example at density 3.0: dp20 = (int)(60 + 0.5) = 60 px.
     */
    private void initEdgeSizes() {
        DisplayMetrics dm =
                activity.getResources().getDisplayMetrics();
        int dp12px = DensityUtils.dpToPx(activity, 12.0F);
        int dp20 = (int) (dm.density * 20 + 0.5f);

        if (leftDrawerEnabled) {
            if (setLeftEdgeSize(drawerLayout, dp12px)) {
                leftEdgeSize = dp12px;
            } else {
                leftEdgeSize = dp20;
            }
        }

        if (setRightEdgeSize(drawerLayout, dp12px)) {
            rightEdgeSize = dp12px;
        } else {
            rightEdgeSize = dp20;
        }
    }

    /**
     * Reaches DrawerLayout's private mLeftDragger ViewDragHelper and overwrites its private
     * mEdgeSize, the width from the left edge where a drag can start. Any failure, such as a
     * missing field or a null dragger, is caught and reported as false.
     */
    private boolean setLeftEdgeSize(
            DrawerLayout drawerLayout, int dp) {
        try {
            Field leftDraggerField =
                    drawerLayout.getClass()
                            .getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);

            ViewDragHelper dragger =
                    (ViewDragHelper) leftDraggerField.get(drawerLayout);

            Field edgeSizeField =
                    dragger.getClass()
                            .getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(dragger, dp);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Same as setLeftEdgeSize, applied to the mRightDragger helper of the end drawer.
     */
    private boolean setRightEdgeSize(
            DrawerLayout drawerLayout, int dp) {
        try {
            Field rightDraggerField =
                    drawerLayout.getClass()
                            .getDeclaredField("mRightDragger");
            rightDraggerField.setAccessible(true);

            ViewDragHelper dragger =
                    (ViewDragHelper) rightDraggerField.get(drawerLayout);

            Field edgeSizeField =
                    dragger.getClass()
                            .getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(dragger, dp);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    public void setLeftPanelSelection(String data) {
        if (leftPanelListener != null) {
            leftPanelListener.setSelection(data);
        }
    }

    /**
     * Applies the mode to the end drawer always and to the start drawer only when it is enabled,
     * so a disabled left side is left untouched.
     */
    public void setLockMode(int mode) {
        drawerLayout.setDrawerLockMode(mode, Gravity.END);
        if (leftDrawerEnabled) {
            drawerLayout.setDrawerLockMode(mode, Gravity.START);
        }
    }

    /**
     * Sets the first visibility from the feature flag and the setting alone, ignoring drawer
     * state; updateToggleVisibility adds the right-drawer check later.
     */
    public void setToggleView(View view) {
        toggleView = view;

        boolean isSupportedVersion =
                ArchiveManager.featureEnabled;
        boolean isSettingEnabled =
                AppSettings.getInstance().isToggleViewEnabled();

        boolean show =
                isSettingEnabled && isSupportedVersion;
        toggleView.setVisibility(
                show ? View.VISIBLE : View.GONE);
    }

    public void setLeftPanelListener(LeftPanelCallback listener) {
        leftPanelListener = listener;
    }

    public void updateToggleVisibility() {
        if (toggleView == null) return;

        // Hidden while the right drawer is even partly visible; otherwise shown only when both the
        // setting and the feature flag are on.
        boolean isRightDrawerOpen =
                drawerLayout.isDrawerVisible(rightDrawerContainer);

        boolean isSupportedVersion =
                ArchiveManager.featureEnabled;
        boolean isSettingEnabled =
                AppSettings.getInstance().isToggleViewEnabled();

        toggleView.setVisibility(
                (!isRightDrawerOpen &&
                        isSettingEnabled &&
                        isSupportedVersion)
                        ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when the left side is disabled. The panel is created before openDrawer is
     * called, so it exists when the drawer starts to move.
     */
    public void openLeftDrawer() {
        if (!leftDrawerEnabled) {
            return;
        }
        ensureLeftPanel(); // 打开前先初始化
        drawerLayout.openDrawer(leftDrawerContainer);
    }

    public void openRightDrawer() {
        // Returns without opening, and without any feedback, when storage permission is missing.
        if (!PermissionUtils.hasStoragePermissions(activity))
            return;

        ensureRightPanel(); // 打开前先初始化
        drawerLayout.openDrawer(rightDrawerContainer);
    }

    public void openRightDrawerFromId(int id) {
        openRightDrawer();
    }

    public void showLeftPanel(String id) {
        notifyLeftPanel(id, null);
    }

    /**
     * Passes id and value straight to the listener; showLeftPanel uses a null value.
     */
    public void notifyLeftPanel(String id, String value) {
        if (leftPanelListener != null) {
            leftPanelListener.navigate(id, value);
        }
    }

    /**
     * Splits the current display width by orientation, using isPortrait from construction.
     * Portrait: both drawers get 4/5, so 1080 px gives 864. Landscape at 1920 px: right gets
     * 1920*7/9 = 1493, and left gets 1920*5/9 = 1066 on large screens or 1920*4/9 = 853 otherwise.
     * Multiplying before dividing keeps truncation under one pixel.
     */
    public void updateDrawerWidths() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        int leftW;
        int rightW;

        if (!isPortrait) {
            leftW = isLargeScreen
                    ? screenWidth * 5 / 9
                    : screenWidth * 4 / 9;
            rightW = screenWidth * 7 / 9;
        } else {
            rightW = screenWidth * 4 / 5;
            leftW = rightW;
        }

        if (leftDrawerEnabled) {
            leftDrawerContainer.getLayoutParams().width = leftW;
        }
        rightDrawerContainer.getLayoutParams().width = rightW;
    }

    public void refreshLeftPanel() {
        if (leftPanelListener != null) {
            leftPanelListener.refresh();
        }
    }

    /**
     * Closes both drawers first, which also drops any pending close callbacks. It then empties
     * both containers and releases the right panel so a later ensureRightPanel rebuilds it;
     * leftPanel is kept.
     */
    public void destroy() {
        closeAllDrawers();

        if (leftDrawerEnabled) {
            leftDrawerContainer.removeAllViews();
        }

        rightDrawerContainer.removeAllViews();
        if (rightPanel != null) {
            rightPanel.clear();
            rightPanel = null;
        }
    }

    public int getLeftEdgeSize() {
        return leftEdgeSize;
    }

    public int getRightEdgeSize() {
        return rightEdgeSize;
    }

    /**
     * Passing null replaces any pending close callback, so callbacks queued by earlier close calls
     * are discarded.
     */
    public void closeAllDrawers() {
        closeLeftDrawer(null);
        closeRightDrawer(null);
    }

    public void hideToggleView() {
        if (toggleView != null) {
            toggleView.setVisibility(View.GONE);
        }
    }

    /**
     * If the drawer is already hidden, the callback runs at once, synchronously; otherwise it is
     * stored and runs from onDrawerClosed when the close finishes. A second call before then
     * replaces the stored callback. When the left side is disabled, nothing happens and this
     * callback is not run.
     */
    public void closeLeftDrawer(DrawerCloseCallback callback) {
        if (leftDrawerEnabled) {
            if (!drawerLayout.isDrawerVisible(leftDrawerContainer)) {
                leftCloseCallback = null;
                if (callback != null) {
                    callback.onClosed(leftDrawerContainer);
                }
                return;
            }
            leftCloseCallback = callback;
            drawerLayout.closeDrawer(leftDrawerContainer);
        }
    }

    /**
     * Same contract as closeLeftDrawer for the right side, without an enabled check.
     */
    public void closeRightDrawer(DrawerCloseCallback callback) {
        if (!drawerLayout.isDrawerVisible(rightDrawerContainer)) {
            rightCloseCallback = null;
            if (callback != null) {
                callback.onClosed(rightDrawerContainer);
            }
            return;
        }
        drawerLayout.closeDrawer(rightDrawerContainer);
        rightCloseCallback = callback;
    }

    public boolean isLeftDrawerEnabled() {
        return leftDrawerEnabled;
    }

    /**
     * Checks the flag first, so a disabled side, whose container may be null, reports false.
     */
    public boolean isLeftDrawerOpen() {
        return leftDrawerEnabled &&
                drawerLayout.isDrawerOpen(leftDrawerContainer);
    }

    // 对外暴露状态，判断左侧面板是否未加载
    public boolean isLeftPanelUninitialized() {
        return leftPanel == null;
    }

    // 处理 Activity 回传数据
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the left panel exists are dropped.
        if (leftPanel != null) {
            leftPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * isDrawerOpen is true only when the drawer is fully open, unlike the isDrawerVisible checks
     * used by the toggle and close logic.
     */
    public boolean isRightDrawerOpen() {
        return drawerLayout.isDrawerOpen(rightDrawerContainer);
    }
}
