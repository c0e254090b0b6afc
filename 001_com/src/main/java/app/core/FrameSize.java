package app.core;

/**
 * the frame size.
 */
public abstract class FrameSize {
    /**
     * Subclasses set these fields; none are set here.
     */
    protected int width;
    protected int height;

    /**
     * @return the height of the size.
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the width of the size.
     */
    public int getWidth() {
        return width;
    }
}
