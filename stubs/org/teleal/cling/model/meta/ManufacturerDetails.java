/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

/** A device's maker. */
public class ManufacturerDetails {
    final org.jupnp.model.meta.ManufacturerDetails details;

    public ManufacturerDetails(String manufacturer, String uri) {
        details = new org.jupnp.model.meta.ManufacturerDetails(manufacturer, uri);
    }
}
