package app.core;

public interface TaskListener {

    /**
     * Reports progress of task as progressUnits out of total.
     */
    void onProgressUpdate(Task task, int progressUnits, int total);
}
