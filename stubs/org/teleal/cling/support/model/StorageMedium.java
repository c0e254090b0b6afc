/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.model;

/** Where the media comes from. */
public enum StorageMedium {
    NETWORK
}
