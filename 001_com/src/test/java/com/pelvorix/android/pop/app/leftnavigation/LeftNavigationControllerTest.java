package com.pelvorix.android.pop.app.leftnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.NaviListView;
import com.zenberix.runtime.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The explorer's home button opens the navigation drawer; an entry opens its page and the drawer closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class LeftNavigationControllerTest {

    /** Runs the drawer's slide, which moves on as the screen is drawn. */
    private static void settle(FileExplorerActivity explorer) {
        View drawers = explorer.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawers.computeScroll();
        }
    }

    private static NaviListView openDrawer(FileExplorerActivity explorer) {
        explorer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(explorer);
        assertTrue(drawers(explorer).isDrawerOpen(androidx.core.view.GravityCompat.START));
        NaviListView list = explorer.findViewById(R.id.navi_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    private static int groupOf(LeftPanelCallback adapter, String key) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroup(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void entryOpensItsPage() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        NaviListView list = openDrawer(explorer);
        LeftPanelCallback adapter = (LeftPanelCallback) list.getExpandableListAdapter();
        int library = groupOf(adapter, "Library");

        adapter.getGroupView(library, false, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(library));
        View pictures = adapter.getChildView(library, 0, false, null, list);
        assertEquals("Pictures", ((android.widget.TextView) pictures).getText().toString());
        pictures.performClick();
        settle(explorer);

        assertEquals("pic://", explorer.getCurrentPath());
        assertFalse(drawers(explorer).isDrawerOpen(androidx.core.view.GravityCompat.START));
    }

    /** The drawer's Network group (NetworkLocations) lists the remote kinds; an entry opens its page. */
    @Test
    public void networkGroupOpensTheRemoteKinds() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        NaviListView list = openDrawer(explorer);
        LeftPanelCallback adapter = (LeftPanelCallback) list.getExpandableListAdapter();
        int network = groupOf(adapter, "Device");
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(network); i++) {
            titles.add(((android.widget.TextView) adapter.getChildView(network, i, false, null, list)).getText().toString());
        }
        assertEquals(java.util.List.of(explorer.getString(R.string.network_mine), explorer.getString(R.string.device_lan_smb),
                explorer.getString(R.string.device_net_disk), explorer.getString(R.string.device_lan_ftp), explorer.getString(R.string.device_lan_adb),
                explorer.getString(R.string.remote_manager_title), explorer.getString(R.string.file_send_title)), titles);

        adapter.getChildView(network, 3, false, null, list).performClick();
        settle(explorer);
        assertEquals("ftp://", explorer.getCurrentPath());
        // My network (as Net disk) opens the hub's page, as the home page's shortcut does
        adapter.getChildView(network, 0, false, null, list).performClick();
        settle(explorer);
        assertEquals("mynetwork://", explorer.getCurrentPath());
    }

    @Test
    public void toolkitSwitchTurnsHiddenFilesOn() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        NaviListView list = openDrawer(explorer);
        LeftPanelCallback adapter = (LeftPanelCallback) list.getExpandableListAdapter();
        int toolkit = groupOf(adapter, "Toolkit");
        int last = adapter.getChildrenCount(toolkit) - 1;
        assertFalse(AppSettings.getInstance().isShowHiddenFiles());

        adapter.getChildView(toolkit, last, true, null, list).performClick();
        assertTrue(AppSettings.getInstance().isShowHiddenFiles());
        assertTrue(drawers(explorer).isDrawerOpen(androidx.core.view.GravityCompat.START));
    }

    /** The drawer's theme toggle installs and applies the dark skin, and goes back to the app's own colours. */
    @Test
    public void themeToggleSwitchesToTheDarkSkinAndBack() throws Exception {
        // the manager is one per process and holds the application, which is new in each test
        java.lang.reflect.Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        ThemeManager tm = ThemeManager.getInstance();
        int light = tm.getColor(R.color.window_bg_color_white);

        openDrawer(explorer).findViewById(R.id.theme_toggle).performClick();
        assertFalse(tm.isLightEnabled());
        assertEquals(0xFF202326, tm.getColor(R.color.window_bg_color_white));

        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        openDrawer(explorer).findViewById(R.id.theme_toggle).performClick();
        assertTrue(tm.isLightEnabled());
        assertEquals(light, tm.getColor(R.color.window_bg_color_white));
    }

    /** The explorer's windows button opens the windows drawer, whose "New window" opens one where the user chooses. */
    @Test
    public void windowsDrawerOpensANewWindow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.findViewById(R.id.floating_button).performClick();
        settle(explorer);
        assertTrue(drawers(explorer).isDrawerOpen(androidx.core.view.GravityCompat.END));

        explorer.findViewById(R.id.add_button2).performClick();
        AppDialog choice = (AppDialog) ShadowDialog.getLatestDialog();
        ESRingtoneChooserActivityTest.listView(choice.getWindow().getDecorView()).performItemClick(null, 1, 1);
        assertEquals(2, explorer.getWindowList().size());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), explorer.getCurrentPath());
    }

    private static androidx.drawerlayout.widget.DrawerLayout drawers(FileExplorerActivity explorer) {
        return explorer.findViewById(R.id.drawer_layout);
    }
}
