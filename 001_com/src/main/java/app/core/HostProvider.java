package app.core;

import com.pelvorix.android.util.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The hosts a LAN scan probes: every address of the IPv4 networks this device is on (at most the
 * 254 neighbours of a /24), itself left out. The list is read once and kept until reset().
 */
public class HostProvider {
    private static final HostProvider instance = new HostProvider();
    /** "address/prefix" of a network to scan instead of the device's own ("127.0.0.1/32"); null for those. */
    public static String scanNetwork = null;
    private ArrayList<InetAddress> hosts;

    public static HostProvider getInstance() {
        return instance;
    }

    public synchronized ArrayList<InetAddress> getHosts() {
        if (hosts == null) {
            hosts = new ArrayList<>();
            try {
                if (scanNetwork != null) {
                    String[] parts = scanNetwork.split("/");
                    addNetwork(InetAddress.getByName(parts[0]), Integer.parseInt(parts[1]), null);
                } else {
                    for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        if (!nif.isUp() || nif.isLoopback()) {
                            continue;
                        }
                        for (InterfaceAddress a : nif.getInterfaceAddresses()) {
                            if (a.getAddress() instanceof Inet4Address && a.getAddress().isSiteLocalAddress()) {
                                addNetwork(a.getAddress(), a.getNetworkPrefixLength(), a.getAddress());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("HostProvider", "cannot list the network", e);
            }
        }
        return hosts;
    }

    private void addNetwork(InetAddress address, int prefix, InetAddress self) throws UnknownHostException {
        int bits = Math.max(prefix, 24);
        byte[] b = address.getAddress();
        int ip = (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
        int mask = bits == 32 ? -1 : ~(-1 >>> bits);
        int first = ip & mask;
        int last = first | ~mask;
        for (int h = bits >= 31 ? first : first + 1; h <= (bits >= 31 ? last : last - 1); h++) {
            InetAddress host = InetAddress.getByAddress(new byte[]{(byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h});
            if (!host.equals(self) && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
    }

    /** The next scan reads the networks again. */
    public synchronized void reset() {
        hosts = null;
    }
}
