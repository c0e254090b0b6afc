package app.core;

/**
 * Asked by long work whether it may go on.
 */
public interface CancelCheck {
	/**
	 * False once the work is to stop.
	 */
	boolean isValid();

	default boolean isCancelled() {
		return !isValid();
	}
}
