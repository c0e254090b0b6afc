package com.pelvorix.android.pop.app.analysis;

import static org.junit.Assert.assertEquals;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An analysis prompt without its own texts gets the clean button, the storage message and a title from the size it can free. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisDialogDefaultsTest {

    @Test
    public void emptyPromptGetsTheDefaultsAndATitleFromTheSize() {
        InfoAnalysisDialog dialog = new InfoAnalysisDialog();
        dialog.cutDownSize = 5767168;
        AnalysisDialogDefaults.fillDialogDefaults(dialog);
        assertEquals("Clean", dialog.btn);
        assertEquals("Your storage is almost full", dialog.msg);
        assertEquals(R.drawable.message_item_space_icon, dialog.iconId);
        assertEquals("Free up 5 MB", dialog.title);

        InfoAnalysisDialog small = new InfoAnalysisDialog();
        small.cutDownSize = 1000;
        small.btn = "Go";
        AnalysisDialogDefaults.fillDialogDefaults(small);
        assertEquals("Go", small.btn);
        assertEquals("under 1 MB and no percent falls back to 20", "Free up 20 MB", small.title);
    }
}
