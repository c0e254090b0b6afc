package com.pelvorix.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.LockItem;
import app.core.LockRepository;

/** The ad-unlock list shows every feature an ad unlocks, or only the unlocked ones. */
@RunWith(RobolectricTestRunner.class)
public class ADUnlockActivityTest {

    @Test
    public void listShowsAllOrTheUnlockedFeatures() {
        int enabled = 0;
        for (LockItem lock : LockRepository.getInstance().getLocks()) {
            enabled += lock.isEnabled() ? 1 : 0;
        }
        assertTrue(enabled > 1);
        LockItem theme = LockRepository.getInstance().findLock("lock_theme");
        theme.setLocked(false, false);
        try {
            ADUnlockActivity activity = Robolectric.buildActivity(ADUnlockActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.list);
            assertEquals(enabled, list.getAdapter().getItemCount());
            assertEquals("All", ((TextView) activity.findViewById(R.id.type_label)).getText().toString());

            activity.findViewById(R.id.drop_down_layout).performClick();
            ListView choices = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
            shadowOf(choices).performItemClick(1);
            assertEquals("Unlocked", ((TextView) activity.findViewById(R.id.type_label)).getText().toString());
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            theme.setLocked(true, false);
        }
    }
}
