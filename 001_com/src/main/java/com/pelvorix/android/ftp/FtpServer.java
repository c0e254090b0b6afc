/*
 * Runs a single FTP listener. getOrCreate builds or reconfigures the one shared instance. start
 * binds a server socket and spawns a thread that accepts connections and gives each one to a new
 * FtpSession, and the static stopServer closes the socket and drops the instance. Sessions report
 * activity through client and transfer counters and byte totals, all guarded by lock. While any
 * client or transfer is active, a background thread samples the byte totals about once per second
 * and sends the differences to the TransferListener.
 */
package com.pelvorix.android.ftp;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * FTP Server instance
 */
public class FtpServer {
	private static FtpServer instance;
	
	/**
	 * Static, so it acts on whichever listen thread is running; start clears it, and the listen
	 * thread's finally block resets it.
	 */
	public static boolean stopping = false;
	/**
	 * Applied to each new session when it is created.
	 */
	public static String encoding = "UTF-8";
    public static boolean rejectConnections = false;

    public String username = null;
    public String password = null;
    public Thread listenThread = null;
    private int port = 21;
    public boolean running = false;
	public boolean anonymous = false;

	public String rootDir = null;

	/**
     * Session ID counter
     */
    private int sessionCounter = 2000;

    private InetAddress address = null;
    private ServerSocket serverSocket = null;
    
	// in-/out-bound speed monitoring
	private int clientCount = 0;
	private int transferCount = 0;
	private final Object lock = new Object();
	/**
	 * Volatile because the sampling thread compares itself with this field to decide whether it is
	 * still the active monitor.
	 */
	private volatile Thread speedThread = null;
	private volatile boolean speedMonitorStopped = false;
	private long bytesDown = 0;
	private long bytesUp = 0;
	
	public TransferListener transferListener = null;
	
	public boolean localOnly = false;

	/**
	 * Empty username and empty password together mean anonymous access. A null, missing or
	 * non-directory root falls back to /sdcard, "/" becomes the empty string, and one trailing
	 * slash is removed, e.g. "/storage/x/" becomes "/storage/x".
	 */
	protected FtpServer(String username, String password, int port, String rootDir) {
        super();
        this.username = username;
        this.password = password;
        this.port = port;
		this.anonymous = TextUtils.isEmpty(username) && TextUtils.isEmpty(password);
		if (rootDir == null) {
			rootDir = "/sdcard";
		}
		File rootFile = new File(rootDir);
		if (!(rootFile.exists() && rootFile.isDirectory())) {
			rootDir = "/sdcard";
		}
		if (rootDir.equals("/")) {
			this.rootDir = "";
		} else {
            if (rootDir.endsWith("/")) {
                rootDir = rootDir.substring(0, rootDir.length() - 1);
            }
            this.rootDir = rootDir;
		}
    }
	
	/**
	 * Repeats the constructor's normalization so a reused instance picks up new settings; the new
	 * port takes effect only at the next bind in start.
	 */
	private void reconfigure(String username, String password, int port, String rootDir) {
		this.username = username;
		this.password = password;
		this.port = port;
		this.anonymous = TextUtils.isEmpty(username) && TextUtils.isEmpty(password);
		if (rootDir == null) {
			rootDir = "/sdcard";
		}
		File rootFile = new File(rootDir);
		if (!(rootFile.exists() && rootFile.isDirectory())) {
			rootDir = "/sdcard";
		}
		if (rootDir.equals("/")) {
			this.rootDir = "";
		} else {
			if (rootDir.endsWith("/")) {
				rootDir = rootDir.substring(0, rootDir.length() - 1);
			}
			this.rootDir = rootDir;
		}
	}
	
	// single-ton support
	public synchronized static FtpServer getOrCreate(String username, String password, int port, String rootDir) {
	    // Synchronized on the class, like getInstance, so concurrent callers get the same
	    // instance.
	    if (instance == null) {
	        instance = new FtpServer(username, password, port, rootDir);
	    } else {
	    		instance.reconfigure(username, password, port, rootDir);
	    }
        return instance;
    }
	
	public synchronized static FtpServer getInstance() { return instance; }

