/*
 * Single-method callback that receives an AsyncResult through onResult.
 */
package app.core;

public interface ResultCallback<T> {
    public void onResult(AsyncResult<T> result);
}
