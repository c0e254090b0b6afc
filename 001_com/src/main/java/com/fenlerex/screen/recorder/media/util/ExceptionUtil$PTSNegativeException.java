package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception for a presentation timestamp below zero; kept by name through shrinking.
 */
@Keep
public class ExceptionUtil$PTSNegativeException extends Exception
{
	public ExceptionUtil$PTSNegativeException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$PTSNegativeException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
