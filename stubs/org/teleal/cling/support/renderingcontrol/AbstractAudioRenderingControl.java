/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.renderingcontrol;

import java.beans.PropertyChangeSupport;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.Channel;

/**
 * RenderingControl:1 with volume and mute. The UPnP actions (jUPnP-bound below) hand on to the
 * Cling-typed methods a renderer implements.
 */
@UpnpService(serviceId = @UpnpServiceId("RenderingControl"), serviceType = @UpnpServiceType(value = "RenderingControl", version = 1))
@UpnpStateVariables(preferFields = false, value = {
        @UpnpStateVariable(name = "LastChange", datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_Channel", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "Mute", datatype = "boolean", sendEvents = false),
        @UpnpStateVariable(name = "Volume", datatype = "ui2", sendEvents = false, allowedValueMinimum = 0, allowedValueMaximum = 100)})
public abstract class AbstractAudioRenderingControl {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final LastChange lastChange;

    protected AbstractAudioRenderingControl(LastChange lastChange) {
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

    protected Channel getChannel(String channelName) throws RenderingControlException {
        try {
            return Channel.valueOf(channelName);
        } catch (IllegalArgumentException e) {
            throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "Unsupported audio channel: " + channelName);
        }
    }

    public abstract boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException;

    public abstract UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException;

    public abstract void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) throws RenderingControlException;

    public abstract void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
            throws RenderingControlException;

    @UpnpAction(name = "GetMute", out = @UpnpOutputArgument(name = "CurrentMute", stateVariable = "Mute"))
    public boolean upnpGetMute(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channel) throws RenderingControlException {
        return getMute(new UnsignedIntegerFourBytes(instanceId.getValue()), channel);
    }

    @UpnpAction(name = "GetVolume", out = @UpnpOutputArgument(name = "CurrentVolume", stateVariable = "Volume"))
    public org.jupnp.model.types.UnsignedIntegerTwoBytes upnpGetVolume(
            @UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channel) throws RenderingControlException {
        return new org.jupnp.model.types.UnsignedIntegerTwoBytes(getVolume(new UnsignedIntegerFourBytes(instanceId.getValue()), channel).getValue());
    }

    @UpnpAction(name = "SetMute")
    public void upnpSetMute(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channel,
            @UpnpInputArgument(name = "DesiredMute", stateVariable = "Mute") boolean desiredMute) throws RenderingControlException {
        setMute(new UnsignedIntegerFourBytes(instanceId.getValue()), channel, desiredMute);
    }

    @UpnpAction(name = "SetVolume")
    public void upnpSetVolume(@UpnpInputArgument(name = "InstanceID") org.jupnp.model.types.UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channel,
            @UpnpInputArgument(name = "DesiredVolume", stateVariable = "Volume") org.jupnp.model.types.UnsignedIntegerTwoBytes desiredVolume)
            throws RenderingControlException {
        setVolume(new UnsignedIntegerFourBytes(instanceId.getValue()), channel, new UnsignedIntegerTwoBytes(desiredVolume.getValue()));
    }
}
