package app.core;

public interface TaskListener {

    /**
     * Reports that the task's state moved from oldState to newState (1 prepared, 2 running,
     * 3 paused, 4 finished, 5 cancelled).
     */
    void onStateChanged(Task task, int oldState, int newState);
}
