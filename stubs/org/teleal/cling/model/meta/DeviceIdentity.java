/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

/** A device's UDN. */
public class DeviceIdentity {
    final org.jupnp.model.meta.DeviceIdentity identity;
    private final UDN udn;

    public DeviceIdentity(UDN udn) {
        this.udn = udn;
        identity = new org.jupnp.model.meta.DeviceIdentity(udn.udn);
    }

    public UDN getUdn() {
        return udn;
    }
}
