/*
 * Scans the local /24 IPv4 subnet for peers running the transfer server. The device's own address
 * comes from Wi-Fi connection info or, if that is missing, from the first IPv4 address of a
 * qualifying network interface. run() walks the last octet in four batches of 64, submits one
 * ProbeTask per address to a shared pool, and waits until all 64 report completion through a
 * lock-guarded counter. Each probe performs a small HTTP-style handshake and, on a valid reply,
 * hands a DeviceInfo to the HostListener. stop() ends the scan and shuts the pool down.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelvorix.fs.util.IoUtils;

import app.core.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于探测本地 WiFi 网络中运行 {@link FileTransferServer} 的主机的端口。
 */
public class LocalIpProbe implements Runnable {

    /**
     * Number of addresses probed per batch; 256 / 64 gives four batches, which cover final octets
     * 0 through 255.
     */
    private static final int SEGMENT_SIZE = 64;
    /**
     * Captured once at construction, so a later network change does not move the scan to a new
     * subnet.
     */
    private final byte[] localIp;
    private final Object countLock = new Object();
    /**
     * Number of probes in the current batch that have completed, counting failures as well as
     * successes. It is read and written only under countLock.
     */
    private long finishedCount;

    private HostListener listener = null;
    private ThreadPoolExecutor executor = null;
    private boolean stopped = false;
    private Context context;

    public LocalIpProbe(Context context, HostListener listener) {
        this.localIp = getLocalIpBytes(context);
        this.context = context;
        this.listener = listener;
        // Because the queue is unbounded, the pool never grows past its five core threads. run()
        // itself occupies one of them, which leaves four for probes.
        executor = new ThreadPoolExecutor(5, 10, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
    }

    public static String getLocalIpString(Context context) {
        byte[] bb = getLocalIpBytes(context);
        String rt = null;
        if (bb != null) {
            // Java bytes are signed, so an octet stored as -64 is lifted to 192 before formatting.
            int v0 = bb[0] >= 0 ? (int) bb[0] : (int) bb[0] + 256;
            int v1 = bb[1] >= 0 ? (int) bb[1] : (int) bb[1] + 256;
            int v2 = bb[2] >= 0 ? (int) bb[2] : (int) bb[2] + 256;
            int v3 = bb[3] >= 0 ? (int) bb[3] : (int) bb[3] + 256;
            rt = v0 + "." + v1 + "." + v2 + "." + v3;
        }

        return rt;
    }

    @SuppressLint("NewApi")
    public static byte[] getLocalIpBytes(Context context) {
        if (context == null) return null;
        int sdkVersion = Build.VERSION.SDK_INT;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                int ip = info.getIpAddress();
                if (ip != 0) {
                    byte[] bb = new byte[4];
                    // WifiInfo keeps the first octet in the low byte, so 0x0101A8C0 becomes {0xC0,
                    // 0xA8, 0x01, 0x01}, which is 192.168.1.1.
                    bb[3] = (byte) (ip >> 24);
                    bb[2] = (byte) (ip >> 16);
                    bb[1] = (byte) (ip >> 8);
                    bb[0] = (byte) (ip >> 0);
                    return bb;
                }
            }
        }


