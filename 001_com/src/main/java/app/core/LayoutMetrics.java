/*
 * Read-only view geometry: scale, size, edges, padding, offset, gravity and duration as ints, and
 * alpha as a float.
 */
package app.core;

public interface LayoutMetrics {
    int getScale();

    int getHeight();

    int getWidth();

    int getTop();

    int getRight();

    int getPaddingStart();

    int getPaddingEnd();

    int getOffset();

    int getLeft();

    int getGravity();

    int getDuration();

    int getBottom();

    float getAlpha();
}
