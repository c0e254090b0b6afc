/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

/** A device's model. */
public class ModelDetails {
    final org.jupnp.model.meta.ModelDetails details;

    public ModelDetails(String name, String description, String number, String uri) {
        details = new org.jupnp.model.meta.ModelDetails(name, description, number, uri);
    }
}
