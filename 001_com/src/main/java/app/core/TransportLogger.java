/*
 * Static logging helpers over android.util.Log: each call builds its tag by prefixing the given
 * name with "TransportRuntime." and, for the format variants, renders the message with
 * String.format before logging at debug, info, warning or error level.
 */
package app.core;

import android.util.Log;

public final class TransportLogger
{
  public static void debugFormatted(String name, String format, Object arg) 
  {
    Log.d(tag(name), String.format(format, new Object[] { arg }));
  }
  
  public static void debugArgs(String name, String format, Object... args) 
  {
    Log.d(tag(name), String.format(format, args));
  }
  
  public static void error(String name, String message, Throwable throwable) 
  {
    Log.e(tag(name), message, throwable);
  }
  
  private static String tag(String name)
  {
    return "TransportRuntime." + name;
  }
  
  public static void info(String name, String message)
  {
    Log.i(tag(name), message);
  }
  
  public static void warn(String name, String format, Object arg)
  {
    Log.w(tag(name), String.format(format, new Object[] { arg }));
  }
}
