package com.pelvorix.dlna.core;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

/**
 * The configuration of the stack DlnaUpnpService hosts: on the phone's Wi-Fi address.
 */
public class DlnaConfiguration extends AndroidUpnpServiceConfiguration {
    public DlnaConfiguration(WifiManager wifiManager) {
        super(wifiManager);
    }
}
