/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.avtransport;

/** A refused AVTransport action; the controller gets its code. */
public class AVTransportException extends org.jupnp.model.action.ActionException {
    public AVTransportException(int errorCode, String message) {
        super(errorCode, message);
    }
}
