/*
 * Holds global debug switches as mutable statics, all false until set, plus a Boolean constant
 * true.
 */
package app.core;

public class DebugFlags {

    public static final Boolean trueValue = true;

    public static boolean traceEnabled = false;

    public static boolean debugEnabled;

    public static boolean logEnabled;

    public static boolean watermarkEnabled;
}
