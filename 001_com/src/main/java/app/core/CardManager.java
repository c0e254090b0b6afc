package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The card kinds that have registered themselves, by type key.
 */
public class CardManager {
    private static final Map<String, CardInterface> cards = new ConcurrentHashMap<>();

    public static void register(CardInterface card) {
        cards.put(card.getType(), card);
    }
}
