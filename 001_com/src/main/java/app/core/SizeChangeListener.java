package app.core;

/**
 * Receives new width and height in pixels.
 */
public interface SizeChangeListener {
    void onSizeChanged(int width, int height);
}
