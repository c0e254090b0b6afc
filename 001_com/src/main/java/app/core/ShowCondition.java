package app.core;

/**
 * A condition every ordinary scene needs before it shows.
 */
public interface ShowCondition {
    boolean isMet();
}
