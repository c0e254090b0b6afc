/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Starts a renderer (instance 0) at normal speed. */
public abstract class Play extends ActionCallback {
    public Play(Service service) {
        super(service, "Play");
        setInput("InstanceID", "0");
        setInput("Speed", "1");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
