/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

/** The devices the stack knows, over jUPnP's registry. */
public class Registry {
    private final org.jupnp.registry.Registry registry;

    public Registry(org.jupnp.registry.Registry registry) {
        this.registry = registry;
    }

    public org.jupnp.registry.Registry jupnp() {
        return registry;
    }

    public void addListener(final RegistryListener listener) {
        registry.addListener(new org.jupnp.registry.RegistryListener() {
            public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d) {
                listener.remoteDeviceDiscoveryStarted(Registry.this, new RemoteDevice(d));
            }

            public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d, Exception ex) {
                listener.remoteDeviceDiscoveryFailed(Registry.this, new RemoteDevice(d), ex);
            }

            public void remoteDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d) {
                listener.remoteDeviceAdded(Registry.this, new RemoteDevice(d));
            }

            public void remoteDeviceUpdated(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d) {
                listener.remoteDeviceUpdated(Registry.this, new RemoteDevice(d));
            }

            public void remoteDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d) {
                listener.remoteDeviceRemoved(Registry.this, new RemoteDevice(d));
            }

            public void localDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice d) {
                listener.localDeviceAdded(Registry.this, new LocalDevice(d));
            }

            public void localDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice d) {
                listener.localDeviceRemoved(Registry.this, new LocalDevice(d));
            }

            public void beforeShutdown(org.jupnp.registry.Registry r) {
                listener.beforeShutdown(Registry.this);
            }

            public void afterShutdown() {
                listener.afterShutdown();
            }
        });
    }

    public Collection<RemoteDevice> getRemoteDevices() {
        List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
        for (org.jupnp.model.meta.RemoteDevice d : registry.getRemoteDevices()) {
            devices.add(new RemoteDevice(d));
        }
        return devices;
    }

    /** The known device with that UDN, or null. */
    public Device getDevice(UDN udn, boolean rootOnly) {
        org.jupnp.model.meta.Device<?, ?, ?> d = registry.getDevice(udn.udn, rootOnly);
        if (d instanceof org.jupnp.model.meta.RemoteDevice) {
            return new RemoteDevice((org.jupnp.model.meta.RemoteDevice) d);
        }
        return d == null ? null : new LocalDevice((org.jupnp.model.meta.LocalDevice) d);
    }

    public void removeAllRemoteDevices() {
        registry.removeAllRemoteDevices();
    }

    public void addDevice(LocalDevice device) {
        registry.addDevice((org.jupnp.model.meta.LocalDevice) device.device);
    }
}
