package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception for an interrupted media operation; it has no link to
 * java.lang.InterruptedException and does not set the thread's interrupt flag.
 */
@Keep
public class ExceptionUtil$InterruptedException extends Exception
{
	public ExceptionUtil$InterruptedException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$InterruptedException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
