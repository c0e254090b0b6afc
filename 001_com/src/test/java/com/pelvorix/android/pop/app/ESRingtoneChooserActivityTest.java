package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Another app asks for a ringtone; a sound file goes back, any other file is refused. */
@RunWith(RobolectricTestRunner.class)
public class ESRingtoneChooserActivityTest {

    public static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView l = listView(((ViewGroup) view).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Taps the picker's row that shows the name. */
    public static void tap(String name) {
        ListView list = listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void aSoundFileIsReturnedAndATextFileRefused() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File ring = new File(root, "ring.mp3");
        ring.createNewFile();
        new File(root, "note.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(ESRingtoneChooserActivity.class,
                new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)).setup().get();

        tap("note.txt");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_not_sound), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        tap("ring.mp3");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri picked = shadowOf(activity).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        assertEquals(FileContentProvider.getUriForFile(ring), picked);
        assertEquals(ring.getAbsolutePath(), FileContentProvider.uriToFile(picked).getAbsolutePath());
    }
}
