/*
 * Small view helpers: dp-to-pixel conversion, screen-space anchor points of a view, and a short
 * vibration.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.View;

import app.core.ThreadHelper;

public class ViewUtils {

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
     * 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Uses measured sizes added to the on-screen position, so it needs a view that has already
     * been measured and laid out.
     */
    public static Point getViewCenter(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point point = new Point(location[0], location[1]);
        point.x += view.getMeasuredWidth() / 2;
        point.y += view.getMeasuredHeight() / 2;
        return point;
    }

    /**
     * Same position as getViewCenter but without the vertical offset, giving the midpoint of the
     * top edge.
     */
    public static Point getViewTopCenter(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point point = new Point(location[0], location[1]);
        point.x += view.getMeasuredWidth() / 2;
        return point;
    }

    /**
     * Vibrates for 100 ms and also cancels after 100 ms on ThreadHelper, which ends the pulse even
     * if the device runs it longer.
     */
    public static void vibrateBriefly(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrator.cancel();
            }
        }, 100);
    }

}
