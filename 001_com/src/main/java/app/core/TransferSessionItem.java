package app.core;

/**
 * Base of the transfer session's bookkeeping items: the task an item belongs to, and whether it
 * was cancelled or is still pending.
 */
public class TransferSessionItem {
    public String taskId;
    public boolean cancelled;
    public boolean pending;
}
