package com.fenlerex.screen.recorder.picture.picker;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.core.SdNotificationManagerTest;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.picture.PictureEditActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The picture preview: the pager opens on the chosen picture, names it, and its Info tells the resolution. */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String shot(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void opensOnTheChosenPictureAndTellsItsResolution() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(shot("first.png"));
        paths.add(shot("second.png"));
        MediaPreview.newBuilder().setPreviewPaths(paths).setCurrentItem(1).setFrom("pictureList").start(host);
        Intent started = shadowOf(host).getNextStartedActivity();

        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, started).setup().get();
        TextView title = preview.findViewById(ViewIds.__picker_title);
        waitFor(() -> "second".contentEquals(title.getText()));
        assertEquals("second", title.getText().toString());
        ViewPager pager = (ViewPager) ((ViewGroup) preview.findViewById(ViewIds.container)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        preview.findViewById(ViewIds.__picker_info).performClick();
        StringBuilder shown = new StringBuilder();
        SdNotificationManagerTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        String info = shown.toString();
        assertTrue(info, info.contains("400x200"));
        assertTrue(info, info.contains(paths.get(1)));
        ShadowDialog.getLatestDialog().dismiss();

        // Edit opens the picture editor on the picture shown
        preview.findViewById(ViewIds.durec_picture_edit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getExtras().toString(), edit.getExtras().toString().contains(paths.get(1)));

        // Share offers the shown (non-GIF) picture to other apps
        preview.findViewById(ViewIds.durec_picture_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
