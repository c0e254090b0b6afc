/*
 * Combines ContextProvider with MessageDispatcher, passing null to the provider's constructor.
 */
package app.core;

public abstract class AbstractHandlerMessage<HANDLER, MESSAGE> extends ContextProvider implements MessageDispatcher<HANDLER, MESSAGE> {
    protected AbstractHandlerMessage() {
        super(null);
    }
}
