/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.controlpoint;

/** A GENA subscription, over jUPnP's. */
public abstract class SubscriptionCallback {
    final org.jupnp.controlpoint.SubscriptionCallback callback;

    protected SubscriptionCallback(org.jupnp.controlpoint.SubscriptionCallback callback) {
        this.callback = callback;
    }
}
