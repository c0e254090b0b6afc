/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.message.header.UpnpHeader;

/** Sends searches and actions to remote devices. */
public interface ControlPoint {
    void search(int mxSeconds);

    void search(UpnpHeader searchType, int mxSeconds);

    void execute(ActionCallback callback);

    void execute(SubscriptionCallback callback);
}
