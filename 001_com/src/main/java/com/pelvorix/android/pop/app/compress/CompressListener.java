/*
 * Declares start and stop callbacks for compression work.
 */
package com.pelvorix.android.pop.app.compress;

public interface CompressListener {
	public void onStart();

	public void onStop();
}
