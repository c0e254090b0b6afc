/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.avtransport;

import java.beans.PropertyChangeSupport;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.TransportInfo;

/**
 * AVTransport:1 (set the URI, play, pause, stop, seek, transport state). The UPnP actions
 * (jUPnP-bound below) hand on to the Cling-typed methods a renderer implements.
 */
@UpnpService(serviceId = @UpnpServiceId("AVTransport"), serviceType = @UpnpServiceType(value = "AVTransport", version = 1))
@UpnpStateVariables(preferFields = false, value = {
        @UpnpStateVariable(name = "LastChange", datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURIMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportState", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportStatus", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportPlaySpeed", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SeekMode", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SeekTarget", datatype = "string", sendEvents = false)})
public abstract class AbstractAVTransportService {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final LastChange lastChange;

    protected AbstractAVTransportService(LastChange lastChange) {
        this.lastChange = lastChange;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    public void fireLastChange() {
        lastChange.fire(getPropertyChangeSupport());
    }

    /** The evented LastChange variable, as jUPnP reads it for a new subscriber. */
    public String getLastChange() {
        return lastChange.toString();
    }

    public abstract void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
            throws AVTransportException;

    public abstract void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException;

    public abstract void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException;

    public abstract void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException;

    public abstract void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException;

    public abstract TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException;

    private static UnsignedIntegerFourBytes id(org.jupnp.model.types.UnsignedIntegerFourBytes instanceId) {
        return new UnsignedIntegerFourBytes(instanceId.getValue());
    }

    @UpnpAction(name = "SetAVTransportURI")
    public void upnpSetAVTransportURI(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "CurrentURI", stateVariable = "AVTransportURI") String currentURI,
            @UpnpInputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData") String metaData)
            throws AVTransportException {
        setAVTransportURI(id(instanceId), currentURI, metaData);
    }

    @UpnpAction(name = "Play")
    public void upnpPlay(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Speed", stateVariable = "TransportPlaySpeed") String speed) throws AVTransportException {
        play(id(instanceId), speed);
    }

    @UpnpAction(name = "Pause")
    public void upnpPause(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        pause(id(instanceId));
    }

    @UpnpAction(name = "Stop")
    public void upnpStop(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        stop(id(instanceId));
    }

    @UpnpAction(name = "Seek")
    public void upnpSeek(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Unit", stateVariable = "A_ARG_TYPE_SeekMode") String unit,
            @UpnpInputArgument(name = "Target", stateVariable = "A_ARG_TYPE_SeekTarget") String target) throws AVTransportException {
        seek(id(instanceId), unit, target);
    }

    @UpnpAction(name = "GetTransportInfo", out = {
            @UpnpOutputArgument(name = "CurrentTransportState", stateVariable = "TransportState", getterName = "getState"),
            @UpnpOutputArgument(name = "CurrentTransportStatus", stateVariable = "TransportStatus", getterName = "getStatus"),
            @UpnpOutputArgument(name = "CurrentSpeed", stateVariable = "TransportPlaySpeed", getterName = "getSpeed")})
    public TransportInfoValues upnpGetTransportInfo(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        return new TransportInfoValues(getTransportInfo(id(instanceId)));
    }

    /** GetTransportInfo's outputs as strings. */
    public static class TransportInfoValues {
        private final TransportInfo info;

        TransportInfoValues(TransportInfo info) {
            this.info = info;
        }

        public String getState() {
            return info.getCurrentTransportState().name();
        }

        public String getStatus() {
            return "OK";
        }

        public String getSpeed() {
            return "1";
        }
    }
}