        // Fallback path: take the first non-loopback IPv4 address on an interface whose name does
        // not mark it as loopback, cellular, USB or PPP.
        try {
            for (Enumeration<NetworkInterface> netAds = NetworkInterface.getNetworkInterfaces(); netAds.hasMoreElements(); ) {
                NetworkInterface na = netAds.nextElement();
                String naName = na.getName().toUpperCase();
                if (naName.equalsIgnoreCase("lo")) {
                    continue;
                }

                if (naName.startsWith("RMNET")) {
                    continue;
                }

                if (naName.startsWith("USB")) {
                    continue;
                }

                if (naName.startsWith("PPP")) {
                    continue;
                }


                if (sdkVersion >= 9) {

                    // Only interfaces that have a six-byte hardware address and are up qualify.
                    byte[] mac = na.getHardwareAddress();
                    if (mac == null) {

                        continue;
                    }
                    if (mac.length != 6) {
                        continue;
                    }

                    if (!na.isUp()) {
                        continue;
                    }
                }


                for (Enumeration<InetAddress> netAd = na.getInetAddresses(); netAd.hasMoreElements(); ) {
                    InetAddress ia = netAd.nextElement();
                    if (ia.isLoopbackAddress()) {
                        continue;
                    }

                    if (ia instanceof Inet6Address) {
                        continue;
                    }

                    return ia.getAddress();
                }
            }
        } catch (Exception e) {
        }
        // Any failure while enumerating interfaces ends in null rather than an exception.
        return null;
    }

    /**
     * shutdownNow interrupts the workers. Probes still finishing then see a null context, so
     * getLocalIpString returns null and they report no host.
     */
    public void stop() {
        stopped = true;
        executor.shutdownNow();
        executor = null;
        context = null;
    }

    /**
     * run() is submitted to the same pool as the probes, so the scan runs off the caller's thread.
     */
    public void start() {
        try {
            executor.execute(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (null == localIp) {
            return;
        }

        try {
            int segment = 0;
            while (!stopped) {
                int v0 = localIp[0] >= 0 ? (int) localIp[0] : (int) localIp[0] + 256;
                int v1 = localIp[1] >= 0 ? (int) localIp[1] : (int) localIp[1] + 256;
                int v2 = localIp[2] >= 0 ? (int) localIp[2] : (int) localIp[2] + 256;

                // init finishedCount
                synchronized (countLock) {
                    finishedCount = 0;
                }

                for (int v3 = 0; v3 < SEGMENT_SIZE; v3++) {
                    // For batch 2 and step 5, the last octet is 2 * 64 + 5 = 133.
                    int v3i = segment * SEGMENT_SIZE + v3;
                    String host = v0 + "." + v1 + "." + v2 + "." + v3i;
                    // If stop() arrives partway through a batch, fewer than 64 tasks are queued,
                    // so the wait below can only end through the stopped flag.
                    if (executor != null && !stopped) {
                        executor.execute(new ProbeTask(host, v3i));
                    }
                }

                // wait until every probe of this segment has finished
                while (!stopped) {
                    synchronized (countLock) {
                        if (finishedCount == SEGMENT_SIZE) {
                            break;
                        }
                    }
                    try {
                        // Polls every 500 ms. A probe may take up to 2 s to connect plus 5 s per
                        // read, so one batch can last several seconds.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }

                segment++;

                // Once segment reaches 4, the whole 0–255 range has been probed and the scan ends.
                if (segment >= 256 / SEGMENT_SIZE) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called on a pool worker thread while countLock is held, so a slow callback delays the
     * completion count of every other probe.
     */
    public interface HostListener {
        void onHostFound(DeviceInfo hostInfo);
    }

    private class ProbeTask implements Runnable {

        String host;
        int port = FileTransferServer.port;

        ProbeTask(String host, int port) {
            this.host = host;
        }

        /**
         * Connects and sends GET /hostname with this device's name as the body. It expects a 200
         * status line, the exact Server header and a blank line, then reads the next line as the
         * peer's name. Any failure leaves devName null.
         */
        @Override
        public void run() {
            Socket socket = null;
            DataInputStream in = null;
            DataOutputStream out = null;

            String devName = null;
            boolean isSupportTransferVersion = false;

            try {
                socket = new Socket();

                InetAddress address = InetAddress.getByName(host);
                socket.connect(new InetSocketAddress(address, port), 2000);

                if (!socket.isConnected()) {
                    throw new Exception("connect timeout!");
                }
                // Each read gives up after 5 s, so a host that accepts the connection but never
                // answers cannot stall the batch indefinitely.
                socket.setSoTimeout(5000);

                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());

                StringBuilder sb;
                String temp;

                sb = new StringBuilder();
                sb.append("GET /hostname HTTP/1.1\r\n");
                sb.append("Connection: Keep-Alive\r\n");
                sb.append("Accept-Encoding: gzip\r\n");
                sb.append("User-Agent: Dalvik\r\n");
                sb.append("Host: localhost\r\n");
                sb.append("Transfer-Version: ").append(1).append("\r\n");
                // The length counts the name plus the CRLF written after it.
                sb.append("Content-Length: ").append(FileTransferServer.deviceName.length() + 2).append("\r\n");
                sb.append("\r\n");
                out.write(sb.toString().getBytes("utf-8"));
                out.write(FileTransferServer.deviceName.getBytes());
                out.write("\r\n".getBytes());

                // A null line, which readLine returns when the connection closes, throws
                // NullPointerException here or in the header loop, and the catch below treats it
                // like any other failure.
                temp = in.readLine();

                if (!temp.contains("200 OK")) {
                    throw new Exception();
                }

                boolean valid = false;
                boolean support = false;

                while (true) {
                    temp = in.readLine();
                    if (temp.length() == 0) {
                        break;
                    }
                    if (temp.equals("Server: ES Name Response Server")) {
                        valid = true;
                    } else if (temp.contains("Transfer-Version")) {
                        // Any header line that mentions Transfer-Version marks the peer as
                        // supporting the newer protocol, which later enables URL-decoding of its
                        // name.
                        support = true;
                    }
                }

                if (!valid) {
                    throw new Exception();
                }

                devName = in.readLine();
                isSupportTransferVersion = support;

            } catch (Exception e) {
            } finally {
                IoUtils.closeInputStream(in);
                IoUtils.closeOutputStream(out);
                IoUtils.closeSocket(socket);
                // This runs for every probe, successful or not, so finishedCount reaches 64 per
                // fully queued batch. Holding countLock also serializes the listener callbacks.
                synchronized (countLock) {
                    if (devName != null) {
                        String ip = getLocalIpString(context);
                        // The current local address is compared with host so that this device's
                        // own reply is dropped.
                        if (ip != null && !ip.equals(host)) {
                            DeviceInfo info = new DeviceInfo();
                            info.ip = host;
                            info.name = devName;

                            if (isSupportTransferVersion) {
                                try {
                                    // Names from newer peers arrive URL-encoded. If the encoding
                                    // is malformed, the raw name is kept.
                                    info.name = URLDecoder.decode(devName, "utf-8");
                                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                }
                            }
                            info.isLocal = false;
                            info.extra = null;
                            info.port = port;
                            info.deviceType = 2;
                            info.isNewTransfer = isSupportTransferVersion;
                            if (null != listener) {
                                listener.onHostFound(info);
                            }
                        }
                    }
                    finishedCount++;
                }
            }
        }


    }
}
