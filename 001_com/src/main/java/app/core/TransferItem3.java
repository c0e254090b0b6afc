package app.core;

public class TransferItem3 {
    /**
     * Public and mutable: holders can change the value in place.
     */
    public int value;

    public TransferItem3(int value) {
        this.value = value;
    }
}
