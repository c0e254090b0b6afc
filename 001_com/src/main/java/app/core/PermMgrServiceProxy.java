/*
 * Acts as the client side of a Binder interface: each method writes the interface token, then its
 * arguments, into a Parcel, calls transact with its own code, and reads the reply. Calls are
 * synchronous (flags 0), and readException rethrows any exception the service reported before any
 * return value is read.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class PermMgrServiceProxy implements IInterface {

    /**
     * Supplied by the caller and used for every transaction; asBinder returns this same object.
     */
    private IBinder remote;

    public PermMgrServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public int getServiceVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // Every method writes the same interface token first, and it must match the descriptor
            // the remote service expects.
            data.writeInterfaceToken("com.pelvorix.fenlerex.permmgrservice.service.IESPermMgrService");
            remote.transact(6, data, reply, 0);
            // Checked before the return value is read, so a remote failure surfaces as an
            // exception instead of a meaningless int.
            reply.readException();
            return reply.readInt();
        } finally {
            // Both parcels are recycled in finally, whether the call succeeds or throws.
            reply.recycle();
            data.recycle();
        }
    }

    public void grantPermission(String pkg, String perm) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pelvorix.fenlerex.permmgrservice.service.IESPermMgrService");
            // pkg is written before perm, so the service must read them in that order.
            data.writeString(pkg);
            data.writeString(perm);
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void revokePermission(String pkg, String perm) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pelvorix.fenlerex.permmgrservice.service.IESPermMgrService");
            data.writeString(pkg);
            data.writeString(perm);
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public String getPermissionValue(String pkg, String perm) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pelvorix.fenlerex.permmgrservice.service.IESPermMgrService");
            data.writeString(pkg);
            data.writeString(perm);
            remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pelvorix.fenlerex.permmgrservice.service.IESPermMgrService");
            remote.transact(5, data, reply, 0);
            reply.readException();
            // Booleans travel as ints, and any nonzero value means true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean setEnabled(boolean enable) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pelvorix.fenlerex.permmgrservice.service.IESPermMgrService");
            // true is sent as 1 and false as 0; the reply is another int decoded the same way.
            data.writeInt(enable ? 1 : 0);
            remote.transact(1, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
