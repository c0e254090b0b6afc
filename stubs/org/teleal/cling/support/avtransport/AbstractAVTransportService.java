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
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;

/**
 * AVTransport:1 (set the URI, play, pause, stop, seek, transport state, media and position info,
 * current actions). The UPnP actions (jUPnP-bound below) hand on to the Cling-typed methods a
 * renderer implements.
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
        @UpnpStateVariable(name = "A_ARG_TYPE_SeekTarget", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NumberOfTracks", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentMediaDuration", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NextAVTransportURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NextAVTransportURIMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "PlaybackStorageMedium", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RecordStorageMedium", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RecordMediumWriteStatus", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrack", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackDuration", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RelativeTimePosition", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AbsoluteTimePosition", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RelativeCounterPosition", datatype = "i4", sendEvents = false),
        @UpnpStateVariable(name = "AbsoluteCounterPosition", datatype = "i4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTransportActions", datatype = "string", sendEvents = false)})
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

    public abstract MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException;

    public abstract PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException;

    public abstract TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws AVTransportException;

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

    @UpnpAction(name = "GetMediaInfo", out = {
            @UpnpOutputArgument(name = "NrTracks", stateVariable = "NumberOfTracks", getterName = "getNumberOfTracks"),
            @UpnpOutputArgument(name = "MediaDuration", stateVariable = "CurrentMediaDuration", getterName = "getMediaDuration"),
            @UpnpOutputArgument(name = "CurrentURI", stateVariable = "AVTransportURI", getterName = "getCurrentURI"),
            @UpnpOutputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData", getterName = "getCurrentURIMetaData"),
            @UpnpOutputArgument(name = "NextURI", stateVariable = "NextAVTransportURI", getterName = "getNextURI"),
            @UpnpOutputArgument(name = "NextURIMetaData", stateVariable = "NextAVTransportURIMetaData", getterName = "getNextURIMetaData"),
            @UpnpOutputArgument(name = "PlayMedium", stateVariable = "PlaybackStorageMedium", getterName = "getPlayMedium"),
            @UpnpOutputArgument(name = "RecordMedium", stateVariable = "RecordStorageMedium", getterName = "getRecordMedium"),
            @UpnpOutputArgument(name = "WriteStatus", stateVariable = "RecordMediumWriteStatus", getterName = "getWriteStatus")})
    public MediaInfo upnpGetMediaInfo(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        return getMediaInfo(id(instanceId));
    }

    @UpnpAction(name = "GetPositionInfo", out = {
            @UpnpOutputArgument(name = "Track", stateVariable = "CurrentTrack", getterName = "getTrack"),
            @UpnpOutputArgument(name = "TrackDuration", stateVariable = "CurrentTrackDuration", getterName = "getTrackDuration"),
            @UpnpOutputArgument(name = "TrackMetaData", stateVariable = "CurrentTrackMetaData", getterName = "getTrackMetaData"),
            @UpnpOutputArgument(name = "TrackURI", stateVariable = "CurrentTrackURI", getterName = "getTrackURI"),
            @UpnpOutputArgument(name = "RelTime", stateVariable = "RelativeTimePosition", getterName = "getRelTime"),
            @UpnpOutputArgument(name = "AbsTime", stateVariable = "AbsoluteTimePosition", getterName = "getAbsTime"),
            @UpnpOutputArgument(name = "RelCount", stateVariable = "RelativeCounterPosition", getterName = "getRelCount"),
            @UpnpOutputArgument(name = "AbsCount", stateVariable = "AbsoluteCounterPosition", getterName = "getAbsCount")})
    public PositionInfo upnpGetPositionInfo(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        return getPositionInfo(id(instanceId));
    }

    /** The actions as a comma-separated list, as the LastChange event gives them. */
    @UpnpAction(name = "GetCurrentTransportActions", out = @UpnpOutputArgument(name = "Actions", stateVariable = "CurrentTransportActions"))
    public String upnpGetCurrentTransportActions(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        return new AVTransportVariable.CurrentTransportActions(getCurrentTransportActions(id(instanceId))).getValue();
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
