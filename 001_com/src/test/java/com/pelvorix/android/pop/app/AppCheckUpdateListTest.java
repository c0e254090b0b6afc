package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppListDialog;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apps saved for update checks: added in AppListDialog, listed while installed, removed by row. */
@RunWith(RobolectricTestRunner.class)
public class AppCheckUpdateListTest {

    private static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    @Test
    public void appsAddedInTheDialogAreListedAndRemovedByRow() throws Exception {
        install("com.example.notes", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        AppListDialog dialog = new AppListDialog(RuntimeEnvironment.getApplication());
        ListView candidates = dialog.findViewById(2131299602);
        waitFor(() -> candidates.getAdapter().getCount() != 0);
        // the system app is not offered; the app itself and the notes app are
        int notes = -1;
        for (int i = 0; i < candidates.getAdapter().getCount(); i++) {
            String pkg = ((ApplicationInfo) candidates.getAdapter().getItem(i)).packageName;
            assertFalse(pkg.equals("com.example.system"));
            if (pkg.equals("com.example.notes")) {
                notes = i;
            }
        }
        int offered = candidates.getAdapter().getCount();
        candidates.getAdapter().getView(notes, null, candidates).findViewById(2131299187).performClick();
        assertTrue(AppSettings.isProtectedApp(RuntimeEnvironment.getApplication(), "com.example.notes"));
        assertEquals(offered - 1, candidates.getAdapter().getCount());

        // a saved package that is no longer installed is not listed
        AppSettings.addProtectedApp(RuntimeEnvironment.getApplication(), "com.example.gone", "Gone");
        AppCheckUpdateList screen = Robolectric.buildActivity(AppCheckUpdateList.class).setup().get();
        ListView list = screen.findViewById(R.id.applist);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        HashMap<String, String> saved = new HashMap<>();
        AppSettings.loadCheckUpdateApps(screen, saved);
        assertFalse(saved.containsKey("com.example.notes"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
