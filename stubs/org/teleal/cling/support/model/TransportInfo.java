/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.model;

/** A renderer's transport state; a new one has no media. */
public class TransportInfo {
    private final TransportState state;

    public TransportInfo() {
        this(TransportState.NO_MEDIA_PRESENT);
    }

    public TransportInfo(TransportState state) {
        this.state = state;
    }

    public TransportState getCurrentTransportState() {
        return state;
    }
}
