/*
 * Builds a one-level tree of per-package memory use under a fixed "Memory" root item, working on a
 * background thread. startScan empties the previous children. The thread then gathers running
 * services and then running app processes into a map keyed by package name, and each entry
 * collects unique pids and the process name seen last. collectMemory asks for memory info on each
 * entry's pids and creates an item with the root as parent, and the listener is then given the
 * root. stop() clears the volatile scanning flag, which ends either gathering loop early; memory
 * is still collected for whatever was already gathered.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryScanner {
	
	/**
	 * Keeps each pid once and creates its list on the first addPid.
	 */
	class ProcessInfo {
		String processName;
		List<Integer> pids;
		
		public void addPid(int pid)
		{
			if (pids == null)
			{
				pids = new ArrayList<Integer>();
				pids.add(pid);
			} else
			{
				if (!pids.contains(pid))
				{
					pids.add(pid);
				}
			}
		}
		
		/**
		 * Returns null if no pid was ever added; collectMemory skips such entries.
		 */
		public int[] getPids()
		{
			if (pids != null)
			{
				int[] npids = new int[pids.size()];
				int i = 0;
				for (Integer pid : pids) 
				{	
					npids[i] = pid;
					i++;
				}
				return npids;
			}
			return null;
		}
	}
	
	/**
	 * Volatile because stop() writes it on one thread while the worker loops read it.
	 */
	private volatile boolean scanning;
	private CleanItem        root;
	private ScanListener	listener;
	/**
	 * Used as the description of every process item.
	 */
	private final String    label;
	
	public MemoryScanner()
	{
		root = new CleanItem(1);
		root.setCategory(0);
		root.setKind(1);
		root.setKey("Memory");
		Context context = FexApplication.getInstance();
		root.setTitle(context.getString(R.string.storage_memory));
		label = context.getString(R.string.storage_memory_process);
		scanning = false;
	}
	
	private void collectMemory(ActivityManager am, Map<String, ProcessInfo> processMap)
	{
		for (String processName : processMap.keySet()) 
		{
			ProcessInfo pi = processMap.get(processName);
			if (pi == null || pi.getPids() == null)
			{
				continue;
			}
			
			Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pi.getPids());
			long totalMem = 0;
			for (Debug.MemoryInfo memoryInfo : memoryInfos) 
			{
				// Sums private and shared dirty memory over all pids of the package. Example: pids
				// reporting 1000+200 and 500+0 give 1700.
				totalMem += (memoryInfo.getTotalPrivateDirty() + memoryInfo.getTotalSharedDirty());
			}
			// The map key is a package name. Its hash becomes the item id, and the key also
			// becomes the item key and package name.
			CleanItem si = new CleanItem(processName.hashCode(), root.getLevel() + 1, root);
			si.setKey(processName);
			si.setTitle(pi.processName);
			si.setCategory(5);
			si.setKind(1);
			// dirty memory is reported in KB
			si.setSize(totalMem << 10);
			si.setDescription(label);
			si.setPackageName(processName);
		
		}
	}
	
	/**
	 * Runs after scanServices, so for a package found in both scans the app process name replaces
	 * the service's process name, and the pids are merged.
	 */
	private void scanProcesses(ActivityManager am, PackageManager pm, Map<String, ProcessInfo> processMap)
	{
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
		{
			return;
		}
		
		for (ActivityManager.RunningAppProcessInfo process : processes) 
		{
			if (!scanning)
			{
				break;
			}
			
			String[] pkgList = process.pkgList;
			// Only the first package in pkgList decides the map key and the exclusion check.
			if (pkgList == null || pkgList.length <= 0 || pkgList[0] == null || ProcessFilter.getInstance().isExcluded(pkgList[0])
					|| process.processName == null ||
					NameFilter.isExcluded(process.processName))
			{
				continue;
			}
			
			String packageName = pkgList[0];
			ProcessInfo pi = null;
			if (!processMap.containsKey(packageName))
			{
				pi = new ProcessInfo();
				processMap.put(packageName, pi);
			} else
			{
				pi = processMap.get(packageName);
			}
			
			pi.processName = process.processName;
			pi.addPid(process.pid);
		}
	}
	
	private void scanServices(ActivityManager am, PackageManager pm, Map<String, ProcessInfo> processMap)
	{
		// Integer.MAX_VALUE asks for all running services without a practical limit.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
		{
			return;
		}
		
		for (ActivityManager.RunningServiceInfo service : services)
		{
			if (!scanning)
			{
				break;
			}
			
			String packageName = service.service.getPackageName();
			if (packageName == null || ProcessFilter.getInstance().isExcluded(packageName) 
					|| service.process == null
					|| NameFilter.isExcluded(service.process))
			{
				continue;
			}
			
			ProcessInfo pi = null;
			if (!processMap.containsKey(packageName))
			{
				pi = new ProcessInfo();
				processMap.put(packageName, pi);
			} else
			{
				pi = processMap.get(packageName);
			}
			pi.processName = service.process;
			pi.addPid(service.pid);
		}
	}
	
	/**
	 * Depth-first: empties each item's descendants before clearing its own child list.
	 */
	private void clearNodes(List<CleanItem> nodes)
	{
		if (nodes == null)
		{
			return;
		}
		
		for (CleanItem item : nodes)
		{
			List<CleanItem> children = item.getChildren();
			clearNodes(children);
			children.clear();
		}	
	}
	
	public void stop() 
	{
		scanning = false;
	}
	
	public CleanItem getRoot() 
	{
		return root;
	}

	public void clear()
	{
		List<CleanItem> nodes = root.getChildren();
		clearNodes(nodes);
		nodes.clear();
	}

	public void startScan() 
	{	
		clear();
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{		
				Logger.e("Memory", "Memory start scan...");
				// The flag is set inside the worker, so the loops run until the scan finishes or
				// stop() is called.
				scanning = true;
				Context context = FexApplication.getInstance();				
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				PackageManager pm = FexApplication.getInstance().getPackageManager();
				
				Map<String, ProcessInfo> processMap = new HashMap<String, MemoryScanner.ProcessInfo>();
				// Services are scanned before processes, which fixes which process name is kept
				// (see scanProcesses).
				scanServices(am, pm, processMap);
				scanProcesses(am, pm, processMap);
				collectMemory(am, processMap);				
				if(listener != null)
					listener.onItemFinished(root);
				scanning = false;
				Logger.e("Memory", "Memory finish scan!");
				processMap.clear();
			}
		}).start();
	}

	public void attach(ScanListener listener) {
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}	
}
