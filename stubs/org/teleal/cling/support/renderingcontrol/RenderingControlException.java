/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.renderingcontrol;

import org.teleal.cling.model.types.ErrorCode;

/** A refused RenderingControl action; the controller gets its code. */
public class RenderingControlException extends org.jupnp.model.action.ActionException {
    public RenderingControlException(ErrorCode errorCode, String message) {
        super(errorCode.getCode(), message);
    }

    public RenderingControlException(RenderingControlErrorCode errorCode) {
        super(errorCode.code, errorCode.description);
    }
}
