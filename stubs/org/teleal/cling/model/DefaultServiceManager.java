/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

/** jUPnP's service manager: the implementation is made on first use by createServiceInstance. */
public class DefaultServiceManager<T> extends org.jupnp.model.DefaultServiceManager<T> implements ServiceManager<T> {
    @SuppressWarnings("unchecked")
    public DefaultServiceManager(LocalService service) {
        super((org.jupnp.model.meta.LocalService<T>) service.service);
    }
}