	/**
	 * Called with lock held from the increment methods; it resets the byte totals and reports zero
	 * counts before the new sampling thread starts.
	 */
	private void startSpeedMonitor() {
		speedMonitorStopped = false;
		bytesDown = 0;
		bytesUp = 0;
		if (transferListener != null) transferListener.onTransferCountChanged(0, 0);
		speedThread = new Thread() {
			public void run() {
				long lastDown = 0;
				long lastUp = 0;
				synchronized (lock) {
					lastDown = bytesDown;
					lastUp = bytesUp;
				}
				// The loop ends when the monitor is stopped, the server stops running, or a newer
				// monitor replaces this thread in speedThread; an older sampler ends at its next
				// check after it is replaced.
				while (!speedMonitorStopped && running && speedThread == this) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {				
					}
					long d = 0;
					long u = 0;
					synchronized (lock) {
						// Differences over about one second, e.g. a down total that rises from
						// 4096 to 6144 reports 2048.
						d = bytesDown - lastDown;
						u = bytesUp - lastUp;
						lastDown = bytesDown;
						lastUp = bytesUp;
					}
					// Copied to a local so that a listener cleared between the check and the call
					// cannot cause a null dereference.
					TransferListener listener = transferListener;
					if (listener != null) listener.onSpeedChanged(d, u);
				}
			}
		};
		speedThread.start();
	}
	
	// function for stop the server
	public static void stopServer() {
		// Set before the null check, so the listen loop sees it even when no instance remains; the
		// loop checks it only after accept returns, and closing the socket makes accept fail.
		stopping = true;
		if (instance == null) {
		    Logger.e("Error", "IN Server, stop inst is null");
			return;
		}

		instance.closeServerSocket();
		instance = null;
	}
	
	private void stopSpeedMonitor() {
		speedMonitorStopped = true;
		speedThread = null;
	}
	
	public void addBytesDown(long delta) {
		synchronized (lock) {
			bytesDown += delta;
		}
	}
	
	public void addBytesUp(long delta) {
		synchronized (lock) {
			bytesUp += delta;
		}
	}
	
	public void decrementTransfer() {
		synchronized (lock) {
			transferCount--;
			// Stopping only sets flags and clears speedThread; the sampling thread ends when it
			// next wakes, and a later increment starts a fresh one.
			if (clientCount == 0 && transferCount == 0) stopSpeedMonitor();
			if (transferListener != null) transferListener.onTransferCountChanged(transferCount, clientCount);
		}
	}
	
	public void incrementTransfer() {
		synchronized (lock) {
			transferCount++;
			if (speedThread == null) startSpeedMonitor();
			if (transferListener != null) transferListener.onTransferCountChanged(transferCount, clientCount);
		}
	}
	
	public void decrementClients() {
		synchronized (lock) {
			clientCount--;
			if (clientCount == 0 && transferCount == 0) stopSpeedMonitor();
			if (transferListener != null) transferListener.onTransferCountChanged(transferCount, clientCount);
		}
	}
	
	public void incrementClients() {
		synchronized (lock) {
			clientCount++;
			if (speedThread == null) startSpeedMonitor();
			if (transferListener != null) transferListener.onTransferCountChanged(transferCount, clientCount);
		}
	}
	
	/**
	 * Synchronized on the instance, separately from lock.
	 */
	public synchronized int nextSessionId() {
		return sessionCounter++;
	}

	public InetAddress getAddress() {
		return this.address;	
	}

	public int getPort()
    {
        return this.port;    
	}

	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Closing the socket makes a blocked accept in the listen thread throw, which runs its finally
	 * block.
	 */
	public void closeServerSocket() {
		rejectConnections = false;
		FileUtils.closeServerSocket(serverSocket);
	}
	
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
		anonymous = TextUtils.isEmpty(username) && TextUtils.isEmpty(password);
	}
	
	public void setRootDir(String rootDir) {
		if (rootDir == null) {
			this.rootDir = "";
		} else {
			if (rootDir.equals("/")) {
				this.rootDir = "";
			}
			if (rootDir.endsWith("/")) {
				rootDir = rootDir.substring(0, rootDir.length() - 1);
			}
			this.rootDir = rootDir;
		}
	}
	
	public void setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
	}

    /**
     * Returns 0 when started or already running, 2 when no local address resolves, and 1 when
     * binding the port or any other step fails; every call also clears localOnly.
     */
    public int start(Context ctx){
		stopping = false;
		rejectConnections = false;
		localOnly = false;
    	if (this.running)
            return 0;

        try {
        	String i = ConnectionUtils.getLocalIpAddress();
        	if (i != null)
        		this.address = InetAddress.getByName(i);
        	// If getLocalIpAddress returns null, the address from an earlier start is kept.
        	if (this.address == null)
        	    return 2;
        	
        	
        	try
            {
                // Backlog of 5 pending connections. A bind failure is logged and reported as a
                // start failure.
                this.serverSocket = new ServerSocket(this.port, 5);                
            } catch (Exception e) {
				e.printStackTrace();
				return 1;
            }

            // running becomes true only once the listen thread starts, so isRunning can still be
            // false just after start returns 0.
            this.running = false;
            this.listenThread = new Thread() {
                public void run() {
                    try {
                        FtpSession session;
                        FtpServer.this.running = true;
                        while (!stopping) {
                        	Socket accept = serverSocket.accept();
                        	// Rejected sockets are closed right away, and the loop keeps
                        	// accepting.
                        	if (rejectConnections) {
                        		FileUtils.closeSocket(accept);
                        		continue;
                        	}
                        	if (stopping) {
                        		return;
                        	}
                        	session = new FtpSession(accept, FtpServer.this);
                            session.setEncoding(FtpServer.encoding);
                            session.start();
                        }
                    } catch (Exception ex) {

                    } finally {
						// However the loop ends, the socket is closed and running and stopping are
						// reset, so a later start can bind again.
						FileUtils.closeServerSocket(serverSocket);
						FtpServer.this.running = false;
						stopping = false;
                    }
                }
            };
            this.listenThread.start();
			return 0;
        } catch (Exception e) {
          return 1;
        }
    }
    
    /**
     * Callbacks run on the thread that changed the counts or on the sampling thread, not
     * necessarily the UI thread.
     */
    public interface TransferListener {
    	public void onTransferCountChanged(int transferCount, int clientCount);
    	public void onSpeedChanged(long downSpeed, long upSpeed);
    }

}
