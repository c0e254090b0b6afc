package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pelvorix.android.cards.cardfactory.RateFetcher;
import com.pelvorix.android.cards.cardfactory.RateService;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.ConfirmExitDialog;
import com.pelvorix.android.view.ArchiveFileGridViewWrapperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** After enough actions the user is asked to rate the app; back from the main screen offers exit or rate. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCleanerTest {

    @Test
    public void secondDeleteAsksToRateOnceAndRateOpensTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceCleaner.trackDeleteFile(activity, "/sdcard/a.txt");
        assertNull("one delete is below the threshold", ShadowDialog.getLatestDialog());

        ResourceCleaner.trackDeleteFile(activity, "/sdcard/b.txt");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(FeatureSettings.getInstance().getBoolean("rate_dialog_clicked_delete_file", false));

        ShadowDialog.reset();
        ResourceCleaner.trackDeleteFile(activity, "/sdcard/c.txt");
        assertNull("asked once only", ShadowDialog.getLatestDialog());
    }

    @Test
    public void backFromTheMainScreenAsksExitOrRateAndOnlyTheInAppModeShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ConfirmExitDialog(activity, 2).showIfNeeded();
        assertNull(ShadowDialog.getLatestDialog());

        activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse("the main screen stays until Exit is chosen", activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(FinderFilterManagerTest.find(dialog.getWindow().getDecorView(), "Exit the app?").isShown());
        ArchiveFileGridViewWrapperTest.button(dialog, DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void rateCountIsPostedToTheRatingService() throws Exception {
        RateService service = new RateService();
        service.putCard("c1", 41);
        service.start();
        try {
            FeatureSettings.getInstance().putString("rate_service_url", service.getUrl());
            AtomicReference<String> answer = new AtomicReference<>();
            RateFetcher.fetchRateInfo(new BaseItem() {
                @Override
                public String getCardId() {
                    return "c1";
                }
            }, (card, res) -> answer.set(res));
            ArchiveFileGridViewWrapperTest.waitFor(() -> answer.get() != null);
            assertEquals("{\"card\":\"c1\",\"amount\":42}", answer.get());
        } finally {
            service.stop();
        }
    }
}
