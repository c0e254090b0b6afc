/*
 * Unwraps AbstractException layers through getException until it reaches a non-AbstractException
 * or one with no wrapped cause; it returns the input itself when nothing is wrapped, and null for
 * null.
 */
package com.pelvorix.android.exception;

public class ExceptionUtils {
	
	public static Throwable getRootCause(Throwable exception){
		
        Throwable rootCause = exception;
        while (rootCause instanceof AbstractException 
        		&& ((AbstractException) rootCause).getException() != null) {
            rootCause = ((AbstractException) rootCause).getException();
        }
        return rootCause;
	}
}
