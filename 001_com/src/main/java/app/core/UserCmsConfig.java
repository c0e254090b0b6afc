package app.core;

/**
 * The user-level switch of a scene's cms configuration.
 */
public class UserCmsConfig {
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
