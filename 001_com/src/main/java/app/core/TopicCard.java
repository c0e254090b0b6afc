package app.core;

/**
 * A "topic" card: bound like a tip card; in a closable style its top button counts a vote, which
 * CardClickHandler adds once a day.
 */
public class TopicCard extends TipCardBinder {

    public TopicCard(String cardType) {
        super(cardType);
    }

    @Override
    public String getType() {
        return "topic";
    }
}
