package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * The media engine's checked exceptions.
 */
public class ExceptionUtil {
    /**
     * Checked exception, not an IOException, for audio and video timing that cannot be kept in step;
     * kept by name through shrinking.
     */
    @Keep
    public static class AVSyncException extends Exception
    {
    	public AVSyncException (String message)
    	{
    		super(message);
    	}
	
    	public AVSyncException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }

    /**
     * Checked exception for output that has grown past a size limit; kept by name through shrinking.
     */
    @Keep
    public static class FileTooLargeException extends Exception
    {
    	public FileTooLargeException (String message)
    	{
    		super(message);
    	}
	
    	public FileTooLargeException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }

    /**
     * Checked exception for an interrupted media operation; it has no link to
     * java.lang.InterruptedException and does not set the thread's interrupt flag.
     */
    @Keep
    public static class InterruptedException extends Exception
    {
    	public InterruptedException (String message)
    	{
    		super(message);
    	}
	
    	public InterruptedException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }

    /**
     * Checked exception for a gap between presentation timestamps that is too large; kept by name
     * through shrinking.
     */
    @Keep
    public static class LargePTSIntervalException extends Exception
    {
    	public LargePTSIntervalException (String message)
    	{
    		super(message);
    	}
	
    	public LargePTSIntervalException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }

    /**
     * Checked exception for running out of storage while writing; kept by name through shrinking.
     */
    @Keep
    public static class OutOfSpaceException extends Exception
    {
    	public OutOfSpaceException (String message)
    	{
    		super(message);
    	}
	
    	public OutOfSpaceException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }

    /**
     * Checked exception for an invalid presentation timestamp; kept by name through shrinking.
     */
    @Keep
    public static class PTSErrorException extends Exception
    {
    	public PTSErrorException (String message)
    	{
    		super(message);
    	}
	
    	public PTSErrorException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }

    /**
     * Checked exception for a presentation timestamp below zero; kept by name through shrinking.
     */
    @Keep
    public static class PTSNegativeException extends Exception
    {
    	public PTSNegativeException (String message)
    	{
    		super(message);
    	}
	
    	public PTSNegativeException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }

    /**
     * Checked exception for an input file whose format cannot be handled; kept by name through
     * shrinking.
     */
    @Keep
    public static class UnsupportedFileException extends Exception
    {
    	public UnsupportedFileException (String message)
    	{
    		super(message);
    	}
	
    	public UnsupportedFileException (String message,Throwable cause)
    	{
    		super(message, cause);
    	}
    }
}
