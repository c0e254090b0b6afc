/*
 * Static fan-out for diagnostics. initialize stores the non-null listeners, and each save or log
 * call forwards to every stored listener in order. Any of those calls throws IllegalStateException
 * if initialize has not run.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class ErrorReporter
{
    private static boolean initialized = false;
    private static ErrorListener[] listeners;

    private synchronized static void checkInitialized()
    {
        if (!initialized) throw new IllegalStateException("init() Not called before call this method");
    }

    /**
     * Drops null entries and packs the rest, so (a, null, b) becomes [a, b]; a null array yields
     * no listeners. A later call replaces the stored list.
     */
    public synchronized static void initialize(Context context, ErrorListener... listeners)
    {
        context.getApplicationContext();

        ErrorReporter.initialized = true;
        int count=0;
        ErrorListener[] tempListeners = null;
        if(listeners != null)
        {
            tempListeners  = new ErrorListener[listeners.length];
            for(ErrorListener lsn : listeners)
            {
                if(lsn != null)
                    tempListeners[count++] = lsn;
            }
        }

        ErrorReporter.listeners = new ErrorListener[count];
        if(count>0)  System.arraycopy(tempListeners, 0, ErrorReporter.listeners, 0, count);

    }

    public static void saveState(@NonNull Bundle outState)
    {
        checkInitialized();

        for(ErrorListener listener:listeners)
            listener.saveState(outState);
    }

    public static void logInfo(String Tag, String message, String info){
        checkInitialized();
        for(ErrorListener listener:listeners)
            listener.logInfo(Tag, message, info);
    }


    public static void logError(String Tag, Throwable exception)
    {
        checkInitialized();
        for(ErrorListener listener:listeners)
            listener.logError(Tag, exception);
    }

    public static void logException(Throwable exception)
    {
        checkInitialized();
        for(ErrorListener listener:listeners)
            listener.logException(exception);
    }

}
