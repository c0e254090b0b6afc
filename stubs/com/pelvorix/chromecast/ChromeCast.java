package com.pelvorix.chromecast;

import android.os.SystemClock;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Chromecast sender library and its receiver (a cast device is not rebuilt):
 * a scan finds one receiver on this machine (loopback), selecting it connects, and the receiver
 * keeps what the sender sends: the media (url, title, type, metadata), its player state, the
 * position (running on while it plays, set by a seek) and the volume (0 to 1). It plays nothing, so
 * the duration stays unknown (-1). Player states: 0 no media, 1 idle (stopped), 3 playing, 4 paused;
 * idle reason 2 once stopped.
 */
public class ChromeCast {
    private final List<ChromeCastConnectionListener> connectionListeners = new ArrayList<>();
    private final List<CastDeviceListener> deviceListeners = new ArrayList<>();
    private final List<RemoteMediaPlayerListener> playerListeners = new ArrayList<>();
    private final List<CastDeviceInfo> devices = new ArrayList<>();
    private CastDeviceInfo connected;
    private String url;
    private String title;
    private String mimeType;
    private MediaMetaData metaData;
    private int state;
    private int idleReason;
    private long position;
    private long playingSince;
    private double volume = 0.5;

    /** 0: ready to scan. */
    public int init() {
        return 0;
    }

    public void startScan() {
        if (devices.isEmpty()) {
            devices.add(new CastDeviceInfo(InetAddress.getLoopbackAddress()));
        }
    }

    public void stopScan() {
    }

    public List<CastDeviceInfo> getDevices() {
        return new ArrayList<>(devices);
    }

    /** Connects to a receiver the scan found. */
    public void selectDevice(CastDeviceInfo deviceInfo) {
        if (devices.contains(deviceInfo)) {
            connected = deviceInfo;
        }
    }

    public CastDeviceInfo getConnectedDevice() {
        return connected;
    }

    public boolean isConnected() {
        return connected != null;
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
        connected = null;
        state = 0;
    }

    /** The receiver takes the media and plays it from the start. */
    public void loadMedia(String url, String title, String mimeType, MediaMetaData metaData) {
        if (connected == null) {
            throw new IllegalStateException("not connected");
        }
        this.url = url;
        this.title = title;
        this.mimeType = mimeType;
        this.metaData = metaData;
        position = 0;
        playingSince = SystemClock.uptimeMillis();
        state = 3;
    }

    public void mediaPlay() {
        if (state == 4) {
            playingSince = SystemClock.uptimeMillis();
            state = 3;
        }
    }

    public void mediaPause() {
        if (state == 3) {
            position = getMediaStreamPosition();
            state = 4;
        }
    }

    public void mediaStop() {
        if (state != 0) {
            state = 1;
            idleReason = 2;
            position = 0;
        }
    }

    public void mediaSeek(long position) {
        if (state == 3 || state == 4) {
            this.position = Math.max(0, position);
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public int getMediaPlayerState() {
        return state;
    }

    public int getIdleReason() {
        return state == 1 ? idleReason : 0;
    }

    public long getMediaStreamDuration() {
        return -1;
    }

    public long getMediaStreamPosition() {
        if (state == 3) {
            return position + SystemClock.uptimeMillis() - playingSince;
        }
        return state == 4 ? position : -1;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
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
