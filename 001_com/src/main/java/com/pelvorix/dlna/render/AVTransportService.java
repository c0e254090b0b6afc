package com.pelvorix.dlna.render;

import com.pelvorix.dlna.render.player.DlnaMediaPlayer;

import java.net.URI;
import java.util.Map;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.AVTransportException;
import org.teleal.cling.support.avtransport.AbstractAVTransportService;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;

/**
 * The renderer's AVTransport: each action goes to the media player of its instance ID.
 */
public class AVTransportService extends AbstractAVTransportService {

    private final Map<UnsignedIntegerFourBytes, DlnaMediaPlayer> players;

    public AVTransportService(LastChange lastChange, Map<UnsignedIntegerFourBytes, DlnaMediaPlayer> players) {
        super(lastChange);
        this.players = players;
    }

    /** An unknown instance ID is refused with AVTransport's code 718. */
    protected DlnaMediaPlayer getPlayer(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        DlnaMediaPlayer player = players.get(instanceId);
        if (player == null) {
            throw new AVTransportException(718, "Invalid InstanceID: " + instanceId);
        }
        return player;
    }

    /** A URI that does not parse is refused with code 716 (resource not found). */
    @Override
    public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
            throws AVTransportException {
        URI uri;
        try {
            uri = new URI(currentURI);
        } catch (Exception e) {
            throw new AVTransportException(716, "CurrentURI can not be null or malformed");
        }
        getPlayer(instanceId).setUri(uri, currentURIMetaData);
    }

    @Override
    public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
        getPlayer(instanceId).play();
    }

    @Override
    public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        getPlayer(instanceId).pause();
    }

    @Override
    public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        getPlayer(instanceId).stop();
    }

    /** Seeks to a time target (H:MM:SS, relative or absolute); other units are refused with 710. */
    @Override
    public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
        if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
            throw new AVTransportException(710, "Unsupported seek mode: " + unit);
        }
        String[] parts = target.split(":");
        long seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + (long) Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            throw new AVTransportException(711, "Illegal seek target: " + target);
        }
        getPlayer(instanceId).seek((int) (seconds * 1000));
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return getPlayer(instanceId).getTransportInfo();
    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return getPlayer(instanceId).getMediaInfo();
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return getPlayer(instanceId).getPositionInfo();
    }

    @Override
    public TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return getPlayer(instanceId).getCurrentTransportActions();
    }
}
