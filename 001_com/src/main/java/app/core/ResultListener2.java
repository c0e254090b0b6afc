/*
 * Callback told of a task's outcome, with ok as the success flag.
 */
package app.core;

public interface ResultListener2 {
    void notifyResult(Task task, boolean ok);
}
