package com.pelvorix.android.cards.cardfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvorix.android.pop.app.messagebox.MessageBoxCmsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.BaseItem;
import app.core.WebCardEntry;

/** A tapped card in the message-box list does what its type says: a rate card asks for a rating, a web card opens its page. */
@RunWith(RobolectricTestRunner.class)
public class CardClickHandlerTest {

    @Test
    public void rateAndWebCardsOpenTheirTargets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageBoxCmsAdapter adapter = new MessageBoxCmsAdapter(activity);
        View view = new View(activity);

        CardClickHandler.handleCardClick(adapter, activity, view, 2, new BaseItem() {
            @Override
            public String getType() {
                return "rate";
            }
        }, "s01");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        CardClickHandler.handleCardClick(adapter, activity, view, 3, new WebCardEntry() {
            @Override
            public String getType() {
                return "web";
            }

            @Override
            public String getLink() {
                return "https://example.org/ tips";
            }
        }, "s01");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/tips", page.getDataString());

        CardClickHandler.handleCardClick(adapter, activity, view, 3, new WebCardEntry() {
            @Override
            public String getType() {
                return "web";
            }
        }, "s01");
        assertNull("a web card without a link opens nothing", shadowOf(activity).getNextStartedActivity());
        adapter.destroy();
    }
}
