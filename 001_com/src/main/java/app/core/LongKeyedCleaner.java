package app.core;

/**
 * Cleaner whose constructor takes a long id and keeps none of it; instances hold no state.
 */
public class LongKeyedCleaner implements Cleaner {

    LongKeyedCleaner(long id) {
    }
}
