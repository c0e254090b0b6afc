/*
 * Wraps an EventBus of BusMessage and forwards publish and subscribe calls to it. The no-argument
 * constructor builds an mbassy-backed bus whose error handler logs each publication failure,
 * passing the cause along when there is one. The other constructor accepts an existing bus.
 */
package app.core;

import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBus2 {
    private static final Logger log = LoggerFactory.getLogger(EventBus2.class);
    private EventBus<BusMessage> bus;

    /**
     * Create a new bus instance that logs publication errors.
     */
    public EventBus2() {
        this(new net.engio.mbassy.bus.d(new IPublicationErrorHandler() {
            @Override
            public void handleError(PublicationError error) {
                if (error.getCause() != null)
                    log.error(error.toString(), error.getCause());
                else
                    log.error(error.toString());
            }
        }));
    }

    public void publish(BusMessage message) {
        bus.publish(message);
    }

    public void subscribe(Object target) {
        bus.subscribe(target);
    }

    public EventBus2(EventBus<BusMessage> bus) {
        this.bus = bus;
    }
}
