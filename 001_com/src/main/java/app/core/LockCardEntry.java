package app.core;

/**
 * A card that stands for a locked feature; it is removed once its lock is opened.
 */
public class LockCardEntry extends BaseItem {
    private String lockId;

    public String getLockId() {
        return lockId;
    }
}
