package app.core;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TaskExecutor;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Probes every host for the target scan types on pooled tasks and forwards each result with status
 * 0 to its own observers, then notifies once with no data when done.
 */
public class HostScanner extends Observable implements Observer, Runnable {

	private static final String TAG = HostScanner.class.getSimpleName();
	
	protected static int MAX_THREADS = 30;
	
	private HostProvider hostProvider;
	private ArrayList<ScanType> targets = null;
	private AtomicInteger runningCount = new AtomicInteger(0);
	private boolean stopped = false;
	private boolean running = false;
	private boolean scanAllTypes = true;
	
	public HostScanner(HostProvider hostProvider) {
		this.hostProvider = hostProvider;
	}
	
	private void scanHosts(ArrayList<ScanType> targets) {
		if (targets == null || targets.size() == 0) {
			return;
		}
		
		if (stopped) {
			return;
		}
		
		ArrayList<InetAddress> hosts = hostProvider.getHosts();

		// Stop is checked per host, so hosts already dispatched still finish.
		for (int i = 0; i < hosts.size(); i++) {
			Task task = Task.current();	
			if (stopped) {
				break;
			}
			
			if(task != null && task.resumeIfRequested()) {
				HostProvider.getInstance().reset();
			}
			final InetAddress address = hosts.get(i);

			// Throttles dispatch: waits in 70 ms steps while more than MAX_THREADS probes are in
			// flight.
			while (runningCount.get() > MAX_THREADS) {
				try {
					Thread.sleep(70);
				} catch (InterruptedException e) {

				}
			}

			final HostProber prober = new HostProber(address, targets);
			prober.addObserver(this);

			// Counted before submitting so the wait loops never see a dispatched probe missing.
			runningCount.incrementAndGet();

			TaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						prober.run();
					} catch (Exception e1) {
					}
					// Runs even when the probe throws, otherwise the wait loop below would never
					// reach zero.
					runningCount.decrementAndGet();
				}
			});

		}

		// 等待子线程结束
		while (!stopped && runningCount.get() != 0) {
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
			}
		}
		// Reset so a stop that left probes in flight does not carry their count into the next
		// pass.
		runningCount.set(0);
	}
	

	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Copied so later changes to the caller's list do not affect a scan; null is ignored and keeps
	 * the previous targets.
	 */
	public void setTargets(ArrayList<ScanType> targets) {
		if(targets != null) {
			this.targets = new ArrayList<ScanType>(targets);
		}
	}

	@Override
	public void run() {
		if(targets == null) {
			Logger.e(TAG, "ScanAllHosts run error, scan type is null");
			return;
		}
		
		running = true;

		// Scans the first type with kind 0 on its own pass before the rest; removing inside the
		// loop is safe only because of the break right after.
		if (scanAllTypes) {
			// 先扫描 kind 为 0 的类型
			ArrayList<ScanType> preferredTargets = new ArrayList<ScanType>(targets);
			ArrayList<ScanType> first = new ArrayList<ScanType>();
			for (ScanType type: preferredTargets) {
				if (type.kind == 0) {
					first.add(type);
					preferredTargets.remove(type);
					break;
				}
			}
			
			scanHosts(first);
			scanHosts(preferredTargets);
		} else {
			scanHosts(targets);
		}

		
		this.setChanged();
		this.notifyObservers();

		runningCount.set(0);
		stopped = false;
		running = false;
	}

	public void stop() {
		stopped = true;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof HostProber) {
			if (!(data instanceof ProbeResult)) {
				return;
			}
			ProbeResult result = (ProbeResult) data;
			if (result.status == 0) {
				this.setChanged();
				this.notifyObservers(data);
			}
		}
	}

}
