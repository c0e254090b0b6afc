/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.message.header;

/** An SSDP header such as a search target, over jUPnP's. */
public class UpnpHeader {
    public final org.jupnp.model.message.header.UpnpHeader<?> header;

    public UpnpHeader(org.jupnp.model.message.header.UpnpHeader<?> header) {
        this.header = header;
    }

    public String getString() {
        return header.getString();
    }
}
