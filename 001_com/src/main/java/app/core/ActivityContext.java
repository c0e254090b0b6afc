/*
 * Bundles a bus, a listener and a collection of publication error handlers, and passes each
 * PublicationError to every handler.
 */
package app.core;

import java.util.Collection;

import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

public class ActivityContext {
    private final net.engio.mbassy.bus.b bus;
    private final net.engio.mbassy.listener.f listener;
    /**
     * Kept as passed in, so handlers the caller adds or removes later are seen by dispatchError.
     */
    private final Collection<IPublicationErrorHandler> handlers;
    public ActivityContext(net.engio.mbassy.bus.b bus, net.engio.mbassy.listener.f listener, Collection<IPublicationErrorHandler> handlers) {
        this.bus = bus;
        this.listener = listener;
        this.handlers = handlers;
    }
    public net.engio.mbassy.listener.f getListener() {
        return listener;
    }

    public net.engio.mbassy.bus.b getBus() {
        return bus;
    }

    /**
     * Handlers run in the collection's iteration order. An empty collection drops the error, and
     * an exception from one handler stops the rest.
     */
    public final void dispatchError(PublicationError error) {
        for (IPublicationErrorHandler handler : handlers) {
            handler.handleError(error);
        }
    }
}
