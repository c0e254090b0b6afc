package app.core;

/**
 * A task that walks folders; its notification shows the path being visited and goes away when it
 * ends.
 */
public class ScanTask extends Task {
}
