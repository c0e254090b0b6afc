package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.FileUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.zenberix.runtime.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The hide list opens (behind its password when one is set), unhides and hands a path back. */
@RunWith(RobolectricTestRunner.class)
public class HideListActivityTest {
    private File folder;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        folder = new File(Environment.getExternalStorageDirectory(), "Secret");
        folder.mkdirs();
        new File(folder, "x.txt").createNewFile();
        FileUtils.addHidden(folder.getPath(), true);
        FileUtils.save();
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
    }

    private static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aPickedEntryIsHandedBackAndUnhideEmptiesTheList() {
        HideListActivity hideList = open(hideListOf());
        ListView list = list(hideList);
        assertEquals("Secret", ((TextView) list.getChildAt(0).findViewById(R.id.file_filename_textview)).getText().toString());

        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        assertFalse(FileUtils.isHidden(folder.getPath()));
        list = list(hideList);
        assertEquals(hideList.getString(R.string.emptyHideList),
                ((TextView) list.getChildAt(0).findViewById(R.id.file_filename_textview)).getText().toString());

        FileUtils.addHidden(folder.getPath(), true);
        HideListActivity again = open(hideListOf());
        list(again).getChildAt(0).findViewById(R.id.location_bt).performClick();
        assertTrue(again.isFinishing());
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(folder.getPath(), result.getStringExtra("path"));
        assertTrue(result.getBooleanExtra("isDir", false));
    }

    /** As the drawer's hidden-files group opens it. */
    private Intent hideListOf() {
        new app.core.HiddenFileMenu().execute();
        return shadowOf(explorer).getNextStartedActivity();
    }

    private static HideListActivity open(Intent intent) {
        return Robolectric.buildActivity(HideListActivity.class, intent).setup().get();
    }

    @Test
    public void unhideAllFromTheMenuClearsTheList() {
        HideListActivity hideList = open(hideListOf());
        android.view.Menu menu = shadowOf(hideList).getOptionsMenu();
        assertEquals(hideList.getString(R.string.hidelist_clear_hide_list), menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(0, FileUtils.getHiddenItems().length);
        assertEquals(0, list(hideList).getAdapter().getCount());
    }

    @Test
    public void aLockedListOpensOnlyWithItsPassword() {
        AppSettings.getInstance().putString("hide_list_password", "1234");
        HideListActivity.launch(explorer);
        AppDialog ask = (AppDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etPassword)).setText("0000");
        button(ask, DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(explorer).getNextStartedActivity());

        HideListActivity.launch(explorer);
        ask = (AppDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etPassword)).setText("1234");
        button(ask, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HideListActivity.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
    }
}
