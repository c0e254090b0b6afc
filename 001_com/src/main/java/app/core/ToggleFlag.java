/*
 * Holds a boolean that only a constructor sets; the no-argument constructor sets true.
 */
package app.core;

public class ToggleFlag implements ManagedResource {
    private boolean enabled;

    public ToggleFlag() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ToggleFlag(boolean enabled) {
        this.enabled = enabled;
    }


}
