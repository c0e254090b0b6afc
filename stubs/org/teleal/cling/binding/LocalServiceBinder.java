/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.binding;

import org.teleal.cling.model.meta.LocalService;

/** Reads a service's actions and state from its class. */
public interface LocalServiceBinder {
    LocalService read(Class<?> clazz);
}
