/*
 * Converts any Throwable into an exception of the caller-chosen type T.
 */
package app.core;

public interface ExceptionMapper<T extends Throwable> {
    T map(Throwable th);
}
