/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** A device icon, read from a stream. */
public class Icon {
    final org.jupnp.model.meta.Icon icon;

    public Icon(String mimeType, int width, int height, int depth, URI uri, InputStream in) throws IOException {
        icon = new org.jupnp.model.meta.Icon(mimeType, width, height, depth, uri.toString(), in);
    }
}
