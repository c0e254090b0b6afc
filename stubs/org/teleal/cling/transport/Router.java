/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.transport;

/** The stack's network side (SSDP datagrams, HTTP streams). */
public interface Router {
    boolean enable();

    boolean disable();
}
