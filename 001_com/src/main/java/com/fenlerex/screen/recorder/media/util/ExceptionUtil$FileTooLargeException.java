package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception for output that has grown past a size limit; kept by name through shrinking.
 */
@Keep
public class ExceptionUtil$FileTooLargeException extends Exception
{
	public ExceptionUtil$FileTooLargeException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$FileTooLargeException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
