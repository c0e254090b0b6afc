/*
 * Dispatches a publication by first calling c() on it and then handing the event and publication
 * to the MessageDispatcher given at construction, once for each target in iteration order.
 */
package app.core;

import net.engio.mbassy.bus.MessagePublication;

public class PublicationHandler extends ContextProvider implements MessageDispatcher2 {
    private final MessageDispatcher handlers;

    public PublicationHandler(PathItem context, MessageDispatcher handlers) {
        super(context);
        this.handlers = handlers;
    }

    @Override
    public void dispatch(MessagePublication publication, Object event, Iterable targets) {
        publication.c();

        for (Object listener : targets) {
            this.getDispatcher().invoke(listener, event, publication);
        }

    }

    public MessageDispatcher getDispatcher() {
        return this.handlers;
    }
}
