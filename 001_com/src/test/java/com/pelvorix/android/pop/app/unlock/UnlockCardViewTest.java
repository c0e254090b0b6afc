package com.pelvorix.android.pop.app.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.core.LockItem;

/** An unlock card offers its lock's unlock while locked and shows it obtained once unlocked. */
@RunWith(RobolectricTestRunner.class)
public class UnlockCardViewTest {

    @Test
    public void cardOffersTheUnlockAndShowsItObtained() {
        UnlockCardView card = new UnlockCardView(RuntimeEnvironment.getApplication(), "home");
        LockItem lock = new LockItem("lock_theme", null);
        card.bind(lock);
        String title = RuntimeEnvironment.getApplication().getString(R.string.app_unlock_theme_title);
        assertEquals(title, ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_unlock_theme_btn),
                ((TextView) card.findViewById(R.id.button)).getText().toString());

        lock.setLocked(false, false);
        AtomicReference<LockItem> opened = new AtomicReference<>();
        card.onCardClickListener = opened::set;
        card.bind(lock);
        assertEquals("Unlocked", ((TextView) card.findViewById(R.id.button)).getText().toString());
        card.performClick();
        assertSame(lock, opened.get());
    }
}
