/*
 * Runs as a Task that scans the local subnet, defined by the first three octets of this device's
 * IPv4 address, for peers that answer a hostname request on FileTransferServer.port. doWork starts
 * a discovery listener, then probes the 256 addresses in four groups of 64 threads, waiting for
 * each group to finish before starting the next. Probe threads and discovery results write
 * "address:hostname" entries into the static hostCache, one slot per last octet, always under the
 * hostCache lock. getFoundHosts later reads that cache and discards it if the device is now on
 * another subnet.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferServer;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;

public class LanHostFinder extends Task {
	private Context ownerContext;
	/**
	 * Addresses reported by discovery; a failed probe of one of these leaves its cache slot alone.
	 */
	private ArrayList<String> foundHosts = new ArrayList<String>();
	private byte[] localIp;
	// One slot per last address octet, in groups of 64
	private static String[][] hostCache = new String[256 / 64][64];
	/**
	 * Count of probes in the current group that have finished; it is reset for each group and
	 * guarded by the hostCache lock.
	 */
	private long finishedProbes;

	private LanHostFinder(Context context) {
		restartable = false;
		localIp = getLocalIp(context);
		ownerContext = context;
		setDescription(context.getString(R.string.find_hosts_label));
	}

	private static int GROUP_SIZE = 64;
	private static int HOST_SLOTS = 256;

	private static String formatHostEntry(byte[] ip, String hostname) {
		return ((ip[0] >= 0 ? (int) ip[0] : ip[0] + HOST_SLOTS) + "." +
				(ip[1] >= 0 ? (int) ip[1] : ip[1] + HOST_SLOTS) + "." +
				(ip[2] >= 0 ? (int) ip[2] : ip[2] + HOST_SLOTS) + "." +
				(ip[3] >= 0 ? (int) ip[3] : ip[3] + HOST_SLOTS)) +
				":" + hostname;
	}

	/**
	 * Returns the cached entries other than this device's own address, in last-octet order. If the
	 * local IP is unknown, or any cached entry does not start with the current first three octets,
	 * the whole cache is cleared and an empty array is returned.
	 */
	public static String[] getFoundHosts(Context context) {
		String localAddress = null;
		byte[] ip = getLocalIp(context);
		boolean inCache = true;
		synchronized (hostCache) {
			if (ip != null) {
				String subnet = (ip[0] >= 0 ? (int) ip[0] : ip[0] + HOST_SLOTS) + "." +
						(ip[1] >= 0 ? (int) ip[1] : ip[1] + HOST_SLOTS) + "." +
						(ip[2] >= 0 ? (int) ip[2] : ip[2] + HOST_SLOTS);
				localAddress = subnet + "." + (ip[3] >= 0 ? (int) ip[3] : ip[3] + HOST_SLOTS);
				for (int i = 0; i < HOST_SLOTS; i++) {
					if (hostCache[i / GROUP_SIZE][i % GROUP_SIZE] == null)
						continue;
					if (!hostCache[i / GROUP_SIZE][i % GROUP_SIZE].startsWith(subnet)) {
						inCache = false;
						break;
					}
				}
			} else {
				inCache = false;
			}
			if (inCache) {
				// Two passes over the slots: the first counts the entries to size the array, and
				// the second fills it while skipping the same entries.
				int sz = 0;
				for (int i = 0; i < HOST_SLOTS; i++) {
					if (hostCache[i / GROUP_SIZE][i % GROUP_SIZE] == null)
						continue;
					int colon = hostCache[i / GROUP_SIZE][i % GROUP_SIZE].indexOf(":");
					String addr = colon >= 0 ? hostCache[i / GROUP_SIZE][i % GROUP_SIZE].substring(0, colon) : hostCache[i / GROUP_SIZE][i % GROUP_SIZE];
					if (!addr.equals(localAddress))
						++sz;
				}
				String[] result = new String[sz];
				sz = 0;
				for (int i = 0; i < HOST_SLOTS; i++) {
					if (hostCache[i / GROUP_SIZE][i % GROUP_SIZE] == null)
						continue;
					int colon = hostCache[i / GROUP_SIZE][i % GROUP_SIZE].indexOf(":");
					String addr = colon >= 0 ? hostCache[i / GROUP_SIZE][i % GROUP_SIZE].substring(0, colon) : hostCache[i / GROUP_SIZE][i % GROUP_SIZE];
					if (!addr.equals(localAddress))
						result[sz++] = hostCache[i / GROUP_SIZE][i % GROUP_SIZE];
				}
				return result;
			}
			for (int i = 0; i < HOST_SLOTS; i++) {
				hostCache[i / GROUP_SIZE][i % GROUP_SIZE] = null;
			}
			return new String[0];
		}
	}

	/**
	 * Tries Wi-Fi first, then falls back to the first non-loopback IPv4 address of a suitable
	 * interface; returns null when neither is found or the interface enumeration throws.
	 */
	@SuppressLint("NewApi")
	public static byte[] getLocalIp(Context context) {
		byte[] result = null;
		int sdk = Build.VERSION.SDK_INT;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			if (wifiInfo != null) {
				int ipAddress = wifiInfo.getIpAddress();
				if (ipAddress != 0) {
					return new byte[] { (byte) (0xFF & ipAddress),
							(byte) (0xFF & (ipAddress >> 8)),
							(byte) (0xFF & (ipAddress >> 16)),
							(byte) (0xFF & (ipAddress >> 24)) };
				}
			}
		}

		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();

			while (netInterfaces.hasMoreElements()) {
				NetworkInterface netInterface = netInterfaces.nextElement();
				String interfaceName = netInterface.getName().toUpperCase();
				if (interfaceName.equalsIgnoreCase("lo") || interfaceName.startsWith("RMNET") || interfaceName.startsWith("USB") || interfaceName.startsWith("PPP")) {
					continue;
				}
				// From API 9 on, an interface also needs a 6-byte hardware address and must be up.
				if (sdk >= 9) {
					byte[] bytes = netInterface.getHardwareAddress();
					if (bytes == null || bytes.length != 6 || !netInterface.isUp()) {
						continue;
					}
				}
				Enumeration<InetAddress> addresses = netInterface.getInetAddresses();

				while (addresses.hasMoreElements()) {
					InetAddress inetAddress = addresses.nextElement();

					if (!inetAddress.isLoopbackAddress() && !(inetAddress instanceof Inet6Address)) {
						return inetAddress.getAddress();
					}
				}
			}
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Replaces whatever an earlier host with the same last octet left in that slot.
	 */
	public static void cacheHost(byte[] ip, String hostname) {
		synchronized (hostCache) {
			int i = ip[3] >= 0 ? (int) ip[3] : ip[3] + HOST_SLOTS;
			hostCache[i / GROUP_SIZE][i % GROUP_SIZE] = formatHostEntry(ip, hostname);
		}
	}

	/**
	 * The listener and handler are registered before execute; with showProgress, a progress dialog
	 * bound to the task is shown first.
	 */
	public static LanHostFinder startScan(Activity activity, TaskListener taskListener, EventSource handler, boolean showProgress) {
		LanHostFinder result = new LanHostFinder(activity);
		result.addStateListener(taskListener);
		result.addHandler(handler);
		if (showProgress) {
			new TaskProgressDialog(activity, activity.getString(R.string.find_hosts_label), result).show();
			result.execute();
		} else {
			result.execute();
		}
		return result;
	}

	/**
	 * doWork sends event 2 once per group with an increment of 1 and a message, so a full scan
	 * adds 4 to stats.progress. Other events go to Task.
	 */
	@Override
	public void handleEvent(int eventID, Object... parameters) {
		switch (eventID) {
		case 2:
			stats.progress += (Long) parameters[0];
			stats.message = (String) parameters[1];
			notifyHandlers(stats);
			break;
		default:
			super.handleEvent(eventID, parameters);
			break;
		}
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	private class HostProbeThread extends Thread {
		String address;
		int index;

		HostProbeThread(String address, int index) {
			super("Find Thread:" + address);
			this.address = address;
			this.index = index;
		}

		@Override
		public void run() {
			Socket socket = new Socket();
			DataInputStream ds = null;
			DataOutputStream ps = null;
			String s = null;
			boolean success = false;
			try {
				InetAddress ia = InetAddress.getByName(address);
				socket.connect(new InetSocketAddress(ia, FileTransferServer.port), 2000);
				if (!socket.isConnected())
					throw new Exception("connect timeout!");
				socket.setSoTimeout(10000);
				ds = new DataInputStream(socket.getInputStream());
				ps = new DataOutputStream(socket.getOutputStream());
				// Sends an HTTP/1.1 GET for /hostname whose body is this device's name followed by
				// CRLF. Content-Length counts the name's characters plus those two.
				String req = "GET /hostname HTTP/1.1\r\nConnection: Keep-Alive\r\nAccept-Encoding: gzip\r\nUser-Agent: Dalvik\r\nHost: localhost\r\nContent-Length: " + (FileTransferServer.deviceName.length() + 2) + "\r\n\r\n";
				ps.write(req.getBytes("utf-8"));
				ps.write(FileTransferServer.deviceName.getBytes());
				ps.write("\r\n".getBytes());
				// The reply must have a status line containing 200 OK and, among the headers
				// before the blank line, the exact Server header below. Otherwise the probe fails,
				// and a null readLine from a closed stream also ends in the catch as a failure.
				s = ds.readLine();
				if (s.indexOf("200 OK") == -1)
					throw new Exception();
				boolean valid = false;
				while (true) {
					s = ds.readLine();
					if (s.length() == 0)
						break;
					if (s.equals("Server: ES Name Response Server")) {
						valid = true;
					}
				}
				if (!valid) {
					throw new Exception();
				}
				// The body line holds the remote host name
				s = ds.readLine();
				success = true;
			} catch (Exception ex) {

			} finally {
				// Cleanup and bookkeeping run whatever happened, so each thread increments
				// finishedProbes exactly once and the group wait in doWork can end.
				if (ds != null)
					try {
						ds.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (ps != null)
					try {
						ps.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				try {
					socket.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				synchronized (hostCache) {
					// On success the slot gets "address:name". On failure the slot is cleared,
					// which removes a stale entry from an earlier scan, unless discovery reported
					// this address.
					if (success && s != null)
						hostCache[index / GROUP_SIZE][index % GROUP_SIZE] = address + ":" + s;
					else if (!foundHosts.contains(address))
						hostCache[index / GROUP_SIZE][index % GROUP_SIZE] = null;
					++finishedProbes;
				}
			}
		}
	}

	/**
	 * Returns false at once when there is no local IP. If discovery fails to start, the error is
	 * logged and the scan goes on without it; the prober is stopped in the finally block however
	 * the scan ends.
	 */
	@Override
	public boolean doWork() {
		if (localIp == null)
			return false;
		Task current = Task.current();
		Actions actionProber = null;
		try {
			actionProber = new Actions(FexApplication.getInstance(), 1);
			actionProber.setListener(Actions.SERVICE_NAME, new Actions.ActionListener() {
				@Override
				public void onLost(Actions.ActionSource actions) {

				}

				@Override
				public void onFound(Actions.ActionSource actions) {
					if (actions.address != null) {
						// Discovered hosts are recorded only when the owner is a
						// LocalFileSharingActivity, whose host list is then refreshed on the UI
						// thread.
						if (ownerContext instanceof LocalFileSharingActivity) {
							cacheHost(actions.address.getAddress(), actions.name);
							foundHosts.add(actions.address.getHostAddress());
							((LocalFileSharingActivity) ownerContext).runOnUiThread(LocalFileSharingActivity::refreshHostList);
						}
					}
				}
			});
			ArrayList<String> addrs = new ArrayList<String>();
			addrs.add(Actions.SERVICE_NAME);
			actionProber.start(addrs, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (actionProber != null)
				actionProber.stop();
			actionProber = null;
		}
		try {
			for (int c = 0; c < HOST_SLOTS / GROUP_SIZE; c++) {
				// Each group runs while there is no current task or resumeIfRequested returns
				// false; a true return ends the scan with false.
				if (current == null || !current.resumeIfRequested()) {
					int a = localIp[0] >= 0 ? (int) localIp[0] : localIp[0] + HOST_SLOTS;
					int b = localIp[1] >= 0 ? (int) localIp[1] : localIp[1] + HOST_SLOTS;
					int d = localIp[2] >= 0 ? (int) localIp[2] : localIp[2] + HOST_SLOTS;
					if (current != null)
						current.sendEvent(2, 1L, ownerContext.getString(R.string.finding_hosts));
					synchronized (hostCache) {
						finishedProbes = 0;
					}
					// Group c covers last octets c*64 to c*64+63. Group 2, for example, probes
					// a.b.d.128 through a.b.d.191, and the full range includes .0, .255 and this
					// device's own address.
					for (int i = 0; i < GROUP_SIZE; i++) {
						int ip = c * GROUP_SIZE + i;
						String addr = a + "." + b + "." + d + "." + ip;
						new HostProbeThread(addr, ip).start();
					}
					// Polls every 500 ms until all 64 probes of the group have counted themselves;
					// an interrupt only cuts one sleep short.
					while (true) {
						synchronized (hostCache) {
							if (finishedProbes == GROUP_SIZE)
								break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}
				} else {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (actionProber != null)
				actionProber.stop();
		}
	}
}
