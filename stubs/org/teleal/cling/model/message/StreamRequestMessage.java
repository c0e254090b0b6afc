/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.message;

/** A message the router sends, over jUPnP's. */
public class StreamRequestMessage {
    public final org.jupnp.model.message.StreamRequestMessage message;

    public StreamRequestMessage(org.jupnp.model.message.StreamRequestMessage message) {
        this.message = message;
    }
}
