/*
 * A callback pair that marks the start of an operation and its end with an untyped result.
 */
package com.pelvorix.fenlerex.explorer.netfs;

public interface INetRefreshCallback {
	public void operation_start();
	public void operation_end(Object result);
}
