package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the file information the program has read, by normalized path, until an operation
 * changes it. Operations name what they changed with a path or a pattern (a trailing "*" stands
 * for everything under that prefix); matching entries are dropped so the next look is fresh.
 */
public class ConnectionManager {
	private static final ConnectionManager instance = new ConnectionManager();
	private final Map<String, FileObject> infos = new ConcurrentHashMap<String, FileObject>();

	/** Told the path or pattern of each change. */
	public interface ConnectionListener {
		void onChanged(String pattern);
	}

	private final List<ConnectionListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<ConnectionListener>();

	public static ConnectionManager getInstance() {
		return instance;
	}

	public void addListener(ConnectionListener l) {
		listeners.add(l);
	}

	public void removeListener(ConnectionListener l) {
		listeners.remove(l);
	}

	public FileObject getFileInfo(String path) {
		String key = PathUtils2.normalizePath(path);
		FileObject info = infos.get(key);
		if (info == null) {
			try {
				info = FileSystemManager.getInstance().getFileObject(path);
			} catch (FileSystemException e) {
				return null;
			}
			if (info != null) {
				infos.put(key, info);
			}
		}
		return info;
	}

	public void remove(String key) {
		infos.remove(key);
	}

	/**
	 * Drops what is known about the path or pattern.
	 */
	public void invalidate(String pattern) {
		for (ConnectionListener l : listeners) {
			l.onChanged(pattern);
		}
		boolean prefix = pattern.endsWith("*");
		String p = prefix ? pattern.substring(0, pattern.length() - 1) : PathUtils2.normalizePath(pattern);
		for (Iterator<String> it = infos.keySet().iterator(); it.hasNext(); ) {
			String key = it.next();
			if (prefix ? key.startsWith(p) : key.equals(p)) {
				it.remove();
			}
		}
	}

	public void markForRefresh(String pattern) {
		invalidate(pattern);
	}

	public void refresh(String path) {
		invalidate(path);
		invalidate(PathUtils2.getParentPath(path));
	}

	public void notifyPathChanged(String pattern, int mediaFlags) {
		invalidate(pattern);
	}

	public void notifyFilesAdded(List<?> files, int mediaFlags) {
		for (String path : paths(files)) {
			refresh(path);
		}
	}

	public void notifyFilesRemoved(List<?> files, int mediaFlags) {
		for (String path : paths(files)) {
			refresh(path);
		}
	}

	private static List<String> paths(List<?> files) {
		List<String> paths = new ArrayList<String>();
		if (files != null) {
			for (Object f : files) {
				paths.add(f instanceof FileObject ? ((FileObject) f).getPath() : String.valueOf(f));
			}
		}
		return paths;
	}

	/**
	 * The storage volume root the path lies on, or null.
	 */
	public String findMountPoint(String path) {
		String best = null;
		for (String root : PathUtils2.getStoragePaths()) {
			if ((path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"))
					&& (best == null || root.length() > best.length())) {
				best = root;
			}
		}
		return best;
	}
}
