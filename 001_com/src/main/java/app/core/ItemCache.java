package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The cloud drives' entries known from their last listings, by store (an account, "user@Skydrv")
 * and path: each with its local id, its parent's id and the drive's own id. Paths compare without
 * a trailing slash. Kept in memory for the app's run; each listing refreshes it.
 */
public class ItemCache {

	/** One entry: type 1 a folder, 0 a file; modifiedTime in seconds. */
	public static class CacheItem {
		public int id;
		public int storeId;
		public int parentId;
		public String path;
		public int type;
		public long size;
		public int modifiedTime;
		public String remoteId;
		public String intentFileUrl;
		public String webFileUrl;
	}

	private static ItemCache instance;

	private final HashMap<String, Integer> stores = new HashMap<String, Integer>();
	private final HashMap<Integer, CacheItem> items = new HashMap<Integer, CacheItem>();
	private int lastId = 0;

	/** Starts the cache; the folder is the drives' cache folder, which this memory cache leaves alone. */
	public static synchronized void init(String cacheDir) {
		getInstance();
	}

	public static synchronized ItemCache getInstance() {
		if (instance == null) {
			instance = new ItemCache();
		}
		return instance;
	}

	private static String key(String path) {
		return path != null && path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	public synchronized void addStore(String reference) {
		if (!stores.containsKey(reference)) {
			stores.put(reference, ++lastId);
		}
	}

	/** The store's id, 0 when there is none. */
	public synchronized int findStoreId(String reference) {
		Integer id = stores.get(reference);
		return id == null ? 0 : id;
	}

	public synchronized void removeStore(String reference) {
		Integer storeId = stores.remove(reference);
		for (CacheItem item : new ArrayList<CacheItem>(items.values())) {
			if (storeId != null && item.storeId == storeId) {
				items.remove(item.id);
			}
		}
	}

	/** The id of the store's entry at path, 0 when there is none. */
	public synchronized int findItemId(int storeId, String path) {
		CacheItem item = findItem(storeId, path);
		return item == null ? 0 : item.id;
	}

	public synchronized CacheItem findItem(int storeId, String path) {
		for (CacheItem item : items.values()) {
			if (item.storeId == storeId && key(item.path).equals(key(path))) {
				return item;
			}
		}
		return null;
	}

	public synchronized CacheItem getItem(int storeId, int itemId) {
		CacheItem item = items.get(itemId);
		return item != null && item.storeId == storeId ? item : null;
	}

	/** Adds the entry under a new id, in place of one at the same path. */
	public synchronized void addItem(CacheItem item) {
		CacheItem old = findItem(item.storeId, item.path);
		item.id = old != null ? old.id : ++lastId;
		items.put(item.id, item);
	}

	public synchronized void updateItem(CacheItem item) {
		items.put(item.id, item);
	}

	public synchronized void deleteItem(int storeId, String path) {
		CacheItem item = findItem(storeId, path);
		if (item != null) {
			removeItem(storeId, item, true);
		}
	}

	/** Drops the entry, with what lies below it when recursive is set. */
	public synchronized void removeItem(int storeId, CacheItem item, boolean recursive) {
		items.remove(item.id);
		if (recursive) {
			for (CacheItem child : new ArrayList<CacheItem>(items.values())) {
				if (child.storeId == storeId && child.parentId == item.id && items.containsKey(child.id)) {
					removeItem(storeId, child, true);
				}
			}
		}
	}

	/**
	 * Keeps children as the folder's entries. A partial list (one page) only adds to them; a whole
	 * list also drops the entries the folder no longer holds.
	 */
	public synchronized void saveChildren(int storeId, int parentId, Map<String, CacheItem> children, boolean partial) {
		if (!partial) {
			for (CacheItem old : new ArrayList<CacheItem>(items.values())) {
				if (old.storeId == storeId && old.parentId == parentId && items.containsKey(old.id)
						&& (children == null || !children.containsKey(old.path))) {
					removeItem(storeId, old, true);
				}
			}
		}
		if (children != null) {
			for (CacheItem child : children.values()) {
				child.storeId = storeId;
				child.parentId = parentId;
				addItem(child);
			}
		}
	}
}
