package app.core;

/**
 * Told once when a task ends; success is false when its finishing step failed.
 */
public interface TaskFinishListener {
	void onTaskFinished(Task task, boolean success);
}
