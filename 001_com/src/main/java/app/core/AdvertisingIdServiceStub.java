/*
 * Turns a raw IBinder into an AdvertisingIdService, reusing the binder's local implementation when
 * it has one and otherwise wrapping the binder in AdvertisingIdServiceProxy.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends RemoteBinderStub implements AdvertisingIdService {
    public static AdvertisingIdService asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return queryLocalInterface instanceof AdvertisingIdService ? (AdvertisingIdService) queryLocalInterface : new AdvertisingIdServiceProxy(iBinder);
    }
}
