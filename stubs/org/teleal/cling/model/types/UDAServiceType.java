/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.types;

/** A standard service type such as AVTransport. */
public class UDAServiceType {
    public final org.jupnp.model.types.UDAServiceType type;

    public UDAServiceType(String type) {
        this.type = new org.jupnp.model.types.UDAServiceType(type);
    }
}
