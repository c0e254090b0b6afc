/*
 * RenderingControl UPnP service that maps volume and mute actions to the DlnaMediaPlayer stored
 * under each instance ID in a map shared with the renderer. Each action first rejects any channel
 * other than Master, then looks up the player and fails with INVALID_INSTANCE_ID when none is
 * found. Mute is not stored separately; it is read back as volume zero.
 */
package com.pelvorix.dlna.render;

import app.core.DlnaLog;

import com.pelvorix.dlna.render.player.DlnaMediaPlayer;

import java.util.Map;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.Channel;
import org.teleal.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.teleal.cling.support.renderingcontrol.RenderingControlErrorCode;
import org.teleal.cling.support.renderingcontrol.RenderingControlException;

/**
 * 控制音量的控制器
 */
public class RenderingControlService extends AbstractAudioRenderingControl {

	/**
	 * The constructor stores the map reference, so players added to the map later are found by
	 * later actions.
	 */
	private final Map<UnsignedIntegerFourBytes, DlnaMediaPlayer> players;

	public RenderingControlService(final LastChange lastChange,
			final Map<UnsignedIntegerFourBytes, DlnaMediaPlayer> players2) {
		super(lastChange);
		players = players2;
	}

	/**
	 * Only Master passes; any other name fails with ARGUMENT_VALUE_INVALID, and the name is put in
	 * the message.
	 */
	protected void checkChannel(final String channelName) throws RenderingControlException {
		if (!getChannel(channelName).equals(Channel.Master))
			throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID,
					"Unsupported audio channel: " + channelName);
	}

	protected DlnaMediaPlayer getPlayer(final UnsignedIntegerFourBytes instanceId) throws RenderingControlException {
		final DlnaMediaPlayer player2 = getPlayers().get(instanceId);

		if (player2 == null) {
			throw new RenderingControlException(RenderingControlErrorCode.INVALID_INSTANCE_ID);
		}
		return player2;
	}

	protected Map<UnsignedIntegerFourBytes, DlnaMediaPlayer> getPlayers() {
		return players;
	}

	@Override
	@UpnpAction(out = @UpnpOutputArgument(name = "CurrentMute", stateVariable = "Mute"))
	public boolean getMute(
			@UpnpInputArgument(name = "InstanceID") final UnsignedIntegerFourBytes instanceId,
			@UpnpInputArgument(name = "Channel") final String channelName)
			throws RenderingControlException {
		DlnaLog.d("getMute");
		checkChannel(channelName);
		// Derived, not stored: a volume of 0 reports true and a volume of 25 reports false.
		return getPlayer(instanceId).getVolume() == 0;
	}

	@Override
	@UpnpAction(out = @UpnpOutputArgument(name = "CurrentVolume", stateVariable = "Volume"))
	public UnsignedIntegerTwoBytes getVolume(
			@UpnpInputArgument(name = "InstanceID") final UnsignedIntegerFourBytes instanceId,
			@UpnpInputArgument(name = "Channel") final String channelName)
			throws RenderingControlException {
		checkChannel(channelName);
		final int volume = getPlayer(instanceId).getVolume();
		DlnaLog.d("getVolume = " + volume + " channel = " + channelName);
		// UnsignedIntegerTwoBytes accepts 0 to 65535, so the player's volume must fall in that
		// range to be returned.
		return new UnsignedIntegerTwoBytes(volume);
	}

	@Override
	@UpnpAction
	public void setMute(
			@UpnpInputArgument(name = "InstanceID") final UnsignedIntegerFourBytes instanceId,
			@UpnpInputArgument(name = "Channel") final String channelName,
			@UpnpInputArgument(name = "DesiredMute", stateVariable = "Mute") final boolean desiredMute)
			throws RenderingControlException {
		DlnaLog.d("setMute() -----> desiredMute:" + desiredMute);
		checkChannel(channelName);
		// Unlike the other actions, the player lookup sits inside the try, so an unknown instance
		// ID is only logged here and the action returns normally. A bad channel still fails before
		// this point.
		try {
			getPlayer(instanceId).mute(desiredMute);
		} catch (Exception e) {
			DlnaLog.d("setMute() throw exception " + e);
		}
	}

	@Override
	@UpnpAction
	public void setVolume(
			@UpnpInputArgument(name = "InstanceID") final UnsignedIntegerFourBytes instanceId,
			@UpnpInputArgument(name = "Channel") final String channelName,
			@UpnpInputArgument(name = "DesiredVolume", stateVariable = "Volume") final UnsignedIntegerTwoBytes desiredVolume)
			throws RenderingControlException {
		checkChannel(channelName);
		// The unsigned two-byte value (0 to 65535) is passed on unscaled; for example, a
		// DesiredVolume of 40 becomes setVolume(40).
		final int value = desiredVolume.getValue().intValue();
		DlnaLog.d("setVolume = " + value);
		getPlayer(instanceId).setVolume(value);
	}

}
