package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception for an input file whose format cannot be handled; kept by name through
 * shrinking.
 */
@Keep
public class ExceptionUtil$UnsupportedFileException extends Exception
{
	public ExceptionUtil$UnsupportedFileException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$UnsupportedFileException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
