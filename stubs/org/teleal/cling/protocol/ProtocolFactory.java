/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.protocol;

import org.teleal.cling.model.message.header.UpnpHeader;

/** jUPnP's protocol factory with Cling's search call. */
public class ProtocolFactory extends org.jupnp.protocol.ProtocolFactoryImpl {
    public ProtocolFactory(org.jupnp.UpnpService upnpService) {
        super(upnpService);
    }

    public Runnable createSendingSearch(UpnpHeader searchTarget, int mxSeconds) {
        return createSendingSearch(searchTarget.header, mxSeconds);
    }
}
