package app.core;

/**
 * A scene's cms configuration: its mode (1 on) and the timing rules in state.
 */
public class SceneCmsConfig {
    public int type;
    public ConfigState state = new ConfigState();

    public boolean isEnabled() {
        return type == 1 && state != null;
    }
}
