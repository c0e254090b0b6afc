/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.renderingcontrol;

/** RenderingControl's own error codes. */
public enum RenderingControlErrorCode {
    INVALID_INSTANCE_ID(702, "The specified instanceID is invalid for this RenderingControl");

    final int code;
    final String description;

    RenderingControlErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
