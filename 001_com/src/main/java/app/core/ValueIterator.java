/*
 * Declares a cursor that yields a value, returns the next cursor and supports removal.
 */
package app.core;

public interface ValueIterator<T> {
	public T getValue();
	public ValueIterator<T> next();
	public void remove();
}
