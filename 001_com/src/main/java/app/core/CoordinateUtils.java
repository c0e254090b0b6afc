/*
 * Maps distances along each axis onto a rectangle given by a start and an end point, and returns
 * the resulting points. getScaledPoint treats x and y as positions out of a video width and height
 * (distance / range). getPoint uses them as factors applied straight to the span. Each offset
 * starts at startX or startY and moves toward endX or endY, so either axis may run in either
 * direction.
 */
package app.core;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.util.VideoSize;

public class CoordinateUtils
{
    public static PointF getScaledPoint(float x, float y, @NonNull VideoSize size, @NonNull CoordinatesF coords)
    {
        return new PointF(getOffsetX(x, size.getWidth(), coords), getOffsetY(y, size.getHeight(), coords));
    }

    public static PointF getPoint(float x, float y, @NonNull CoordinatesF coords)
    {
        return new PointF(getOffsetXByDistance(x, coords), getOffsetYByDistance(y, coords));
    }

    /**
     * Worked case: startY 100, endY 300, distance 50, range 200 gives 200 * 0.25 = 50. range 0
     * returns 0 to avoid dividing by zero, and the division is in float because distance is a
     * float.
     */
    public static float getStepY(float distance, int range, @NonNull CoordinatesF coords)
    {
        if (range == 0) {
            return 0.0F;
        }
        return Math.abs(coords.startY - coords.endY) * (distance / range);
    }

    public static float getSpanY(float distance, @NonNull CoordinatesF coords)
    {
        return Math.abs(coords.startY - coords.endY) * distance;
    }

    public static float getStepX(float distance, int range, @NonNull CoordinatesF coords)
    {
        if (range == 0) {
            return 0.0F;
        }
        return Math.abs(coords.endX - coords.startX) * (distance / range);
    }

    public static float getSpanX(float distance, @NonNull CoordinatesF coords)
    {
        return Math.abs(coords.endX - coords.startX) * distance;
    }

    /**
     * The direction comes from comparing the endpoints: startX 400, endX 100 and a step of 30 give
     * 370. When startX equals endX the subtract branch runs, but the step is then 0.
     */
    public static float getOffsetX(float distance, int range, @NonNull CoordinatesF coords)
    {
        if (coords.startX < coords.endX) {
            return coords.startX + getStepX(distance, range, coords);
        }
        return coords.startX - getStepX(distance, range, coords);
    }

    public static float getOffsetXByDistance(float distance, @NonNull CoordinatesF coords)
    {
        if (coords.startX < coords.endX) {
            return coords.startX + getSpanX(distance, coords);
        }
        return coords.startX - getSpanX(distance, coords);
    }

    public static float getOffsetY(float distance, int range, @NonNull CoordinatesF coords)
    {
        // The Y test is written the other way round (endY < startY), and equal endpoints add a
        // span of zero.
        if (coords.endY < coords.startY) {
            return coords.startY - getStepY(distance, range, coords);
        }
        return coords.startY + getStepY(distance, range, coords);
    }

    public static float getOffsetYByDistance(float distance, @NonNull CoordinatesF coords)
    {
        if (coords.endY < coords.startY) {
            return coords.startY - getSpanY(distance, coords);
        }
        return coords.startY + getSpanY(distance, coords);
    }

    public static class CoordinatesF
    {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        /**
         * Arguments come in the order startX, endX, endY, startY, which is not the field order;
         * callers must follow it.
         */
        public CoordinatesF(float startX, float endX, float endY, float startY)
        {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public CoordinatesF() {}

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if ((o == null) || (CoordinatesF.class != o.getClass())) {
                return false;
            }
            CoordinatesF other = (CoordinatesF)o;
            // Uses exact float equality, so a NaN field makes even two copies of the same values
            // unequal.
            return (this.startX == other.startX) && (this.startY == other.startY) && (this.endX == other.endX) && (this.endY == other.endY);
        }

        @Override
        public String toString()
        {
            // Prints the fields in constructor-argument order, not declaration order.
            return "CoordinatesF(" + this.startX + ", " + this.endX + ", " + this.endY + ", " + this.startY + ")";
        }
    }
}
