/*
 * Single-method callback that carries a boolean enabled state.
 */
package app.core;

public interface ToggleCallback {
    void onToggled(boolean isEnabled);
}
