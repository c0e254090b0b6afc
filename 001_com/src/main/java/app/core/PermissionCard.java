package app.core;

/**
 * A "permission" card: a prompt with title, description, icon and a button, bound like a tip card.
 */
public class PermissionCard extends TipCardBinder {

    public PermissionCard(String cardType) {
        super(cardType);
    }

    @Override
    public String getType() {
        return "permission";
    }
}
