package app.core;

/**
 * One item (a file or a folder) of a phone-to-phone transfer request, sent ({@link SendItem}) or
 * received ({@link ReceiveItem}). States: 0 waiting, 1 running, 2 finished, 3 cancelled,
 * 4 resumed (waiting again), 5 failed.
 */
public class TransferItem {
    public String id;
    public String taskId;
    public String requestId;
    /** Entries done so far, and the entries the item holds (a folder counts every entry). */
    public int count;
    public int total;
    public int successCount;
    public long length;
    public boolean selected;
    private volatile int state = 0;

    public void setState(int state) {
        this.state = state;
    }

    public boolean isWaiting() {
        return state == 0 || state == 4;
    }

    /** True while the item's entries are moving. */
    public boolean isDone() {
        return state == 1;
    }

    public boolean isFinished() {
        return state == 2;
    }

    public boolean isCancelled() {
        return state == 3;
    }

    /** A cancelled item stays paused until it is resumed. */
    public boolean isPaused() {
        return state == 3;
    }

    public boolean isFailed() {
        return state == 5;
    }

    /** Only received items can be retried; they are the files written on this phone. */
    public boolean canRetry() {
        return false;
    }

    public boolean isRestartable() {
        return canRetry();
    }

    public boolean isSelected() {
        return selected;
    }

    public ReceiveItem getRemote() {
        return (ReceiveItem) this;
    }

    public SendItem getSendItem() {
        return (SendItem) this;
    }
}
