/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

/** Asks a renderer (instance 0) for its transport state. */
public abstract class GetTransportInfo extends ActionCallback {
    public GetTransportInfo(Service service) {
        super(service, "GetTransportInfo");
        setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new TransportInfo(TransportState.valueOf(invocation.getOutput("CurrentTransportState"))));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
