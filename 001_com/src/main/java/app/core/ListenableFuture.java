/*
 * A Future whose implementations also take a Runnable listener together with the Executor to run
 * it on.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
	void addListener(Runnable listener, Executor executor);
}
