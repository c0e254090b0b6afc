package app.core;

/**
 * A scene's timing rules: the time ranges and the minutes since any last show (from
 * TimeRangeParser), the hours between two shows of this scene, and the new-user periods in days
 * and hours, and the most shows a day; -1 means no rule.
 */
public class ConfigState extends TimeRangeParser {
    public int showIntervalHours;
    public int newUserDays = -1;
    public int newUserProtectHours = -1;
    public int maxTimesPerDay = -1;
}
