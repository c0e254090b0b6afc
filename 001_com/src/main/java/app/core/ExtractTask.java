package app.core;

/**
 * A task that unpacks an archive; its notification reopens the task's dialog.
 */
public class ExtractTask extends Task {
}
