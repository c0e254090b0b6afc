/*
 * Wraps another MessageDispatcher and takes its context. Each publish call is forwarded while the
 * target object's monitor is held.
 */
package app.core;

import net.engio.mbassy.bus.MessagePublication;

public class SyncListener extends ContextProvider implements MessageDispatcher<Object, Object> {

    /**
     * Receives every publish call, always inside the target's lock.
     */
    private MessageDispatcher delegate;

    public SyncListener(MessageDispatcher md) {
        super(md.getContext());
        this.delegate = md;
    }

    @Override
    public void publish(Object target, Object message, MessagePublication publication) {
        // deliveries to the same target are serialized
        synchronized (target) {
            delegate.publish(target, message, publication);
        }
    }
}
