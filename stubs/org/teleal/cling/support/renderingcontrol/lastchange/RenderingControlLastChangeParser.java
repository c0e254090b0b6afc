/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.renderingcontrol.lastchange;

import org.teleal.cling.support.lastchange.LastChangeParser;

/** LastChange events of RenderingControl. */
public class RenderingControlLastChangeParser extends LastChangeParser {
    @Override
    protected String getNamespace() {
        return "urn:schemas-upnp-org:metadata-1-0/RCS/";
    }
}
