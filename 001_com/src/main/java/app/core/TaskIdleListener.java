package app.core;

/**
 * Told when the last running task of every thread has ended.
 */
public interface TaskIdleListener {
	void onIdle();
}
