/*
 * Keeps the AVTransport and RenderingControl state of one DLNA renderer instance and drives a
 * PlayerProxy that does the actual playback. Control calls such as setUri, play, pause, seek, stop
 * and setVolume act on the proxy when one is present, then go through the inner EventForwarder.
 * The forwarder updates the transport state, publishes evented values to the two LastChange
 * objects and passes the event on to the proxy's own listener. Getters rebuild media and position
 * info from the proxy's millisecond position and duration. Subclasses decide where the proxy
 * lives, how it is cleared and whether a start is still awaiting confirmation.
 */
package com.pelvorix.dlna.render.player;

import app.core.DlnaUtils;
import app.core.LogUtils;
import com.pelvorix.dlna.core.DlnaController;

import java.net.URI;
import java.util.Map;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.Channel;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.StorageMedium;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.renderingcontrol.lastchange.ChannelMute;
import org.teleal.cling.support.renderingcontrol.lastchange.ChannelVolume;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlVariable;

/**
 * media player
 */
public abstract class DlnaMediaPlayer {

    /**
     * Replaced rather than changed on each state change; getTransportInfo and
     * getCurrentTransportActions read it.
     */
    private volatile TransportInfo transportInfo = new TransportInfo();
    private PositionInfo positionInfo = new PositionInfo();
    private MediaInfo mediaInfo = new MediaInfo();
    /**
     * Volume from 0 to 100 to restore on unmute; onVolumeChange also compares against it to decide
     * whether a mute change is evented.
     */
    private int lastVolume;
    private LastChange avTransportLastChange;
    private PlaybackListener playbackListener = null;
    private UnsignedIntegerFourBytes instanceId;
    /**
     * Value of is_es_device from the current URI metadata; isEsDevice accepts only "1".
     */
    private String esDeviceFlag;
    private String deviceUdn;
    private LastChange renderingControlLastChange;

    public DlnaMediaPlayer(UnsignedIntegerFourBytes instanceId, LastChange avTransportLastChange, LastChange renderingControlLastChange) {
        this.instanceId = instanceId;
        this.avTransportLastChange = avTransportLastChange;
        this.renderingControlLastChange = renderingControlLastChange;
        // Control methods report through this forwarder, never directly to the proxy's listener.
        playbackListener = new EventForwarder();
    }

    /**
     * Listener supplied by the current proxy; null when no proxy is registered, so each caller
     * checks before use.
     */
    private PlaybackListener getPlaybackListener() {
        if (getPlayerProxy() != null) {
            return getPlayerProxy().getPlaybackListener();
        }
        return null;
    }

    abstract public boolean isWaitingConfirm();

    abstract public PlayerProxy getPlayerProxy();

    abstract public void clearPlayerProxy();

    /**
     * Both fields are cleared when parsing yields no map, so values from a previous URI do not
     * carry over.
     */
    private void parseDeviceMetadata() {
        Map<String, String> values = DlnaUtils.parseMetadata(getCurrentUriMetaData());
        if (values != null) {
            esDeviceFlag = values.get("is_es_device");
            deviceUdn = values.get("device_udn");
        } else {
            esDeviceFlag = null;
            deviceUdn = null;
        }
    }

    public synchronized void setVolume(int volume) {
        // Saves the pre-change volume so mute can restore it and onVolumeChange can tell when the
        // volume crosses zero.
        lastVolume = getVolume();
        float volumePercentage = 0;
        if (getPlayerProxy() != null) {
            // Converts 0..100 to a fraction, e.g. 37 becomes 0.37; without a proxy the listener is
            // told 0.
            volumePercentage = volume / 100f;
            getPlayerProxy().setVolume(volumePercentage);
        }
        playbackListener.onVolumeChange(volumePercentage);
        LogUtils.trace("setVolume volume = " + volumePercentage);
    }

    protected synchronized void setTransportState(TransportState newState) {
        LogUtils.debug("Current state is: " + transportInfo.getCurrentTransportState() + ", changing to new state: " + newState);
        // The new info must be set before the evented value is built, because
        // getCurrentTransportActions reads transportInfo.
        transportInfo = new TransportInfo(newState);
        getAvTransportLastChange().setEventedValue(getInstanceId(), new AVTransportVariable.TransportState(newState), new AVTransportVariable.CurrentTransportActions(getCurrentTransportActions()));
    }

