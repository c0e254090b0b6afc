/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;

/**
 * jUPnP's control point; every search, also jUPnP's own, goes through search(UpnpHeader, int) so
 * that a subclass sees it.
 */
public class ControlPointImpl extends org.jupnp.controlpoint.ControlPointImpl implements ControlPoint {

    public ControlPointImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Registry registry) {
        super(configuration.jupnp(), protocolFactory, registry.jupnp());
    }

    @Override
    public ProtocolFactory getProtocolFactory() {
        return (ProtocolFactory) super.getProtocolFactory();
    }

    @Override
    public void search(org.jupnp.model.message.header.UpnpHeader searchType, int mxSeconds) {
        search(new UpnpHeader(searchType), mxSeconds);
    }

    public void search(UpnpHeader searchType, int mxSeconds) {
        getConfiguration().getAsyncProtocolExecutor().execute(getProtocolFactory().createSendingSearch(searchType, mxSeconds));
    }

    public void execute(ActionCallback callback) {
        callback.executeOn(this);
    }

    public void execute(SubscriptionCallback callback) {
        super.execute(callback.callback);
    }
}
