/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

/** A device's service, over jUPnP's. */
public class Service {
    public final org.jupnp.model.meta.Service<?, ?> service;

    public Service(org.jupnp.model.meta.Service<?, ?> service) {
        this.service = service;
    }
}
