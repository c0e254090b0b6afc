/*
 * Holds the one shared list of left-navigation groups and the user's stored show/hide state.
 * rebuild creates each menu group in display order, keeps those that are supported or always
 * shown, and indexes them by key. getItems and getIndexMap build the list lazily on first use and
 * hand out copies. saveState turns the edited groups into a JSON object of hidden group and child
 * keys, stores it through AppSettings and notifies the single registered NaviChangeListener.
 */
package com.pelvorix.android.pop.app.leftnavigation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.view.ViewUtils;

import app.core.DocumentMenu;
import app.core.InstalledMenu;
import app.core.MediaMenu;
import app.core.DownloadMenu;
import app.core.HiddenFileMenu;
import app.core.NetworkLocations;
import app.core.AboutMenu;
import app.core.MenuEntry;
import app.core.ToolkitMenu;
import app.core.HomeMenu;
import app.core.LockItem;
import app.core.CloudMenu;
import app.core.WifiLockSmb2Item;
import app.core.NavGroup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftNaviManager{
    /**
     * Groups in display order; position i here is the value stored under that group's key in
     * indexByKey.
     */
    private List<NavGroup> items;
    /**
     * Maps each key to its position; rebuild clears it together with items so the two never
     * disagree.
     */
    private Map<String, Integer> indexByKey;
    /**
     * Last loaded or saved state with optional "group" and "child" objects; it starts empty, so
     * the state getters return null before any state exists.
     */
    private JSONObject state = new JSONObject();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static  LeftNaviManager instance = new LeftNaviManager();
    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private  NaviChangeListener listener;

    private LeftNaviManager() {}

    /**
     * Adds a group unless its key is already present, so the first group with a given key wins. A
     * group that is neither supported nor always shown is dropped and gets no index.
     */
    private void addEntry(NavGroup entry) {
        if (indexByKey.containsKey(entry.getKey())) {
            return;
        }
        if (entry.isSupported() || entry.isAlwaysShown()) {
            items.add(entry);
            indexByKey.put(entry.getKey(), items.size() - 1);
        }
    }

    public static LeftNaviManager getInstance() {
        return instance;
    }

    /**
     * Replaces state with the stored JSON. If nothing is stored, the previous state is kept; text
     * that cannot be parsed resets it to an empty object.
     */
    private void loadState() {
        String nm = AppSettings.getInstance().getLeftNaviState();
        if (!TextUtils.isEmpty(nm)) {
            try {
                state = new JSONObject(nm);
            } catch (JSONException e) {
                e.printStackTrace();
                state = new JSONObject();
            }
        }

    }

    
    public void setListener(NaviChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized, and called from getItems and getIndexMap under the same lock, so readers never
     * see a half-filled list. The order of the addEntry calls below is the menu order.
     */
    public synchronized void rebuild(boolean isMember) {
        loadState();
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
        } else {
            items.clear();
        }
        if (indexByKey == null) {
            indexByKey = new ConcurrentHashMap<>();
        } else {
            indexByKey.clear();
        }
        // Home is added only for members and never in restricted mode.
        if (!ViewUtils.restrictedMode) {
            if (isMember) {
                HomeMenu navHome = new HomeMenu();
                navHome.setMemberMode(true);
                addEntry(navHome);
            }
        }
        if (!AppFlags.cloudDisabled) {
            CloudMenu navCloud = new CloudMenu();
            navCloud.setMemberMode(isMember);
            addEntry(navCloud);
        }
        DocumentMenu navDocument = new DocumentMenu();
        navDocument.setMemberMode(isMember);
        // Document children are filled in only for non-members, while the other groups that call
        // initChildren do so in both modes.
        if (!isMember) {
            navDocument.initChildren();
        }
        addEntry(navDocument);
        MediaMenu navMedia = new MediaMenu();
        navMedia.setMemberMode(isMember);
        navMedia.initChildren();
        addEntry(navMedia);
        InstalledMenu navInstalled = new InstalledMenu();
        navInstalled.setMemberMode(isMember);
        navInstalled.initChildren();
        addEntry(navInstalled);
        DownloadMenu navDownload = new DownloadMenu();
        navDownload.setMemberMode(isMember);
        navDownload.initChildren();
        addEntry(navDownload);
        NetworkLocations navNetwork = new NetworkLocations();
        navNetwork.setMemberMode(isMember);
        navNetwork.initChildren();
        addEntry(navNetwork);
        ToolkitMenu navTools = new ToolkitMenu();
        navTools.setMemberMode(isMember);
        navTools.initChildren();
        addEntry(navTools);
        if (!ViewUtils.restrictedMode) {
            // The hidden-files entry appears only when UnlockUtils.checkLocal reports false for
            // this lock.
            LockItem fileLockItem = UnlockUtils.findLock("lock_nomedia");
            if (!UnlockUtils.checkLocal(fileLockItem, true)) {
                HiddenFileMenu hiddenFile = new HiddenFileMenu();
                hiddenFile.setMemberMode(isMember);
                addEntry(hiddenFile);
            }
        }
        if (!ViewUtils.restrictedMode) {
            LockItem lanScanItem = UnlockUtils.findLock("lock_SMB2");
            // The SMB2 entry needs both a false checkLocal result and an enabled lock item.
            if (!UnlockUtils.checkLocal(lanScanItem, true) && lanScanItem.isEnabled()) {
                WifiLockSmb2Item lanScan = new WifiLockSmb2Item();
                lanScan.setMemberMode(isMember);
                addEntry(lanScan);
            }
        }
        AboutMenu navAbout = new AboutMenu();
        navAbout.setMemberMode(isMember);
        addEntry(navAbout);
    }

    
    /**
     * Returns null until a state containing a "child" object has been loaded or saved.
     */
    public JSONObject getChildState() {
        return state.optJSONObject("child");
    }

    /**
     * Builds only on the first call; later calls ignore isMember until rebuild runs again. The
     * returned list is a copy, so callers may change it without touching the shared list, though
     * the group objects themselves are shared.
     */
    public synchronized List<NavGroup> getItems(boolean isMember) {
        if (items == null) {
            rebuild(isMember);
        }
        return new CopyOnWriteArrayList<>(items);
    }

    public JSONObject getGroupState() {
        return state.optJSONObject("group");
    }

    public synchronized Map<String, Integer> getIndexMap(boolean isMember) {
        if (indexByKey == null) {
            rebuild(isMember);
        }
        return new ConcurrentHashMap<>(indexByKey);
    }

    public void clearListener(NaviChangeListener listener) {
        this.listener = null;
    }

    
    /**
     * Only hidden things are recorded: a key maps to true when hidden, and a missing key means
     * shown.
     */
    public boolean saveState(@NonNull List<NavGroup> navGroups) {
        JSONObject state = new JSONObject();
        JSONObject groupState = new JSONObject();
        JSONObject childState = new JSONObject();
        try {
            for (NavGroup group : navGroups) {
                String key = group.getKey();
                // Groups not of type 1, and the Favorite group, are saved as a whole by their
                // checked flag; their children are not looked at.
                if(group.getType() != 1 || "Favorite".equals(key)) {
                    if(!group.isChecked()) {
                        groupState.put(key, true);
                    }
                    continue;
                }
                // Example: a checked type-1 group with two of five children invisible gives
                // childOn 2, saves both child keys as true, and saves the group key as true too.
                int childOn = 0;
                for (MenuEntry mc : group.getChildren()) {
                    if (!mc.isVisible()) {
                        childOn++;
                        childState.put(mc.getKey(), true);
                    }
                }
                if(childOn > 0 || !group.isChecked()) {
                    groupState.put(key, true);
                }
            }
            state.put("group", groupState);
            state.put("child", childState);
        } catch (Exception e) {
            return false;
        }
        // The new state replaces the in-memory one before it is stored, so getGroupState and
        // getChildState reflect it at once.
        this.state = state;
        AppSettings.getInstance().setLeftNaviState(this.state);
        
        if (listener != null) {
            listener.onChanged();
        }
        
        return true;
    }
}
