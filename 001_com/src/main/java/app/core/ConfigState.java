package app.core;

/**
 * A scene's timing rules: the time ranges and the minutes since any last show (from
 * TimeRangeParser), the hours between two shows of this scene, and the new-user periods in days
 * and hours; -1 means no rule.
 */
public class ConfigState extends TimeRangeParser {
    public int showIntervalHours;
    public int newUserDays = -1;
    public int newUserProtectHours = -1;
}
