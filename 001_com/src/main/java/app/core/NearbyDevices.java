package app.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phones that said hello to this phone's transfer server (GET /hostname with their name),
 * by address.
 */
public class NearbyDevices {
    private static final Map<String, DeviceInfo> devices = new LinkedHashMap<>();

    public static synchronized void add(byte[] address, String name) {
        try {
            DeviceInfo device = new DeviceInfo();
            device.ip = InetAddress.getByAddress(address).getHostAddress();
            device.name = name;
            devices.put(device.ip, device);
        } catch (UnknownHostException e) {
            // not an IP address
        }
    }

    public static synchronized List<DeviceInfo> getDevices() {
        return new ArrayList<>(devices.values());
    }
}
