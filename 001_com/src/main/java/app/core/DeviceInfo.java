/*
 * Mutable record of a found peer device, holding its address, hotspot SSID, serial, name, platform
 * code and connection flags. setPlatform turns a platform string into deviceType and getPlatform
 * turns it back. Equality uses the strongest key this object has.
 */
package app.core;

import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Platform code: 2 for android, 1 for ios, and 0 until setPlatform runs.
     */
    public int deviceType = 0;
    /** The name the user sees, where the find gives one besides the device's name. */
    public String displayName;
    /** Set once the join to the device's hotspot is under way. */
    public boolean connecting;
    public boolean isLocal;
    public Object extra;
    public boolean isAp;
    public boolean isConnected;
    public boolean isNewTransfer = false;
    public String ip;
    public String name;
    public int port;
    public String serial;
    public String ssid;

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatform() {
        int type = this.deviceType;
        return type == 2 ? "android" : type == 1 ? "ios" : "unknown";
    }

    /**
     * Case is ignored. Any other string, including null, still gives 2 but leaves isNewTransfer
     * unchanged, so "iPhone" gives 1 and "windows" gives 2.
     */
    public void setPlatform(String platform) {
        if ("android".equalsIgnoreCase(platform)) {
            this.deviceType = 2;
            this.isNewTransfer = true;
        } else if ("iphone".equalsIgnoreCase(platform)) {
            this.deviceType = 1;
            this.isNewTransfer = true;
        } else {
            this.deviceType = 2;
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (!TextUtils.isEmpty(this.serial)) {
            return this.serial.equals(((DeviceInfo) obj).serial);
        }
        if (TextUtils.isEmpty(this.ip)) {
            return this.ssid.equals(((DeviceInfo) obj).ssid);
        }
        return this.ip.equals(((DeviceInfo) obj).ip);
    }

    @Override // java.lang.Object
    public String toString() {
        return "DeviceInfo{isAp=" + this.isAp + ", isConnected=" + this.isConnected + ", name='" + this.name + "', ip='" + this.ip + "', port='" + this.port + "', ssid='" + this.ssid + "', deviceType='" + this.deviceType + "', isNewTransfer='" + this.isNewTransfer + "'}";
    }
}
