/*
 * Snapshots a throwable's localized message, class name and filtered stack trace into final
 * fields, then does the same for its cause, so the cause chain becomes nested instances ending in
 * null.
 */
package app.core;

public class SerializedThrowable {
    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final SerializedThrowable cause;

    public SerializedThrowable(Throwable throwable, StackTraceFilter stackTraceFilter) {
        message = throwable.getLocalizedMessage();
        className = throwable.getClass().getName();
        stackTrace = stackTraceFilter.filter(throwable.getStackTrace());

        Throwable cause = throwable.getCause();
        this.cause = cause == null ? null : new SerializedThrowable(cause, stackTraceFilter);
    }
}
