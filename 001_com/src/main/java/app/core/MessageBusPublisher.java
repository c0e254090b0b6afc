/*
 * Wraps each published event in a WrappedMessage and passes it, with the same publication and
 * listeners, to the delegate dispatcher.
 */
package app.core;

import net.engio.mbassy.bus.MessagePublication;

public class MessageBusPublisher extends DelegatingDispatcher {

    public MessageBusPublisher(MessageDispatcher2 manager) {
        super(manager);
    }

    @Override
    public void publish(MessagePublication publication, Object event, Iterable listeners) {
        getDelegate().publish(publication, new WrappedMessage(event), listeners);
    }
}
