/*
 * Abstract Future that adds no members; subclasses implement every Future method.
 */
package app.core;

import java.util.concurrent.Future;

public abstract class FutureResult<V> implements Future<V> {
}
