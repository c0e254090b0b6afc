/*
 * Base exception that can keep its own message and wrapped cause in private fields instead of
 * passing them to Exception. It overrides getCause, getMessage and both printStackTrace forms so
 * those fields are used first. ExceptionUtils follows getException down chains of these to the
 * innermost cause.
 */
package com.pelvorix.android.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A simple exception extensions class.
 */
public abstract class AbstractException extends Exception {

    private static final long serialVersionUID = 1L;

    private String _message;

    private Throwable _exception;

    public AbstractException() {
    }

    public AbstractException(String message) {
        super(message);
    }

    public AbstractException(Throwable exception) {
        _exception = exception;
    }

    /**
     * Neither value reaches the superclass, so the overrides below are the only way they are
     * exposed.
     */
    public AbstractException(String message, Throwable exception) {
        _message = message;
        _exception = exception;
    }

    @Override
    public Throwable getCause() {
        return _exception != null ? _exception : super.getCause();
    }

    public Throwable getException() {
        return _exception;
    }

    @Override
    public String getMessage() {
        // Message order: this exception's own message, then the wrapped exception's message, then
        // the superclass message.
        return _message != null ? _message : (_exception != null ? _exception
                .getMessage() : super.getMessage());
    }
    
    @Override
    public void printStackTrace(PrintStream s) {
        // With a wrapped cause, prints a class-and-message header followed by the cause's trace
        // instead of this exception's own frames; locking the stream keeps the two writes
        // together.
        synchronized (s) {
            if (_exception != null) {
                s.println(getClass().toString() + ":" + _message);
                _exception.printStackTrace(s);
            } else {
                super.printStackTrace(s);
            }
        }
    }
    
    @Override
    public void printStackTrace(PrintWriter s) {
        synchronized (s) {
            if (_exception != null) {
                s.println(getClass().toString() + ":" + _message);
                _exception.printStackTrace(s);
            } else {
                super.printStackTrace(s);
            }
        }
    }
}
