/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

import org.jupnp.model.ValidationException;
import org.teleal.cling.model.types.UDADeviceType;

/** A device this stack serves. */
public class LocalDevice extends Device {
    public LocalDevice(org.jupnp.model.meta.LocalDevice device) {
        super(device);
    }

    public LocalDevice(DeviceIdentity identity, UDADeviceType type, DeviceDetails details, Icon icon, LocalService[] services)
            throws ValidationException {
        super(new org.jupnp.model.meta.LocalDevice(identity.identity, type.type, details.details,
                icon == null ? new org.jupnp.model.meta.Icon[0] : new org.jupnp.model.meta.Icon[] {icon.icon}, jupnp(services)));
    }

    private static org.jupnp.model.meta.LocalService[] jupnp(LocalService[] services) {
        org.jupnp.model.meta.LocalService[] result = new org.jupnp.model.meta.LocalService[services.length];
        for (int i = 0; i < services.length; i++) {
            result[i] = (org.jupnp.model.meta.LocalService) services[i].service;
        }
        return result;
    }
}
