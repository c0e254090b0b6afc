package com.pelvorix.android.pop.app.leftnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.PremiumManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The explorer menu's navigation customisation hides a group, saved for the drawer; unpaid, nothing is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class LeftNaviManagerActivityTest {

    @After
    public void unpaid() {
        PremiumManager.getInstance().setPremium(false);
    }

    private static LeftNaviManagerActivity openCustomisation(FileExplorerActivity explorer) {
        shadowOf(explorer).clickMenuItem(1003);
        return Robolectric.buildActivity(LeftNaviManagerActivity.class, shadowOf(explorer).getNextStartedActivity()).setup().get();
    }

    /** Taps the row of the group with the key: a group that does not expand is shown or hidden. */
    private static void toggleGroup(LeftNaviManagerActivity screen, String key) {
        ExpandableListView list = screen.findViewById(R.id.left_navigation_list);
        LeftNavigationAdapter adapter = (LeftNavigationAdapter) list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroup(i).getKey().equals(key)) {
                adapter.getGroupView(i, false, null, list).performClick();
            }
        }
    }

    @Test
    public void hiddenGroupIsSavedAndLeavesTheDrawer() {
        PremiumManager.getInstance().setPremium(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        LeftNaviManagerActivity screen = openCustomisation(explorer);
        assertFalse(screen.findViewById(R.id.save).isEnabled());
        toggleGroup(screen, "Cloud");
        screen.findViewById(R.id.save).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(LeftNaviManager.getInstance().getGroupState().has("Cloud"));
        LeftPanelCallback drawer = new LeftPanelCallback(explorer, new android.os.Handler());
        for (int i = 0; i < drawer.getGroupCount(); i++) {
            assertFalse(drawer.getGroup(i).getKey().equals("Cloud"));
        }
    }

    @Test
    public void hiddenEntryLeavesItsGroupInTheDrawer() {
        PremiumManager.getInstance().setPremium(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        LeftNaviManagerActivity screen = openCustomisation(explorer);
        ExpandableListView list = screen.findViewById(R.id.left_navigation_list);
        LeftNavigationAdapter adapter = (LeftNavigationAdapter) list.getExpandableListAdapter();
        int library = 0;
        while (!adapter.getGroup(library).getKey().equals("Library")) {
            library++;
        }
        adapter.getChildView(library, 0, false, null, list).performClick();
        assertFalse(adapter.getGroup(library).isChecked());
        screen.findViewById(R.id.save).performClick();

        LeftPanelCallback drawer = new LeftPanelCallback(explorer, new android.os.Handler());
        int shown = 0;
        while (!drawer.getGroup(shown).getKey().equals("Library")) {
            shown++;
        }
        assertEquals(2, drawer.getChildrenCount(shown));
        assertEquals("music://", drawer.getChild(shown, 0).getPath());
    }

    @Test
    public void unpaidSaveKeepsTheScreenAndSavesNothing() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        LeftNaviManagerActivity screen = openCustomisation(explorer);
        toggleGroup(screen, "Cloud");
        assertTrue(screen.findViewById(R.id.save).isEnabled());
        screen.findViewById(R.id.save).performClick();

        assertFalse(screen.isFinishing());
        assertNull(com.pelvorix.android.pop.AppSettings.getInstance().getLeftNaviState());
    }
}
