package app.core;

/**
 * Holds the default timing rules that scenes without their own fall back to.
 */
public class SceneDialogManager {
    public TimeRangeParser defaultTimeConfig = new TimeRangeParser();
}
