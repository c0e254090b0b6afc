/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.message;

/** A message the router sends, over jUPnP's. */
public class OutgoingDatagramMessage {
    public final org.jupnp.model.message.OutgoingDatagramMessage message;

    public OutgoingDatagramMessage(org.jupnp.model.message.OutgoingDatagramMessage message) {
        this.message = message;
    }
}
