package com.pelvorix.chromecast;

import java.net.InetAddress;

/** Stand-in for the Chromecast sender library's receiver description: its address on the network. */
public class CastDeviceInfo {
    private final InetAddress ipAddress;

    public CastDeviceInfo(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }
}
