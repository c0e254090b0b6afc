/*
 * Adapts a Promise to the FutureResult interface. Both get methods block on the promise's retrieve
 * call and wrap any throwable in an ExecutionException, and isDone reports whether the promise has
 * been delivered.
 */
package app.core;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class FutureAdapter<V> extends FutureResult<V> {
    private Promise<V, ?> task;

    public FutureAdapter(Promise<V, ?> bp)
    {
        task = bp;
    }

    @Override
    public V get() throws ExecutionException
    {
        try {
            return task.retrieve();
        } catch (Throwable t) {
            throw new ExecutionException(t);
        }
    }

    @Override
    public boolean isDone()
    {
        return task.isDelivered();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException
    {
        try {
            return task.retrieve(timeout, unit);
        } catch (Throwable t) {
            throw new ExecutionException(t);
        }
    }

    /**
     * Cancellation is not supported: this always returns false and leaves the promise alone, and
     * isCancelled always reports false.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return false;
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }
}
