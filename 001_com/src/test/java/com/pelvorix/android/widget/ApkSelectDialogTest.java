package com.pelvorix.android.widget;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The log's app choosers: which apps' files the log shows, and which apps' new files raise an alert. */
@RunWith(RobolectricTestRunner.class)
public class ApkSelectDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private String title;
    private List<String> packages;

    private static ArrayList<LogChooseFileTypeItem> apps(String... names) {
        ArrayList<LogChooseFileTypeItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new LogChooseFileTypeItem("com.example." + name, name, null, false));
        }
        return items;
    }

    /** Taps the row of the app at childPosition of a group in the dialog's expandable list. */
    private static void tap(ExpandableListView list, int group, int childPosition) {
        list.getExpandableListAdapter().getChildView(group, childPosition, false, null, list).performClick();
    }

    @Test
    public void confirmsTheCheckedAppsAndStoresAllAsAnEmptySet() {
        ApkSelectDialog dialog = new ApkSelectDialog(activity, (t, p, checked, unchecked) -> {
            title = t;
            packages = p;
        }, apps("maps", "mail"), apps("game"));
        dialog.show();
        ExpandableListView list = dialog.findViewById(R.id.exlist_deep_apk);

        tap(list, 0, 0); // maps off
        dialog.findViewById(R.id.inconf).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Custom", title);
        assertEquals(Collections.singletonList("com.example.mail"), packages);
        assertEquals(new HashSet<>(packages), FeatureSettings.getInstance().getLogAppFilter());

        // every app checked: "All apps", stored as no filter
        dialog = new ApkSelectDialog(activity, (t, p, checked, unchecked) -> {
            title = t;
            packages = p;
        }, apps("maps"), apps("game"));
        dialog.show();
        tap(dialog.findViewById(R.id.exlist_deep_apk), 1, 0);
        assertTrue(((CheckBox) dialog.findViewById(R.id.select_box)).isChecked());
        dialog.findViewById(R.id.inconf).performClick();
        assertEquals("All apps", title);
        assertTrue(packages.isEmpty());
        assertTrue(FeatureSettings.getInstance().getLogAppFilter().isEmpty());
    }

    @Test
    public void withNoSavedChoiceListsTheInstalledAppsAllChecked() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.maps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = "/data/app/maps.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ApkSelectDialog dialog = new ApkSelectDialog(activity, (t, p, c, u) -> title = t, new ArrayList<>(), new ArrayList<>());
        dialog.show();
        ExpandableListView list = dialog.findViewById(R.id.exlist_deep_apk);
        waitFor(() -> list.getExpandableListAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            shown.add(((LogChooseFileTypeItem) list.getExpandableListAdapter().getChild(0, i)).packageName);
        }
        assertTrue(shown.contains("com.example.maps"));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(((CheckBox) dialog.findViewById(R.id.select_box)).isChecked());
    }

    @Test
    public void refusesAnEmptyChoiceAndCancelPutsTheChecksBack() {
        ArrayList<LogChooseFileTypeItem> checked = apps("maps");
        ApkSelectDialog dialog = new ApkSelectDialog(activity, (t, p, c, u) -> title = t, checked, apps("game"));
        dialog.show();
        tap(dialog.findViewById(R.id.exlist_deep_apk), 0, 0);
        dialog.findViewById(R.id.inconf).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Select at least one app", ShadowToast.getTextOfLatestToast());
        assertNull(title);

        dialog.findViewById(R.id.incan).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(checked.get(0).isChecked);
    }

    @Test
    public void reminderStoresTheChosenAppsOrNoneForAll() {
        NewApkReminderDialog dialog = new NewApkReminderDialog(activity, apps("maps", "mail"), apps("game"));
        dialog.show();
        tap(dialog.findViewById(R.id.log_filetype_choose_exlist), 0, 1); // mail off
        dialog.findViewById(R.id.new_apk_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList("com.example.maps")),
                FeatureSettings.getInstance().getStringSet("new_file_apk_from_setting"));
        assertEquals("New-file reminders saved", ShadowToast.getTextOfLatestToast());

        dialog = new NewApkReminderDialog(activity, apps("maps"), apps("game"));
        dialog.show();
        tap(dialog.findViewById(R.id.log_filetype_choose_exlist), 1, 0);
        dialog.findViewById(R.id.new_apk_confirm).performClick();
        assertNull(FeatureSettings.getInstance().getStringSet("new_file_apk_from_setting"));
    }
}
