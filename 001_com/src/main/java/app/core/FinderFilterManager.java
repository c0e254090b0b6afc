/*
 * Holds the search filter popup's group state and turns the applied choices into a
 * FinderSearchFilter. showFor opens the popup and starts a FilterLoadTask, which fills or
 * refreshes the Additional, Size, Time and Type groups in the background and hands them to the
 * popup. Each item has a pending checked flag, edited in the popup, and a visible flag that marks
 * it as applied. applyFilter copies checked into visible and notifies the listener, and cancel
 * copies visible back into checked. buildFilter reads only visible items from baseGroups, so a
 * load must have finished before it is called.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.finder.data.AndroidDataFilter;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData.GroupType;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.pop.app.finder.data.FinderItemData.AdditionalType;
import com.pelvorix.android.pop.app.finder.data.SystemFileFilter;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.CompositeFilter;
import com.pelvorix.fs.FileObjectFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FinderFilterManager {

	/**
	 * getInstance creates this on its first call and keeps it for the process; reset clears the
	 * group state but not the popup.
	 */
	private static FinderFilterManager instance = null;

	public static FinderFilterManager getInstance() {
		if (instance == null) {
			instance = new FinderFilterManager();
		}
		return instance;
	}

	/**
	 * applyFilter calls this after the applied state has changed.
	 */
	public static interface OnFilterChangedListener {
		public void onFilterChanged();
	}

	private FinderPopup filterPopup;
	private View anchorView;
	private Activity activity;
	/**
	 * Path whose groups the popup last received. It is set only in onPostExecute while the popup
	 * is showing, and showFor compares against it to decide whether to rebuild.
	 */
	private String currentPath;
	/**
	 * Working groups handed to the popup. After a non-forced load this is the same map object as
	 * baseGroups, so check edits land in the applied map directly.
	 */
	private Map<GroupType, FinderGroupData> groups;
	/**
	 * Applied groups read by buildFilter and updateCheckStates. The first load sets it, and
	 * applyFilter replaces it with groups.
	 */
	private Map<GroupType, FinderGroupData> baseGroups;
	private OnFilterChangedListener listener;

	/**
	 * Builds or refreshes the group map off the main thread, then publishes a list of its groups
	 * to the popup if the popup is still showing.
	 */
	private class FilterLoadTask extends AsyncTask<Void, Void, List<FinderGroupData>> {

		private String path;
		private boolean force = false;

		public FilterLoadTask(String path, boolean force) {
			this.path = path;
			this.force = force;
		}

		private void addAdditionalGroup(Map<GroupType, FinderGroupData> groups, String path) {
			FinderGroupData groupData = getOrCreateGroup(groups, GroupType.Additional);

			groupData.columns = 1;
			FinderItemData item = groupData.getOrCreateItem(2131821681);
			item.setAdditionalType(AdditionalType.System_file);

			item = groupData.getOrCreateItem(2131821686);
			item.setAdditionalType(AdditionalType.Hidden_file);
			// The hidden and media items are disabled on library paths, and the media item is also
			// disabled on book paths; the first item stays clickable on every path.
			item.setClickable(!PathUtils2.isLibraryPath(path));

			item = groupData.getOrCreateItem(2131821679);
			item.setAdditionalType(AdditionalType.Media_file);
			item.setClickable(!PathUtils2.isLibraryPath(path) && !PathUtils2.isBookPath(path));
		}

		private void addSizeGroup(Map<GroupType, FinderGroupData> groups, String path) {
			FinderGroupData groupData = getOrCreateGroup(groups, GroupType.Size);
			groupData.columns = 3;
			FinderItemData item = null;
			// Each size item stores its lower bound in size and its upper bound in lastModified,
			// with -1 as an open end. buildFilter passes that pair to setSizeRange, so "1-10M"
			// becomes 1048576 to 10485760 bytes.
			item = groupData.getOrCreateNamedItem("<1M");
			item.setSize(-1);
			item.setLastModified(1024 * 1024);

			item = groupData.getOrCreateNamedItem("1-10M");
			item.setSize(1024 * 1024);
			item.setLastModified(10 * 1024 * 1024);

			item = groupData.getOrCreateNamedItem("10-100M");
			item.setSize(10 * 1024 * 1024);
			item.setLastModified(100 * 1024 * 1024);

			item = groupData.getOrCreateNamedItem(">100M");
			item.setSize(100 * 1024 * 1024);
			item.setLastModified(-1);
		}

		private void addTimeGroup(Map<GroupType, FinderGroupData> groups, String path) {
			// Each time item stores a cutoff of now minus N days in lastAccessed, and -1 in
			// created as an open upper end. The trailing 1000l makes the last multiply a long, so
			// 180 days gives 15552000000 ms without int overflow.
			long current = java.lang.System.currentTimeMillis();
			FinderGroupData groupData = getOrCreateGroup(groups, GroupType.Time);
			groupData.columns = 3;
			FinderItemData item = groupData.getOrCreateItem(2131821683);
			item.setLastAccessed(current - 24 * 3600 * 1000l);
			item.setCreated(-1);

			item = groupData.getOrCreateItem(2131821688);
			item.setLastAccessed(current - 3 * 24 * 3600 * 1000l);
			item.setCreated(-1);

			item = groupData.getOrCreateItem(2131821691);
			item.setLastAccessed(current - 7 * 24 * 3600 * 1000l);
			item.setCreated(-1);

			item = groupData.getOrCreateItem(2131821684);
			item.setLastAccessed(current - 30 * 24 * 3600 * 1000l);
			item.setCreated(-1);

			item = groupData.getOrCreateItem(2131821682);
			item.setLastAccessed(current - 180 * 24 * 3600 * 1000l);
			item.setCreated(-1);
		}

		private void addTypeGroup(Map<GroupType, FinderGroupData> groups, String path) {
			// Type items can be toggled only at a local or storage root. Elsewhere any earlier
			// check is dropped and the item matching the current path's kind is forced on, so
			// inside a music path only the music item stays checked and visible.
			boolean atRoot = PathUtils2.isLocalPath(path) || PathUtils2.isStoragePath(path);
			FinderGroupData groupData = getOrCreateGroup(groups, GroupType.Type);
			groupData.columns = 3;
			FinderItemData item = null;

			item = groupData.getOrCreateItem(2131821037);
			item.setPath("book://");
			item.setClickable(atRoot);
			item.setChecked((atRoot && item.isChecked()) || PathUtils2.isBookPath(path));
			item.setVisible(item.isChecked());

			item = groupData.getOrCreateItem(2131821043);
			item.setPath("music://");
			item.setClickable(atRoot);
			item.setChecked((atRoot && item.isChecked()) || PathUtils2.isMusicPath(path));
			item.setVisible(item.isChecked());

			item = groupData.getOrCreateItem(2131821042);
			item.setPath("video://");
			item.setClickable(atRoot);
			item.setChecked((atRoot && item.isChecked()) || PathUtils2.isVideoPath(path));
			item.setVisible(item.isChecked());

			item = groupData.getOrCreateItem(2131821045);
			item.setPath("pic://");
			item.setClickable(atRoot);
			item.setChecked((atRoot && item.isChecked()) || PathUtils2.isImagePath(path) || PathUtils2.isGalleryPath(path));
			item.setVisible(item.isChecked());

		}

		/**
		 * Reuses the group already in the map, so refilling an existing map keeps its group
		 * objects. Otherwise it creates a group for the type and inserts it, which fixes that
		 * group's place in the LinkedHashMap order.
		 */
		private FinderGroupData getOrCreateGroup(Map<GroupType, FinderGroupData> groups, GroupType type) {
			FinderGroupData groupData = null;
			if (groups.containsKey(type)) {
				groupData = groups.get(type);
			} else {
				groupData = FinderGroupData.forType(type);
				groups.put(type, groupData);
			}
			return groupData;
		}

		private void fillGroups(Map<GroupType, FinderGroupData> groups, String path) {
			addAdditionalGroup(groups, path);
			addSizeGroup(groups, path);
			addTimeGroup(groups, path);
			addTypeGroup(groups, path);
		}

		/**
		 * Resets each pending check to the applied state, which discards edits left over from a
		 * popup closed without applying.
		 */
		private void refreshChecks(Map<GroupType, FinderGroupData> groups) {
			Collection<FinderGroupData> values = groups.values();
			for (FinderGroupData group : values) {
				for (FinderItemData item : group.getItems()) {
					item.setChecked(item.isVisible());
				}
			}
		}

		@Override
		protected List<FinderGroupData> doInBackground(Void... params) {
			// A first load or a forced load builds a fresh map, and only a first load adopts that
			// map as baseGroups; a forced reload leaves the new map unapplied until applyFilter.
			// When path is not the same String reference as currentPath, baseGroups is refilled in
			// place for the new path. Otherwise only the checks are reset.
			if (baseGroups == null || force) {
				groups = new LinkedHashMap<GroupType, FinderGroupData>();
				fillGroups(groups, path);
				if (baseGroups == null) {
					baseGroups = groups;
				}
			} else if (currentPath != path) {
				groups = baseGroups;
				fillGroups(groups, path);
			} else {
				groups = baseGroups;
				refreshChecks(groups);
			}

			// Copy-on-write list in map order, so later insertions into the map don't change the
			// list handed to the popup.
			List<FinderGroupData> data = new CopyOnWriteArrayList<FinderGroupData>();
			Collection<FinderGroupData> values = groups.values();
			for (FinderGroupData group : values) {
				data.add(group);
			}
			return data;
		}

		@SuppressLint("InlinedApi")
		protected void start() {
			// From Honeycomb on, execute runs tasks one at a time, so the thread pool is requested
			// explicitly.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				super.execute(new Void[0]);
			}
		};

		@Override
		protected void onPostExecute(List<FinderGroupData> result) {
			// A result that arrives after the popup has closed is dropped and currentPath stays
			// unchanged, so the next show still compares against the old path.
			if (filterPopup != null && filterPopup.isShowing()) {
				currentPath = path;
				filterPopup.setGroups(result);
			}
		};
	}

	private FinderFilterManager() {
	}

	/**
	 * After this the next load takes the first-load branch and rebuilds every group.
	 */
	public void reset() {
		currentPath = null;
		baseGroups = null;
		groups = null;
	}

	/**
	 * Requires a finished load, since groups must be non-null. The edited map becomes the applied
	 * one, then each checked item becomes visible and each unchecked item hidden before the
	 * listener is told.
	 */
	public void applyFilter() {
		baseGroups = groups;
		Collection<FinderGroupData> values = groups.values();
		for (FinderGroupData group : values) {
			for (FinderItemData item : group.getItems()) {
				item.setVisible(item.isChecked());
			}
		}
		if (listener != null) {
			listener.onFilterChanged();
		}
	}

	/** Commits the edited groups (the popup's confirm). */
	public void confirm() {
		applyFilter();
	}

	/** Drops the unapplied check changes, back to the applied filter, and closes the popup. */
	public void cancel() {
		// Before the first load there is nothing to revert, but the popup is still dismissed.
		if (groups != null) {
			for (FinderGroupData group : groups.values()) {
				for (FinderItemData item : group.getItems()) {
					item.setChecked(item.isVisible());
				}
			}
		}
		hidePopup();
	}

	/** A change in the Additional group changes which type items may be chosen. */
	public void refreshAdditional() {
		updateCheckStates();
	}

	public void hidePopup() {
		if (filterPopup != null) {
			filterPopup.dismiss();
		}
	}

	/**
	 * Assumes a load has set baseGroups. Returns a live view, so later changes to the applied map
	 * show through.
	 */
	public Collection<FinderGroupData> getGroups() {
		return baseGroups.values();
	}

	/**
	 * Filter assembled by buildFilter. Additional types and the size and time ranges become
	 * sub-filters of the composite, while type names and the hidden-file flag are only stored for
	 * the caller to read.
	 */
	public static class FinderSearchFilter extends CompositeFilter {

		private List<String> typeNames;

		public List<String> getTypeNames() {
			return typeNames;
		}

		/**
		 * Starts from the user's hidden-files setting. Choosing the hidden-file item forces it on,
		 * and nothing in buildFilter turns it off.
		 */
		private boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();

		public boolean isShowHidden() {
			return showHidden;
		}

		public FinderSearchFilter() {
			this(null);
		}

		public FinderSearchFilter(FileObjectFilter compositeFilter) {
			super(compositeFilter);
		}

		/**
		 * Null leaves the filter unchanged. Each listed type either adds its sub-filter or sets
		 * showHidden.
		 */
		public void setAdditionalTypes(List<AdditionalType> additionalTypes) {
			if (additionalTypes == null) {
				return;
			}
			for (AdditionalType type : additionalTypes) {
				if (type == AdditionalType.Hidden_file) {
					this.setShowHidden(true);
				} else if (type == AdditionalType.System_file) {
					addFilter(new AndroidDataFilter());
				} else if (type == AdditionalType.Media_file) {
					addFilter(new SystemFileFilter());
				}
			}
		}

		public void setCreatedTypes(List<String> createdTypes) {

		}

		public void setTimeRange(long lastAccessedMin, long lastAccessedMax) {
			// Adds a time filter unless both ends are negative. For the last 7 days buildFilter
			// passes (now - 604800000, -1).
			if (lastAccessedMin >= 0 || lastAccessedMax >= 0) {
				addFilter(new FileFilters.TimeFilter(lastAccessedMin, lastAccessedMax));
			}
		}

		public void setTypeNames(List<String> typeNames) {
			this.typeNames = typeNames;
		}

		public void setShowHidden(boolean showHidden) {
			this.showHidden = showHidden;
		}

		public void setSizeRange(long sizeMin, long sizeMax) {
			// Both ends negative means no limit and adds nothing. "<1M" passes (-1, 1048576),
			// which still adds a SizeFilter.
			if (sizeMin >= 0 || sizeMax >= 0) {
				addFilter(new FileFilters.SizeFilter(sizeMin, sizeMax));
			}
		}
	}

	/**
	 * Forces a rebuild for the path last shown, and does nothing until the popup has been created.
	 */
	public void reloadFilter() {
		if (filterPopup != null) {
			FilterLoadTask loadTask = new FilterLoadTask(currentPath, true);
			loadTask.start();
		}
	}

	public void setListener(OnFilterChangedListener listener) {
		this.listener = listener;
	}

	public void show(Activity parent) {
		showFor(parent, currentPath);
	}

	public void showFor(Activity parent, String path) {
		// Rebuilds the popup and looks up the anchor whenever one of them is missing or the owning
		// activity is finishing, so a popup tied to a finishing activity isn't reused. A new popup
		// starts empty until the load task delivers groups.
		if (filterPopup == null || anchorView == null || activity == null || activity.isFinishing()) {
			activity = parent;
			anchorView = parent.findViewById(R.id.filter_button);
			filterPopup = new FinderPopup(parent);
			filterPopup.setGroups(Collections.<FinderGroupData> emptyList());
		}

		// True when the path has changed since the last shown load. In that case popup animation
		// is turned off and the task is forced to build fresh groups. For the same path the popup
		// animates and the task only resets the pending checks.
		boolean animationEnabled = currentPath == null || !currentPath.equals(path);
		filterPopup.setAnimationEnabled(!animationEnabled);
		filterPopup.show(anchorView);

		FilterLoadTask loadTask = new FilterLoadTask(path, animationEnabled);
		loadTask.start();
	}

	public FinderSearchFilter buildFilter() {
		FinderSearchFilter filter = new FinderSearchFilter();
		Collection<FinderGroupData> groups = getGroups();

		if (groups != null) {
			List<String> typeNames = new ArrayList<String>();
			List<AdditionalType> additionalTypes = new ArrayList<AdditionalType>();
			List<String> createdTypes = new ArrayList<String>();
			for (FinderGroupData groupData : groups) {

				// Groups with no applied item add no constraint.
				List<FinderItemData> visibleItems = groupData.getVisibleItems();

				if (visibleItems == null || visibleItems.size() < 1) {
					continue;
				}

				switch (groupData.type) {
				case Type:
					Iterator<FinderItemData> it = visibleItems.iterator();
					while (it.hasNext()) {
						FinderItemData data = it.next();
						typeNames.add(data.getPath());
					}
					break;
				case Additional:
					Iterator<FinderItemData> it2 = visibleItems.iterator();
					while (it2.hasNext()) {
						FinderItemData data = it2.next();
						additionalTypes.add(data.getAdditionalType());
					}
					break;
				case Size:
					// Only the first visible item counts for Size and Time; any other applied
					// items in those groups are ignored.
					filter.setSizeRange(visibleItems.get(0).getSize(), visibleItems.get(0).getLastModified());
					break;
				case Time:
					filter.setTimeRange(visibleItems.get(0).getLastAccessed(), visibleItems.get(0).getCreated());
					break;
				case AppCreated:
					Iterator<FinderItemData> it3 = visibleItems.iterator();
					while (it3.hasNext()) {
						FinderItemData data = it3.next();
						createdTypes.add(data.getLabel());
					}
					break;
				default:
					break;
				}
			}

			// no type chosen: search all types
			if (typeNames.size() < 1) {
				// Takes every item of the applied Type group, visible or not, for example book,
				// music, video and pic.
				FinderGroupData group = baseGroups.get(GroupType.Type);
				for (FinderItemData data : group.getItems()) {
					typeNames.add(data.getPath());
				}
			}
			filter.setTypeNames(typeNames);
			filter.setCreatedTypes(createdTypes);
			filter.setAdditionalTypes(additionalTypes);
		}
		return filter;
	}

	public boolean isPopupShowing() {
		return filterPopup != null && filterPopup.isShowing();
	}

	/**
	 * Makes the two type items found here unclickable while the looked-up Additional item is
	 * checked. Otherwise pictures are allowed at a root or library path, and books at a root or
	 * book path. Assumes baseGroups is set, and that the Additional item exists whenever either
	 * type item is found.
	 */
	public void updateCheckStates() {
		FinderGroupData additionalGroup = baseGroups.get(GroupType.Additional);
		FinderGroupData typeGroup = baseGroups.get(GroupType.Type);
		if (typeGroup == null || additionalGroup == null) {
			return;
		}
		boolean atRoot = PathUtils2.isLocalPath(currentPath) || PathUtils2.isStoragePath(currentPath);

		boolean showBooks = atRoot || PathUtils2.isBookPath(currentPath);
		boolean showPictures = atRoot || PathUtils2.isLibraryPath(currentPath);
		FinderItemData mediaItem = additionalGroup.findItem(2131821679);
		FinderItemData picturesItem = typeGroup.findItem(2131821036);
		if (picturesItem != null) {
			picturesItem.setClickable(showPictures && !mediaItem.isChecked());
		}
		FinderItemData bookItem = typeGroup.findItem(2131821037);
		if (bookItem != null) {
			bookItem.setClickable(showBooks && !mediaItem.isChecked());
		}
	}
}
