/*
 * Binder base that registers itself under the given descriptor and dispatches transactions. Codes
 * above 16777215 go to Binder's default handling, the rest are checked against the descriptor, and
 * whatever remains unhandled reaches handleTransaction.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {
  protected InterfaceStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean handled;
    if (code > 16777215) {
      handled = super.onTransact(code, data, reply, flags);
    } else {
      // A caller token other than this descriptor makes enforceInterface throw before
      // handleTransaction runs.
      data.enforceInterface(getInterfaceDescriptor());
      handled = false;
    }
    if (handled) {
      return true;
    }
    return handleTransaction(code, data, reply, flags);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  protected abstract boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
