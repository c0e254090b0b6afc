package com.pelvorix.android.pop.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;

import app.core.AppContextHolder;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's own file pick (the music picker's "pick a file" asks the host for it): folders and
 * sound or video files are listed, hidden ones not, and a tapped file comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFileChooserTest {

    @Test
    public void aTappedSoundFileComesBackAndTheChooserCloses() throws Exception {
        File root = new File(AppPaths.getDefaultPath());
        new File(root, "Music").mkdirs();
        File song = new File(root, "song.mp3");
        song.createNewFile();
        new File(root, ".secret.mp3").createNewFile();
        new File(root, "notes.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();

        AppContextHolder.startPayment(activity, picked::add);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = ESRingtoneChooserActivityTest.listView(chooser.getWindow().getDecorView());
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("..", "Music/", "song.mp3"), rows);

        list.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList(song.getPath()), picked);
        assertFalse(chooser.isShowing());
    }
}
