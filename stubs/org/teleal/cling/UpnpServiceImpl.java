/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/**
 * Builds and starts a jUPnP stack; subclasses choose the control point and router, as in Cling.
 */
public class UpnpServiceImpl implements UpnpService {
    private final UpnpServiceConfiguration configuration;
    private final org.jupnp.UpnpServiceImpl service;
    private Registry clingRegistry;
    private ControlPoint clingControlPoint;

    public UpnpServiceImpl(UpnpServiceConfiguration config) {
        configuration = config;
        service = new org.jupnp.UpnpServiceImpl(config.jupnp()) {
            @Override
            protected org.jupnp.protocol.ProtocolFactory createProtocolFactory() {
                return new ProtocolFactory(this);
            }

            @Override
            protected org.jupnp.transport.Router createRouter(org.jupnp.protocol.ProtocolFactory pf, org.jupnp.registry.Registry r) {
                return (org.jupnp.transport.Router) (Object) UpnpServiceImpl.this.createRouter((ProtocolFactory) pf, wrap(r));
            }

            @Override
            protected org.jupnp.controlpoint.ControlPoint createControlPoint(org.jupnp.protocol.ProtocolFactory pf, org.jupnp.registry.Registry r) {
                clingControlPoint = UpnpServiceImpl.this.createControlPoint((ProtocolFactory) pf, wrap(r));
                return (org.jupnp.controlpoint.ControlPoint) (Object) clingControlPoint;
            }
        };
        service.startup();
    }

    private Registry wrap(org.jupnp.registry.Registry r) {
        if (clingRegistry == null) {
            clingRegistry = new Registry(r);
        }
        return clingRegistry;
    }

    protected ControlPoint createControlPoint(ProtocolFactory protocolFactory, Registry registry) {
        return new ControlPointImpl(getConfiguration(), protocolFactory, registry);
    }

    protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
        return new org.teleal.cling.android.AndroidWifiSwitchableRouter(getConfiguration(), protocolFactory, null, null);
    }

    public UpnpServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Registry getRegistry() {
        return clingRegistry;
    }

    public ControlPoint getControlPoint() {
        return clingControlPoint;
    }

    public void shutdown() {
        service.shutdown();
    }
}
