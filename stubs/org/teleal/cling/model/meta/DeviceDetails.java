/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

/** A device's names. */
public class DeviceDetails {
    final org.jupnp.model.meta.DeviceDetails details;

    DeviceDetails(org.jupnp.model.meta.DeviceDetails details) {
        this.details = details;
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturer, ModelDetails model) {
        this(new org.jupnp.model.meta.DeviceDetails(friendlyName, manufacturer.details, model.details));
    }

    public String getFriendlyName() {
        return details.getFriendlyName();
    }

    public String getModelName() {
        return details.getModelDetails() == null ? null : details.getModelDetails().getModelName();
    }
}
