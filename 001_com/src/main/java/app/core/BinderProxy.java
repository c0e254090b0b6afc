/*
 * Base for binder client proxies: it keeps the remote binder and its interface descriptor, builds
 * request parcels stamped with that descriptor, and sends them.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * The descriptor token is written first, so callers append their arguments after it.
     * transactAndRead later recycles this parcel.
     */
    protected final Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    /**
     * The request parcel is recycled on every path. If a runtime exception is thrown, including
     * one that readException raises from the reply, the reply is recycled too; otherwise the
     * caller owns the returned reply.
     */
    protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
