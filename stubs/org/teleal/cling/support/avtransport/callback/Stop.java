/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Stops a renderer (instance 0). */
public abstract class Stop extends ActionCallback {
    public Stop(Service service) {
        super(service, "Stop");
        setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
