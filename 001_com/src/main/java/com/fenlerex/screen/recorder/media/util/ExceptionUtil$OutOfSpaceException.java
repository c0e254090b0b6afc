package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception for running out of storage while writing; kept by name through shrinking.
 */
@Keep
public class ExceptionUtil$OutOfSpaceException extends Exception
{
	public ExceptionUtil$OutOfSpaceException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$OutOfSpaceException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
