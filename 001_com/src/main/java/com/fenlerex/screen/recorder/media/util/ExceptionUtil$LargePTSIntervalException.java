package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception for a gap between presentation timestamps that is too large; kept by name
 * through shrinking.
 */
@Keep
public class ExceptionUtil$LargePTSIntervalException extends Exception
{
	public ExceptionUtil$LargePTSIntervalException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$LargePTSIntervalException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