    public synchronized void setUri(URI uri, String metadata) {
        LogUtils.debug("setURI = " + uri.toString());
        try {
            if (getPlayerProxy() != null) {
                // Any running proxy is stopped and dropped before the new media is prepared.
                getPlayerProxy().stop();
                clearPlayerProxy();
            }
            String uriText = uri.toString();
            transportInfo = new TransportInfo();
            // One track, zero duration ("00:00:00") and network storage; getMediaInfo fills in the
            // real duration later.
            mediaInfo = new MediaInfo(uriText, metadata, new UnsignedIntegerFourBytes(1), ModelUtil.toTimeString(0), StorageMedium.NETWORK);
            positionInfo = new PositionInfo(1, "", uriText);

            // Must run after mediaInfo is replaced, because it parses the new metadata.
            parseDeviceMetadata();
            getAvTransportLastChange().setEventedValue(getInstanceId(), new AVTransportVariable.AVTransportURI(uri), new AVTransportVariable.CurrentTrackURI(uri));
            // Moves to TRANSITIONING, where a subclass can react; MediaPlayers starts waiting for
            // confirmation at this point.
            setTransportState(TransportState.TRANSITIONING);
            playbackListener.onPlayStart(uriText, metadata);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stop() {

        if (getPlayerProxy() != null) {
            LogUtils.debug("stop");
            getPlayerProxy().stop();
            clearPlayerProxy();
        }
        // Reported even without a proxy, so the state still becomes STOPPED.
        playbackListener.onPlayEnd();

    }

    public LastChange getAvTransportLastChange() {
        return avTransportLastChange;
    }

    public String getDisplayName() {
        // For an ES device the name is the controller's friendly name for device_udn, or UNKNOWN
        // if no device is found; otherwise it is the current URI.
        if (isEsDevice() && deviceUdn != null) {
            Device device = DlnaController.getInstance().findDevice(deviceUdn);
            return device != null ? device.getDetails().getFriendlyName() : "UNKNOWN";
        } else {
            return getCurrentUri();
        }
    }

    public synchronized MediaInfo getMediaInfo() {
        if (getPlayerProxy() != null) {
            int position = getCurrentPosition();
            int duration = getDuration();

            // Duration is refreshed only while PLAYING and once position is past 0, and the
            // metadata becomes an empty string. Milliseconds become seconds, e.g. 125000 gives
            // 125, which is "00:02:05".
            if (transportInfo.getCurrentTransportState() == TransportState.PLAYING) {
                if (position > 0) {
                    mediaInfo = new MediaInfo(mediaInfo.getCurrentURI(), "", new UnsignedIntegerFourBytes(1), ModelUtil.toTimeString(duration / 1000), StorageMedium.NETWORK);
                }
            }
        }
        return mediaInfo;
    }

    public int getDuration() {
        return getPlayerProxy() != null ? (int) getPlayerProxy().getDuration() : 0;
    }

    public synchronized PositionInfo getPositionInfo() {
        if (getPlayerProxy() != null) {
            int position = getCurrentPosition();
            int duration = getDuration();
            // Position and duration are in milliseconds, and position fills both relative and
            // absolute time; e.g. 61500 ms truncates to 61 s, which is "00:01:01".
            positionInfo = new PositionInfo(1, ModelUtil.toTimeString(duration / 1000), mediaInfo.getCurrentURI(), ModelUtil.toTimeString(position / 1000), ModelUtil.toTimeString(position / 1000));
        }
        return positionInfo;
    }

    public synchronized TransportAction[] getCurrentTransportActions() {
        TransportAction[] arrayOfTransportAction = null;
        TransportState state = transportInfo.getCurrentTransportState();
        LogUtils.debug("getCurrentTransportActions " + state);
        // States other than these three, such as TRANSITIONING, leave the result null.
        switch (state) {
            case STOPPED:
                arrayOfTransportAction = new TransportAction[]{TransportAction.Play};
                break;
            case PLAYING:
                arrayOfTransportAction = new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
                break;
            case PAUSED_PLAYBACK:
                arrayOfTransportAction = new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek, TransportAction.Play};
                break;

        }
        return arrayOfTransportAction;
    }

    public synchronized TransportInfo getTransportInfo() {
        // While a start awaits confirmation the state is left alone. Otherwise a missing or
        // inactive proxy forces STOPPED, which publishes the evented state again on every such
        // call.
        if (!isWaitingConfirm()) {
            if (getPlayerProxy() == null || !getPlayerProxy().isActive()) {
                setTransportState(TransportState.STOPPED);
            }
        }
        return transportInfo;
    }

    public synchronized String getCurrentUri() {
        return mediaInfo != null ? mediaInfo.getCurrentURI().toString() : "";
    }

    public synchronized String getCurrentUriMetaData() {
        return mediaInfo != null ? mediaInfo.getCurrentURIMetaData() : "";
    }

    public UnsignedIntegerFourBytes getInstanceId() {
        return instanceId;
    }

    public int getCurrentPosition() {
        return getPlayerProxy() != null ? (int) getPlayerProxy().getCurrentPosition() : 0;
    }

    public LastChange getRenderingControlLastChange() {
        return renderingControlLastChange;
    }

    public synchronized int getVolume() {
        int volume = 0;
        if (getPlayerProxy() != null) {
            float v;
            v = getPlayerProxy().getVolume();
            // Converts the fraction to 0..100 with truncation, e.g. 0.376 gives 37.
            volume = (int) (v * 100);
            LogUtils.trace("getVolume percentage = " + v + " volume = " + volume);
            // Seeds lastVolume on the first read so an unmute has a level to restore.
            if (lastVolume == 0) {
                lastVolume = volume;
            }
        }
        return volume;
    }

    public boolean isEsDevice() {
        return esDeviceFlag != null && esDeviceFlag.equals("1");
    }

    public void pause() {

        if (getPlayerProxy() != null) {
            LogUtils.debug("pause");
            getPlayerProxy().pause();
        }
        // Reported regardless of the proxy, so the state becomes PAUSED_PLAYBACK either way.
        playbackListener.onPause();

    }

    public void play() {

        if (getPlayerProxy() != null) {
            LogUtils.debug("play");
            getPlayerProxy().play();
        }
        // Reported regardless of the proxy, so the state becomes PLAYING either way.
        playbackListener.onPlay();

    }

    public void seek(int position) {

        if (getPlayerProxy() != null) {
            LogUtils.debug("seek position = " + position);
            getPlayerProxy().seekTo(position);
        }
        // The forwarder only refreshes positionInfo and passes the position on unchanged.
        playbackListener.onSeekChanged(position);

    }

    /**
     * Example at volume 40: mute(true) makes setVolume save 40 in lastVolume and set 0.
     * mute(false) then calls setVolume(40), which first saves 0, so onVolumeChange sees a rise
     * from 0 and events Mute false.
     */
    public synchronized void mute(boolean bFlag) {
        if (bFlag) {
            if (getVolume() > 0) {
                setVolume(0);
            }
        } else if (getVolume() == 0) {
            setVolume(lastVolume);
        }
    }

    /**
     * Turns each control call into state changes and evented values, then hands the event to the
     * proxy's listener if there is one.
     */
    private class EventForwarder implements PlaybackListener {

        @Override
        public void onVolumeChange(float volumePercent) {

            int volume = (int) (volumePercent * 100);
            LogUtils.debug("onVolumeChange volumePercentage = " + volumePercent + " volume = " + volume);
            ChannelMute channelMute = null;
            // Mute is evented only when the volume crosses zero: true on a drop from above 0 to 0,
            // false on a rise from 0. Otherwise null is passed alongside Volume.
            if ((lastVolume == 0 && volume > 0) || (lastVolume > 0 && volume == 0)) {
                channelMute = new ChannelMute(Channel.Master, lastVolume > 0 && volume == 0);
            }
            getRenderingControlLastChange().setEventedValue(getInstanceId(), new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)), channelMute != null ? new RenderingControlVariable.Mute(channelMute) : null);
            if (getPlaybackListener() != null) {
                getPlaybackListener().onVolumeChange(volumePercent);
            }
        }

