/*
 * Pulls a decoration rectangle back toward a visible area. It shrinks the area by an inset and
 * rotates the rectangle about its own center. If the rotated box no longer overlaps the area, it
 * shifts the center just far enough for the box's edge to touch the area's edge. It then rebuilds
 * the unrotated rectangle around that center, keeping its width and height.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.DimenRes;

public class DecorationBounds {
    public static void keepInBounds(@NonNull Context context, @NonNull RectF pos, float degree, @NonNull Rect area) {
        int defPadding = context.getResources().getDimensionPixelSize(DimenRes.durec_text_decor_default_space_size) * 8;

        // The inset is the smaller of the scaled resource spacing and half the shorter side minus
        // 5, so a 100x60 area is inset by at most 25. The caller's area is changed in place.
        int min = Math.min(Math.min(area.width(), area.height()) / 2 - 5, defPadding); // 保底padding值
        area.left += min;
        area.top += min;
        area.right -= min;
        area.bottom -= min;

        RecorderLog.logInfo("dus", "pos:" + pos.toString());
        RecorderLog.logInfo("dus", "area:" + area.toString());
        RectF tmpPos = new RectF();
        float centerX = 0f;
        float centerY = 0f;
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, pos.centerX(), pos.centerY());
        matrix.mapRect(tmpPos, pos);

        centerX = tmpPos.centerX();
        centerY = tmpPos.centerY();

        RecorderLog.logInfo("dus", "rotate:" + tmpPos.toString());
        if (!tmpPos.intersect(area.left, area.top, area.right, area.bottom)) {
            RecorderLog.logInfo("dus", "not intersect");
            // Example: a rotated right edge at 10 with area.left at 50 moves the center 40 to the
            // right, so the two edges meet.
            if (tmpPos.right < area.left) {
                centerX += area.left - tmpPos.right;
            }
            if (tmpPos.bottom < area.top) {
                centerY += area.top - tmpPos.bottom;
            }

            if (tmpPos.left > area.right) {
                centerX -= tmpPos.left - area.right;
            }

            if (tmpPos.top > area.bottom) {
                centerY -= tmpPos.top - area.bottom;
            }
        }

        pos.left = centerX - pos.width() / 2f;
        pos.right = centerX * 2f - pos.left;

        pos.top = centerY - pos.height() / 2f;
        pos.bottom = centerY * 2f - pos.top;
        RecorderLog.logInfo("dus", "final pos:" + pos.toString());
    }
}
