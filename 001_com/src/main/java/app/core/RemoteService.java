/*
 * Extends IInterface without adding methods, so implementers only supply asBinder.
 */
package app.core;

import android.os.IInterface;

public interface RemoteService extends IInterface {
}
