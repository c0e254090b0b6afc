package app.core;

/**
 * Supplies the ActivityContext to its users.
 */
public interface ContextProvider2 {
    ActivityContext getContext();

}
