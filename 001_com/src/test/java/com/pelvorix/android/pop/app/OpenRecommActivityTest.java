package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.pop.view.utils.OpenRecordDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** "open with" lists the apps that open the file, launches the chosen one and keeps the count. */
@RunWith(RobolectricTestRunner.class)
public class OpenRecommActivityTest {
    private File note;
    private Activity explorer;

    @Before
    public void setUp() throws Exception {
        note = new File(Environment.getExternalStorageDirectory(), "note.txt");
        Files.write(note.toPath(), "hello".getBytes());
        for (String app : new String[]{"com.example.reader", "com.example.writer"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Viewer";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app;
            info.nonLocalizedLabel = app.substring(12);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW).setDataAndType(FileContentProvider.getUriForFile(note), "text/plain"), info);
        }
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
    }

    /** Opens the note as the explorer does, and shows the list it leads to. */
    private OpenRecommActivity openWith() {
        FileActionUtils.openFile(explorer, note.getPath(), note.getPath());
        Intent start = shadowOf(explorer).getNextStartedActivity();
        ActivityController<OpenRecommActivity> controller = Robolectric.buildActivity(OpenRecommActivity.class, start);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(explorer, FileExplorerActivity.class));
        return controller.setup().get();
    }

    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void theChosenAppOpensTheFileAndComesFirstNextTime() throws Exception {
        OpenRecommActivity chooser = openWith();
        ListView list = chooser.findViewById(R.id.apps_list);
        // the apps that take a text file, this app's own viewers first until another is used more
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(label(list, i));
        }
        assertTrue(labels.toString(), labels.indexOf("reader") > 0 && labels.indexOf("writer") > labels.indexOf("reader"));

        shadowOf(list).performItemClick(labels.indexOf("writer"));
        chooser.findViewById(R.id.just_once).performClick();
        Intent launched = shadowOf(chooser).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.writer", "com.example.writer.Viewer"), launched.getComponent());
        assertEquals(note, FileContentProvider.uriToFile(launched.getData()));

        waitFor(() -> !OpenRecordDatabase.getInstance().queryByExtension("txt").isEmpty());
        assertEquals("writer", label(openWith().findViewById(R.id.apps_list), 0));
    }
}
