/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling;

import org.teleal.cling.transport.spi.NetworkAddressFactory;

/** The stack's settings; jupnp() is the jUPnP configuration that does the work. */
public interface UpnpServiceConfiguration {
    NetworkAddressFactory createNetworkAddressFactory();

    org.jupnp.UpnpServiceConfiguration jupnp();
}
