package app.core;

/**
 * A task that fetches files from another device; its notification reopens the task's dialog.
 */
public class DownloadTask3 extends Task {
}
