package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception for an invalid presentation timestamp; kept by name through shrinking.
 */
@Keep
public class ExceptionUtil$PTSErrorException extends Exception
{
	public ExceptionUtil$PTSErrorException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$PTSErrorException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
