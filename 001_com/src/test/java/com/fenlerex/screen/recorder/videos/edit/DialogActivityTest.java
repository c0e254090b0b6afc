package com.fenlerex.screen.recorder.videos.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.pelvorix.android.pop.R;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A dialog asked for from the background editor opens in its own screen and closes it when answered. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void theRequestedDialogShowsAndItsAnswerClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger answered = new AtomicInteger();
        DurecDialog.Builder builder = new DurecDialog.Builder(app)
                .setMessage(R.string.durec_no_available_video)
                .setPositiveButton(R.string.durec_media_picker_done_without_count, (d, which) -> {
                    answered.incrementAndGet();
                    d.dismiss();
                });
        DialogActivity.showDialog(app, builder, true, false, null, null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        DurecDialog dialog = (DurecDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No videos or images found", ((TextView) dialog.findViewById(ViewIds.message)).getText().toString());

        dialog.findViewById(ViewIds.pos_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, answered.get());
        assertTrue(controller.get().isFinishing());
        // the request is used once
        assertEquals(0, DialogActivity.pendingDialogs.size());
    }
}
