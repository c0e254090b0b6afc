/*
 * Base for a local Binder service: the constructor registers the object under its descriptor, and
 * onTransact routes each call to Binder's own handling or to the subclass's onCustomTransact.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean value;
        // Codes up to 0xffffff first have the caller's interface token checked; higher codes go to
        // Binder's handling and reach onCustomTransact only when it returns false.
        if (code <= 0xffffff) {
            data.enforceInterface(getInterfaceDescriptor());
            value = false;
        } else {
            value = super.onTransact(code, data, reply, flags);
        }
        if (value) {
            return true;
        }
        return onCustomTransact(code, data, reply, flags);
    }

    protected abstract boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

}
