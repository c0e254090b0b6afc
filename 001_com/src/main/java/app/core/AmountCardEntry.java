package app.core;

/**
 * A card that shows a count which a click adds one to.
 */
public class AmountCardEntry extends BaseItem {
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