        @Override
        public void onSeekChanged(long whereto) {
            LogUtils.debug("onSeekChanged whereto = " + whereto);
            // Rebuilds the position info from the proxy after a seek.
            positionInfo = getPositionInfo();
            if (getPlaybackListener() != null) {
                getPlaybackListener().onSeekChanged(whereto);
            }
        }

        @Override
        public void onPlay() {
            LogUtils.debug("onPlay");
            setTransportState(TransportState.PLAYING);
            if (getPlaybackListener() != null) {
                getPlaybackListener().onPlay();
            }
        }

        @Override
        public void onPlayStart(String url, String metaData) {
            LogUtils.debug("onPlayStart url = " + url);
            // No state change here, since setUri has already moved to TRANSITIONING.
            if (getPlaybackListener() != null) {
                getPlaybackListener().onPlayStart(url, metaData);
            }
        }

        @Override
        public void onPlayEnd() {
            LogUtils.debug("onPlayEnd");
            setTransportState(TransportState.STOPPED);
            if (getPlaybackListener() != null) {
                getPlaybackListener().onPlayEnd();
            }
        }

        @Override
        public void onPause() {
            LogUtils.debug("onPause");
            setTransportState(TransportState.PAUSED_PLAYBACK);
            if (getPlaybackListener() != null) {
                getPlaybackListener().onPause();
            }
        }

    }

}
