/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/**
 * One action sent to a remote service; success or failure is called on a stack thread. An action
 * the service lacks fails at once, with no response.
 */
public abstract class ActionCallback {
    private final org.jupnp.model.meta.Action<?> action;
    private final String actionName;
    protected final org.jupnp.model.action.ActionInvocation<?> invocation;

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected ActionCallback(Service service, String actionName) {
        this.actionName = actionName;
        this.action = service.service.getAction(actionName);
        this.invocation = action == null ? null : new org.jupnp.model.action.ActionInvocation(action);
    }

    /** Sets an input argument; jUPnP converts the string form to the argument's type. */
    protected void setInput(String name, Object value) {
        if (invocation != null) {
            invocation.setInput(name, value);
        }
    }

    void executeOn(org.jupnp.controlpoint.ControlPoint controlPoint) {
        if (invocation == null) {
            failure(null, null, "Service has no action " + actionName);
            return;
        }
        controlPoint.execute(new org.jupnp.controlpoint.ActionCallback(invocation) {
            @Override
            public void success(org.jupnp.model.action.ActionInvocation inv) {
                ActionCallback.this.success(new ActionInvocation(inv));
            }

            @Override
            public void failure(org.jupnp.model.action.ActionInvocation inv, org.jupnp.model.message.UpnpResponse response, String defaultMsg) {
                ActionCallback.this.failure(new ActionInvocation(inv), response == null ? null : new UpnpResponse(response), defaultMsg);
            }
        });
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
