/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.types;

/** A standard device type such as MediaRenderer. */
public class UDADeviceType {
    public final org.jupnp.model.types.UDADeviceType type;

    public UDADeviceType(String type, int version) {
        this.type = new org.jupnp.model.types.UDADeviceType(type, version);
    }
}
