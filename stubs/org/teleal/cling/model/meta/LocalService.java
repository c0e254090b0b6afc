/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ServiceManager;

/** A service this stack serves; its manager makes the implementation that answers actions. */
public class LocalService extends Service {
    public LocalService(org.jupnp.model.meta.LocalService<?> service) {
        super(service);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setManager(ServiceManager manager) {
        ((org.jupnp.model.meta.LocalService) service).setManager((org.jupnp.model.ServiceManager) manager);
    }
}
