/*
 * Binds one handler's metadata to a listener collection and a dispatcher. Type and priority
 * queries go to the handler of the ActivityContext. dispatch passes a message to the dispatcher
 * together with all listeners, and addListener runs the pending runnables after each addition.
 */
package app.core;

import java.util.Collection;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.engio.mbassy.bus.MessagePublication;

public class Subscription
{
    // Higher priority first; ties are broken by the random id
    public static final Comparator<Subscription> UUID_ORDER = new Comparator<Subscription>()
    {
        @Override
        public int compare(Subscription left, Subscription right)
        {
            // The arguments are swapped, so higher priority sorts first: for priorities 5 and 1,
            // compare(5, 1) is negative. Ties fall back to the ids, so the result is 0 only for
            // equal ids.
            int result = Integer.valueOf(right.getPriority()).compareTo(Integer.valueOf(left.getPriority()));

            if (result == 0) {
                result = right.uuid.compareTo(left.uuid);
            }
            return result;
        }
    };
    private final UUID uuid = UUID.randomUUID();
    private final CopyOnWriteArrayList<Runnable> pendingRunnables = new CopyOnWriteArrayList();

    private final ActivityContext listenerInfo;
    private final MessageDispatcher2 dispatcher;
    protected final Collection<Object> listeners;

    Subscription(ActivityContext listener, MessageDispatcher2 dispatcher, Collection<Object> listeners)
    {
        this.listenerInfo = listener;
        this.dispatcher = dispatcher;
        this.listeners = listeners;
    }

    public Class[] getHandledTypes()
    {
        return this.listenerInfo.getHandler().getHandledMessages();
    }

    public int getPriority()
    {
        return this.listenerInfo.getHandler().getPriority();
    }

    public boolean handlesType(Class<?> messageType)
    {
        return this.listenerInfo.getHandler().handlesMessage(messageType);
    }

    public void dispatch(MessagePublication publication, Object message)
    {
        // With no listeners the dispatcher is not called at all.
        if (!this.listeners.isEmpty())
            this.dispatcher.dispatch(publication, message, this.listeners);
    }

    public void addListener(Object listener)
    {
        this.listeners.add(listener);
        // The loop runs over a snapshot array, so changes to the list during the loop don't affect
        // this pass.
        Runnable[] runnables = this.pendingRunnables.toArray(new Runnable[0]);

        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }
}
