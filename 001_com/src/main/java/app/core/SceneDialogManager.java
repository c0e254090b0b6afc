package app.core;

/**
 * Holds the default timing rules that scenes without their own fall back to, and the daily limit
 * of shows of all scenes (config.maxTimesPerDay, -1 none).
 */
public class SceneDialogManager {
    public TimeRangeParser defaultTimeConfig = new TimeRangeParser();
    public ConfigState config = new ConfigState();
}
