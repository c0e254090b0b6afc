/*
 * Fixes width and height at construction and always reports no flags.
 */
package app.core;

public abstract class FixedSizeSlot extends NavGroup {

    public FixedSizeSlot(int width, int height) {
        super(width, height);
    }

    @Override
    public int getFlags() {
        return 0;
    }
}
