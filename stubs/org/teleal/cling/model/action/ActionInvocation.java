/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.action;

/** A sent action with its output values. */
public class ActionInvocation {
    private final org.jupnp.model.action.ActionInvocation<?> invocation;

    public ActionInvocation(org.jupnp.model.action.ActionInvocation<?> invocation) {
        this.invocation = invocation;
    }

    /** The output argument's value as a string, or null. */
    public String getOutput(String name) {
        org.jupnp.model.action.ActionArgumentValue<?> value = invocation.getOutput(name);
        return value == null || value.getValue() == null ? null : value.toString();
    }
}
