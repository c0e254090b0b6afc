/*
 * Builds a fixed catalogue of home-page shortcut items once, at class load, keyed by type string,
 * and groups some of them into titled sections. Which items exist depends on AppFlags and on the
 * note-editor check, both read at that moment. The singleton picks the visible shortcuts from
 * either defaultTypes or the keys saved in AppSettings, skipping keys with no item. setTypeKeys
 * saves new keys and tells the registered listeners. getSections puts the visible shortcuts first,
 * under an empty title, ahead of the prebuilt sections.
 */
package com.pelvorix.android.ui.homepage;

import android.content.res.Resources;
import android.util.Pair;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.editor.PopNoteEditor;
import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeEntries {

    /**
     * Assigned last in the static block, after entries and sections are filled, so getInstance
     * never sees them half built.
     */
    private static final HomeEntries INSTANCE;

    /**
     * Maps a type key to its item; keys for disabled features are never put, so get returns null
     * for them.
     */
    private static Map<String, HomeItem> entries;

    /**
     * Filled once by buildSections; getSections adds these same Pair objects to every result, so
     * the lists inside are shared with callers.
     */
    private static List<Pair<String, List<HomeItem>>> sections = new ArrayList<>();

    /**
     * Registered listeners; addListener ignores one that is already present.
     */
    private final List<ShortcutsChangeListener> listeners = new ArrayList<>();

    /**
     * Order used when the layout is not customized; keys without an item, such as thirdapp and
     * applocker, are skipped by getVisibleEntries.
     */
    public static String[] defaultTypes = {
            "thirdapp",
            "clean",
            "net",
            "log",
            "filesend",
            "noteeditor",
            "mynetwork",
            "recycle",
            "download",
            "remote",
            "applocker",
            "encrypt",
            "compress",
            "dlna_device",
            "manager"};

    static {
        entries = new HashMap<>();
        entries.put("log",
                new HomeItem("log://", R.drawable.main_btn_log,
                        R.string.more_activity_log, "log"));
        // buildSections repeats this condition; the two must match, or the common-use section
        // would hold a null item for noteeditor.
        if (!ViewUtils.noteEditorHidden
                && !PopNoteEditor.needsSimpleEditor(FexApplication.getInstance().getApplicationContext())) {
            entries.put("noteeditor",
                    new HomeItem("noteeditor", R.drawable.main_btn_noteeditor,
                            R.string.more_activity_note_edit, "noteeditor"));
        }
        entries.put("clean",
                new HomeItem("clean://", R.drawable.main_btn_cleaner_n,
                        R.string.more_activity_deep_clean, "clean"));
        entries.put("dlna_device",
                new HomeItem("dlna_device://", R.drawable.main_btn_dlna,
                        R.string.title_dlna, "dlna_device"));
        entries.put("net",
                new HomeItem("net://", R.drawable.main_btn_net,
                        R.string.main_tab_net_label4, "net"));
        if (AppFlags.fileSendEnabled) {
            entries.put("filesend",
                    new HomeItem("filesend://", R.drawable.main_btn_share_pro,
                            R.string.more_activity_share_with_all, "filesend"));
        }
        entries.put("download",
                new HomeItem("download://", R.drawable.main_btn_download,
                        R.string.more_activity_download, "download"));
        entries.put("mynetwork",
                new HomeItem("mynetwork://", R.drawable.main_btn_discovery,
                        R.string.more_activity_discovery, "mynetwork"));
        entries.put("recycle",
                new HomeItem("recycle://", R.drawable.main_btn_recycle,
                        R.string.more_activity_recycler_succeess, "recycle"));
        entries.put("remote",
                new HomeItem("remote://", R.drawable.main_btn_remote_control,
                        R.string.home_shortcuts_type_remote_control, "remote"));
        entries.put("encrypt",
                new HomeItem("encrypt://", R.drawable.main_btn_secure_v2,
                        R.string.more_activity_private_folder, "encrypt"));

        entries.put("compress",
                new HomeItem("archive://", R.drawable.main_btn_zip,
                        R.string.more_activity_compress, "compress"));
        if (AppFlags.videoToolsEnabled) {
            entries.put("videoedit",
                    new HomeItem("type_v_edit", R.drawable.main_btn_cmp,
                            R.string.types_v_edit, "videoedit"));

            entries.put("videostitch",
                    new HomeItem("type_v_stitch", R.drawable.main_btn_cmp_stich,
                            R.string.types_v_stich, "videostitch"));

            entries.put("videotogif",
                    new HomeItem("type_v_to_gif", R.drawable.main_btn_cmp_gif,
                            R.string.types_v_gif, "videotogif"));
        }

        entries.put("manager",
                new HomeItem("type_all", R.drawable.main_btn_more2, R.string.more,
                        "manager"));

        // Must follow the puts above, since buildSections reads items back out of entries.
        buildSections();
        INSTANCE = new HomeEntries();
    }

    private static void buildSections() {
        // Section titles are resolved here, once, so they keep the text of the resources in effect
        // at class load.
        Resources resources = FexApplication.getInstance().getResources();

        List<HomeItem> commonUseList = new ArrayList<>();
        commonUseList.add(entries.get("clean"));
        commonUseList.add(entries.get("recycle"));
        commonUseList.add(entries.get("log"));
        commonUseList.add(entries.get("compress"));
        commonUseList.add(entries.get("download"));
        commonUseList.add(entries.get("encrypt"));
        if (!ViewUtils.noteEditorHidden
                && !PopNoteEditor.needsSimpleEditor(FexApplication.getInstance().getApplicationContext())) {
            commonUseList.add(entries.get("noteeditor"));
        }

        sections.add(Pair.create(resources.getString(R.string.home_section_common_use),
                commonUseList));

        // Arrays.asList gives a fixed-size list, so this section cannot be added to or shrunk
        // later.
        List<HomeItem> networkList = Arrays.asList(entries.get("net"),
                entries.get("mynetwork"),
                entries.get("dlna_device"));

        sections.add(Pair.create(resources.getString(R.string.home_section_network), networkList));

        List<HomeItem> desktopList = new ArrayList<>();
        if (AppFlags.fileSendEnabled) {
            desktopList.add(entries.get("filesend"));
        }
        desktopList.add(entries.get("remote"));

        sections.add(Pair.create(resources.getString(R.string.home_section_desktop_interact),
                desktopList));

        // The video section borrows the video-edit item's title string.
        if (AppFlags.videoToolsEnabled) {
            List<HomeItem> videoList = Arrays.asList(entries.get("videoedit"),
                    entries.get("videostitch"),
                    entries.get("videotogif"));

            sections.add(
                    Pair.create(resources.getString(R.string.types_v_edit), videoList));
        }
    }

    private HomeEntries() {
    }

    public static HomeEntries getInstance() {
        return INSTANCE;
    }

    public String[] getTypeKeys() {
        // The default path returns the shared defaultTypes array itself, not a copy.
        if (usesDefaultLayout()) {
            return defaultTypes;
        }

        return AppSettings.getInstance().getHomeShortcuts();
    }

    public static boolean usesDefaultLayout() {
        return !AppSettings.getInstance().isHomeShortcutsCustomized();
    }

    public void setTypeKeys(List<String> typeList) {
        AppSettings.getInstance().setHomeShortcuts(typeList);

        // Listeners get null, not an empty array, when the list is null or empty.
        String[] types = null;
        if (typeList != null && typeList.size() > 0) {
            types = typeList.toArray(new String[typeList.size()]);
        }

        for (ShortcutsChangeListener listener : listeners) {
            listener.onShortcutsChanged(types);
        }
    }

    public void addListener(ShortcutsChangeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ShortcutsChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public List<Pair<String, List<HomeItem>>> getSections() {
        List<Pair<String, List<HomeItem>>> result = new ArrayList<>();
        // Uses no placeholder, so the manager item appears here only if a saved or default key
        // names it within the first nine.
        result.add(Pair.create("", getVisibleEntries(false)));
        result.addAll(sections);
        return result;
    }

    public List<HomeItem> getVisibleEntries(boolean isPlaceholder) {
        String[] keys = getTypeKeys();

        List<HomeItem> items = new ArrayList<>();
        // With no keys the result is empty and the manager placeholder is skipped too.
        if (keys != null) {
            for (String key : keys) {
                if (entries.containsKey(key)) {
                    // Caps shortcuts at nine; the placeholder is added after this check, so the
                    // result can hold ten. Traced with defaultTypes and all flags on: clean, net,
                    // log, filesend, noteeditor, mynetwork, recycle, download and remote fill the
                    // nine, so encrypt, compress, dlna_device and manager are dropped.
                    if (items.size() < 9) {
                        items.add(entries.get(key));
                    }
                }
            }
            if (isPlaceholder) {
                items.add(entries.get("manager"));
            }
        }
        return items;
    }

    public interface ShortcutsChangeListener {
        void onShortcutsChanged(String[] types);
    }
}
