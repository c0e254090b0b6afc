package com.fenlerex.screen.recorder.media.util;

import androidx.annotation.Keep;

/**
 * Checked exception, not an IOException, for audio and video timing that cannot be kept in step;
 * kept by name through shrinking.
 */
@Keep
public class ExceptionUtil$AVSyncException extends Exception
{
	public ExceptionUtil$AVSyncException (String message)
	{
		super(message);
	}
	
	public ExceptionUtil$AVSyncException (String message,Throwable cause)
	{
		super(message, cause);
	}
}
