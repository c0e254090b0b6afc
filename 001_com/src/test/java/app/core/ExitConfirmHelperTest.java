package app.core;

import static org.junit.Assert.assertEquals;

import com.pelvorix.android.pop.app.videoeditor.VideoEditorActionHandler;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorDefaultOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A premium tool's save (crop, speed, stitch) goes through the editor host's premium check. */
@RunWith(RobolectricTestRunner.class)
public class ExitConfirmHelperTest {

    @After
    public void unpaid() {
        PremiumManager.getInstance().setPremium(false);
    }

    @Test
    public void aToolSaveRunsOnlyForAPremiumUser() {
        // the host set up as VideoEditorHelper.init does it
        AppContextHolder.VideoEditorBuilder builder = new AppContextHolder.VideoEditorBuilder();
        builder.setContext(RuntimeEnvironment.getApplication());
        builder.setTrackingEnabled(Boolean.FALSE);
        builder.setSupportPremium(true);
        builder.setPaymentProvider(new VideoEditorActionHandler());
        builder.setEventReporter(new VideoEditorDefaultOptions());
        AppContextHolder.init(builder);
        int[] saved = {0};

        ExitConfirmHelper.execute(() -> saved[0]++, "crop");
        assertEquals(0, saved[0]);

        PremiumManager.getInstance().setPremium(true);
        ExitConfirmHelper.execute(() -> saved[0]++, "stitch");
        assertEquals(1, saved[0]);
    }
}
