/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

/** A device found on the network. */
public class RemoteDevice extends Device {
    public RemoteDevice(org.jupnp.model.meta.RemoteDevice device) {
        super(device);
    }
}
