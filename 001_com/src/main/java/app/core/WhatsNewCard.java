package app.core;

/**
 * The "whatsnew" card: what this version brings, in the default card layout, bound like a tip
 * card.
 */
public class WhatsNewCard extends TipCardBinder {

    public WhatsNewCard() {
        super("");
    }

    @Override
    public String getType() {
        return "whatsnew";
    }
}
