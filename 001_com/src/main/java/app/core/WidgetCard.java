package app.core;

/**
 * A "widget" card: title, summary, description, icon and a button, bound like a tip card.
 */
public class WidgetCard extends TipCardBinder {

    public WidgetCard(String cardType) {
        super(cardType);
    }

    @Override
    public String getType() {
        return "widget";
    }
}
