package app.core;

/**
 * Represents an item combined along with its count.
 */
public class CountedItem extends TransferSessionItem {
    /**
     * Public and mutable; no bounds are enforced here.
     */
    public int count;
}
