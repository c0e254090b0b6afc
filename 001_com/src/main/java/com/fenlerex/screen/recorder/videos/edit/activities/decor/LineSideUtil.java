/*
 * Tells which side of a directed line a point lies on.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.graphics.PointF;

public class LineSideUtil {

    public static boolean isLeftOfSegment(PointF segmentStartPoint, PointF segmentEndPoint, float x, float y) {
        return isLeftOfLine(segmentStartPoint.x, segmentStartPoint.y, segmentEndPoint.x, segmentEndPoint.y, x, y);
    }

    public static boolean isLeftOfLine(float x1, float y1, float x2, float y2, float x, float y) {
        float a = -(y2 - y1);
        float b = x2 - x1;
        float c = -(x1 * a + y1 * b);
        // d equals (x2-x1)(y-y1)-(y2-y1)(x-x1); points on the line give 0, so false.
        float d = a * x + b * y + c;
        return 0 < d;
    }

}
