/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model;

/** Makes and holds a local service's implementation. */
public interface ServiceManager<T> {
    T getImplementation();
}
