/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.connectionmanager;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.teleal.cling.support.model.ProtocolInfo;

/** ConnectionManager:1: tells a controller which media the renderer takes (GetProtocolInfo). */
@UpnpService(serviceId = @UpnpServiceId("ConnectionManager"), serviceType = @UpnpServiceType(value = "ConnectionManager", version = 1))
@UpnpStateVariables({
        @UpnpStateVariable(name = "SourceProtocolInfo", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "SinkProtocolInfo", datatype = "string", sendEvents = false)})
public class ConnectionManagerService {
    protected final List<ProtocolInfo> sourceProtocolInfo = new ArrayList<ProtocolInfo>();
    protected final List<ProtocolInfo> sinkProtocolInfo = new ArrayList<ProtocolInfo>();

    @UpnpAction(name = "GetProtocolInfo", out = {
            @UpnpOutputArgument(name = "Source", stateVariable = "SourceProtocolInfo", getterName = "getSource"),
            @UpnpOutputArgument(name = "Sink", stateVariable = "SinkProtocolInfo", getterName = "getSink")})
    public ConnectionManagerService upnpGetProtocolInfo() {
        return this;
    }

    public String getSource() {
        return join(sourceProtocolInfo);
    }

    public String getSink() {
        return join(sinkProtocolInfo);
    }

    private static String join(List<ProtocolInfo> infos) {
        StringBuilder sb = new StringBuilder();
        for (ProtocolInfo info : infos) {
            sb.append(sb.length() > 0 ? "," : "").append(info);
        }
        return sb.toString();
    }
}
