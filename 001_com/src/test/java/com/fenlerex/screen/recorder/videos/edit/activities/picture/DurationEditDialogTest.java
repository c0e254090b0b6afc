package com.fenlerex.screen.recorder.videos.edit.activities.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import app.core.StringIds;
import app.core.ViewIds;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A picture's display time: the end must follow the start by at least one second. */
@RunWith(RobolectricTestRunner.class)
public class DurationEditDialogTest {

    @Test
    public void okTakesOnlyARangeOfAtLeastOneSecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<>();
        DurationEditDialog dialog = new DurationEditDialog(activity);
        dialog.setListener(new DurationEditDialog.DurationEditListener() {
            @Override public void onConfirm(long start, long end) { told.add(start + "-" + end); }
            @Override public void onCancel() { told.add("cancel"); }
        });
        dialog.setStartRange(0, 10_000, 2_000);
        dialog.setEndRange(0, 10_000, 2_500);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();

        shown.findViewById(ViewIds.pos_btn).performClick();
        assertEquals(activity.getString(StringIds.durec_subtitle_duration_limit_prompt), lastToast());
        dialog.setEndRange(0, 10_000, 1_500);
        shown.findViewById(ViewIds.pos_btn).performClick();
        assertEquals(activity.getString(StringIds.durec_subtitles_time_warn), lastToast());
        assertTrue(shown.isShowing());

        dialog.setEndRange(0, 10_000, 3_000);
        shown.findViewById(ViewIds.pos_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertEquals(List.of("2000-3000"), told);
    }
}
