package app.core;

/**
 * A task that moves files; its notification reopens the task's dialog.
 */
public class MoveTask extends Task {
}
