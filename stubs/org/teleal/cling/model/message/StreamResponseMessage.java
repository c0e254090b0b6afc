/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.message;

/** A message the router sends, over jUPnP's. */
public class StreamResponseMessage {
    public final org.jupnp.model.message.StreamResponseMessage message;

    public StreamResponseMessage(org.jupnp.model.message.StreamResponseMessage message) {
        this.message = message;
    }
}
