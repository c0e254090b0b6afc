package com.fenlerex.screen.recorder.videos.edit.activities.speed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import app.core.AppContextHolder;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting a segment's speed: a range under a second is refused, a valid one comes back with the chosen speed. */
@RunWith(RobolectricTestRunner.class)
public class SpeedSettingDialogTest {
    @Test
    public void confirmsSpeedAndRangeOnlyWhenTheRangeIsLongEnough() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.init(new AppContextHolder.VideoEditorBuilder().setContext(activity.getApplicationContext())
                .setSupportPremium(false).setTrackingEnabled(false).setEventReporter(new AppContextHolder.VideoEditorMarker() { }));
        final List<String> confirmed = new ArrayList<>();
        SpeedSettingDialog dialog = new SpeedSettingDialog(activity);
        dialog.setListener(new SpeedSettingDialog.SpeedChangeListener() {
            @Override public void onSpeedConfirmed(float speed, long startTime, long endTime) {
                confirmed.add(speed + " " + startTime + "-" + endTime);
            }
            @Override public void onCancelled() { }
        });
        // the segment may move between 0 and 10 s
        dialog.setStartTime(0, 10_000, 2_000);
        dialog.setEndTime(0, 10_000, 2_500);
        dialog.setSpeed(1.5f);
        dialog.show();
        DurecDialog shown = (DurecDialog) ShadowDialog.getLatestDialog();
        shown.findViewById(ViewIds.pos_btn).performClick();
        assertEquals(0, confirmed.size());
        assertEquals(1, ShadowToast.shownToastCount());

        dialog.setEndTime(0, 10_000, 6_000);
        shown.findViewById(ViewIds.pos_btn).performClick();
        assertEquals("[1.5 2000-6000]", confirmed.toString());
    }
}
