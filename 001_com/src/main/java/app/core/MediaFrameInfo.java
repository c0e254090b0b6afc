/*
 * Mutable holder of a frame's size, aspect ratio, center, rotation, source of type T, enabled flag
 * and a time range in microseconds.
 */
package app.core;

import android.util.Pair;

public class MediaFrameInfo<T>
{
    public float width;
    public float height;
    public float aspectRatio;
    public float centerX;
    public float centerY;
    public T src;
    public float rotation;
    public boolean enabled;
    public int rotationCount;
    public Pair<Long, Long> rangeUs;

    public boolean isEmpty()
    {
        // Reports non-empty for every instance.
        return false;
    }

    @Override
    public String toString()
    {
        // Omits enabled and rotationCount; rangeUs prints as first/second, for example 0/5000000.
        return "width:" + width + "\n" + "height:" + height + "\n" + "aspectRatio:" + aspectRatio + "\n" + "centerX:" + centerX + "\n" + "centerY:" + centerY + "\n" + "src:" + src + "\n" + "rotation:" + rotation + "\n" + "rangeUs:" +
                (rangeUs == null ? "null" : rangeUs.first + "/" + rangeUs.second);
    }
}
