package com.pelvorix.chromecast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Chromecast sender library (a cast device is not rebuilt): a sender that finds no
 * receiver on the network, so it never connects; media calls have no device to reach.
 */
public class ChromeCast {
    private final List<ChromeCastConnectionListener> connectionListeners = new ArrayList<>();
    private final List<CastDeviceListener> deviceListeners = new ArrayList<>();
    private final List<RemoteMediaPlayerListener> playerListeners = new ArrayList<>();
    private double volume;

    /** 0: ready to scan. */
    public int init() {
        return 0;
    }

    public void startScan() {
    }

    public void stopScan() {
    }

    public List<CastDeviceInfo> getDevices() {
        return new ArrayList<>();
    }

    public void selectDevice(CastDeviceInfo deviceInfo) {
    }

    public CastDeviceInfo getConnectedDevice() {
        return null;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
    }

    public void loadMedia(String url, String title, String mimeType, MediaMetaData metaData) {
    }

    public void mediaPlay() {
    }

    public void mediaPause() {
    }

    public void mediaStop() {
    }

    public void mediaSeek(long position) {
    }

    /** 0: no media (idle). */
    public int getMediaPlayerState() {
        return 0;
    }

    public int getIdleReason() {
        return 0;
    }

    public long getMediaStreamDuration() {
        return -1;
    }

    public long getMediaStreamPosition() {
        return -1;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void addConnectionListener(ChromeCastConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ChromeCastConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addDeviceListener(CastDeviceListener listener) {
        deviceListeners.add(listener);
    }

    public void removeDeviceListener(CastDeviceListener listener) {
        deviceListeners.remove(listener);
    }

    public void addMediaPlayerListener(RemoteMediaPlayerListener listener) {
        playerListeners.add(listener);
    }

    public void removeMediaPlayerListener(RemoteMediaPlayerListener listener) {
        playerListeners.remove(listener);
    }
}
