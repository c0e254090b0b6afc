/*
 * Declares accessors for three int arrays and a size, all supplied by subclasses.
 */
package app.core;

public abstract class IntArrayHolder {
    public abstract int[] getXs();

    public abstract int[] getYs();

    public abstract int getSize();

    public abstract int[] getZs();
}
