/*
 * Holds one ActivityContext given at construction and returns that same reference from the final
 * getContext.
 */
package app.core;

public class ContextProvider implements ContextProvider2 {
    private final ActivityContext context;

    public ContextProvider(final ActivityContext context) {
        this.context = context;
    }

    @Override
    public final ActivityContext getContext() {
        return context;
    }

}
