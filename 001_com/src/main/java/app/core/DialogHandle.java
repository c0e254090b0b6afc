package app.core;

/**
 * Handle that a caller can show and dismiss.
 */
public interface DialogHandle {
	void show();
	void dismiss();
}
