/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDAServiceType;

/** A UPnP device, over jUPnP's; two are equal when jUPnP's are (same identity). */
public abstract class Device {
    public final org.jupnp.model.meta.Device<?, ?, ?> device;

    protected Device(org.jupnp.model.meta.Device<?, ?, ?> device) {
        this.device = device;
    }

    /** The device's service of that type, or null. */
    public Service findService(UDAServiceType type) {
        org.jupnp.model.meta.Service<?, ?> service = device.findService(type.type);
        return service == null ? null : new Service(service);
    }

    public DeviceDetails getDetails() {
        return new DeviceDetails(device.getDetails());
    }

    public DeviceIdentity getIdentity() {
        return new DeviceIdentity(new org.teleal.cling.model.types.UDN(device.getIdentity().getUdn()));
    }

    public String getDisplayString() {
        return device.getDisplayString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && device.equals(((Device) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
