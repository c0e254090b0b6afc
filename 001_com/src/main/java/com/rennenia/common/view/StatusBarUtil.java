/*
 * Colors an activity's status bar, darkening the requested color toward black by an alpha value.
 * On Lollipop and later it sets the window's status bar color directly. On KitKat it makes the
 * status bar translucent and places a StatusBarView the height of the status bar behind it,
 * reusing one already added. setStatusBarColorForContent instead inserts that view at the top of a
 * given layout and adds a black overlay whose opacity is the alpha. Below KitKat nothing changes.
 */
package com.rennenia.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarUtil {

    /**
     * Looks up the platform dimension named status_bar_height by name and returns it in pixels.
     */
    private static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * 设置顶部状态栏颜色
     *
     * @param activity
     * @param statusColor 颜色
     * @param statusAlpha 透明度
     */
    public static void setStatusBarColor(Activity activity, int statusColor, int statusAlpha) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Both steps are needed for setStatusBarColor to take effect: drawing the system bar
            // background, and clearing the translucent flag.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(statusColor, statusAlpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4到5.0
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            // Only the decor view's last child is checked. Repeated calls therefore recolor the
            // bar added earlier instead of stacking new ones, as long as nothing else was added
            // after it.
            if (count > 0 && decorView.getChildAt(count - 1) instanceof StatusBarView) {
                decorView.getChildAt(count - 1).setBackgroundColor(blendColor(statusColor, statusAlpha));
            } else {
                decorView.addView(createStatusBarViewWithColor(activity, statusColor, statusAlpha));
            }
            // The translucent bar lets content draw underneath it. Fitting the first content child
            // to system windows pads that content back below the bar.
            setFitsSystemWindowsTop(activity);
        }
    }

    /**
     * 设置顶部状态栏颜色
     *
     * @param activity
     * @param contentView       子内容View
     * @param statusColor statusColor颜色
     * @param statusAlpha statusAlpha透明度
     */
    public static void setStatusBarColorForContent(Activity activity, ViewGroup contentView, int statusColor, int statusAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Fully transparent, leaving the inserted StatusBarView to show through.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {//4.4
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Precondition: contentView's first and second children must both be ViewGroups. The first
        // one receives the bar at index 0.
        ViewGroup mContentView = (ViewGroup) contentView.getChildAt(0);
        //留出statusbar的位置
        if (mContentView.getChildCount() > 0 && mContentView.getChildAt(0) instanceof StatusBarView) {
            // A bar inserted by an earlier call stays at index 0 and is recolored rather than
            // inserted again.
            mContentView.getChildAt(0).setBackgroundColor(blendColor(statusColor, statusAlpha));
        } else {
            mContentView.addView(createStatusBarView(activity, statusColor), 0);
        }
        // A LinearLayout stacks the inserted bar above the next child, but other layouts would
        // overlap them. In those layouts, the child that now follows the bar is pushed down by the
        // status bar height.
        if(!(mContentView instanceof LinearLayout) && mContentView.getChildAt(1) != null) {
            mContentView.getChildAt(1).setPadding(0, getStatusBarHeight(activity), 0, 0);
        }
        ViewGroup secondChildView = (ViewGroup) contentView.getChildAt(1);
        // fitsSystemWindows is turned off so the framework adds no second top inset on top of the
        // inserted bar.
        contentView.setFitsSystemWindows(false);
        mContentView.setFitsSystemWindows(false);
        mContentView.setClipToPadding(true);
        secondChildView.setFitsSystemWindows(false);

        applyStatusBarAlpha(activity, statusAlpha);
    }

    /**
     * Treats the second child of android.R.id.content as the overlay if it exists, and otherwise
     * appends a new one. Either way it is painted black with the given alpha: 0 leaves it
     * invisible and 255 makes it opaque black.
     */
    private static void applyStatusBarAlpha(Activity activity, int statusAlpha) {
        final ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        View statusBarView;
        if (decorView.getChildCount() > 1) {
            statusBarView = decorView.getChildAt(1);
        } else {
            statusBarView = createStatusBarViewWithAlpha(activity, statusAlpha);
            decorView.addView(statusBarView);
        }
        statusBarView.setBackgroundColor(Color.argb(statusAlpha, 0, 0, 0));
    }

    /**
     * Fills the new bar with statusColor as given, without blending.
     */
    private static StatusBarView createStatusBarView(Activity activity, int statusColor) {
        //绘制一个和状态栏一样高的矩形
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(statusColor);
        return statusBarView;
    }

    /**
     * Same bar as above, filled with the blended color.
     */
    private static StatusBarView createStatusBarViewWithColor(Activity activity, int statusColor, int statusAlpha) {
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        //绘制一个和状态栏一样高的矩形
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColor(statusColor, statusAlpha));
        return statusBarView;
    }

    private static StatusBarView createStatusBarViewWithAlpha(Activity activity, int statusAlpha) {
        StatusBarView statusBarView = new StatusBarView(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        //绘制一个和状态栏一样高的矩形
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(statusAlpha, 0, 0, 0));
        return statusBarView;
    }

    /**
     * 使android.R.id.content的第一个子view适配系统窗口并裁剪内边距
     *
     * @param activity
     */
    private static void setFitsSystemWindowsTop(Activity activity) {
        // Precondition: the first child of content must be a ViewGroup. clipToPadding keeps its
        // children from drawing into the top padding that the system window inset adds.
        ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup mChildView = (ViewGroup) mContentView.getChildAt(0);
        mChildView.setFitsSystemWindows(true);
        mChildView.setClipToPadding(true);
    }

    /**
     * 混合颜色
     *
     * @param color 原始颜色
     * @param alpha 透明度
     * @return 混合颜色
     */
    private static int blendColor(int color, int alpha) {
        // Scales each channel by 1 - alpha/255, rounds it, and forces full opacity. For example,
        // red 200 with alpha 51 gives factor 0.8 and 160.5, truncated to 160. Alpha 0 keeps the
        // color and alpha 255 yields black.
        float factor = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * factor + 0.5);
        green = (int) (green * factor + 0.5);
        blue = (int) (blue * factor + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Marker type, so instanceof checks can find a bar inserted by an earlier call.
     */
    public static class StatusBarView extends View {
        public StatusBarView(Context context) {
            super(context);
        }
    }
}
