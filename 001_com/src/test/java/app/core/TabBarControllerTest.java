package app.core;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The explorer's tab bar has a tab per window; a tap brings its window to the front, its close button closes it (not the home page's, unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class TabBarControllerTest {

    @Test
    public void tabsFollowTheWindows() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openWindow(folder.getPath());
        TabLayout tabs = explorer.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Documents", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_label)).getText().toString());

        tabs.getTabAt(0).getCustomView().performClick();
        assertEquals(0, explorer.getWindowList().getCurrentIndex());
        tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_close_button_container).performClick();
        assertEquals(2, explorer.getWindowList().size());

        tabs.getTabAt(1).getCustomView().performClick();
        tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_close_button_container).performClick();
        assertEquals(1, explorer.getWindowList().size());
        assertEquals(1, tabs.getTabCount());
    }
}
