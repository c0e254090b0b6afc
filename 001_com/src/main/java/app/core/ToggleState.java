/*
 * Holder of an int state that counts as active only when it equals 1.
 */
package app.core;

public class ToggleState {
    public int state = 0;

    public boolean isActive() {
        return 1 == this.state;
    }
}
