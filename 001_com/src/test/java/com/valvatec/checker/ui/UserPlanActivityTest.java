package com.valvatec.checker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.ConsentPrefs;

/** Joining or leaving the user experience plan; the choice is saved when the screen pauses. */
@RunWith(RobolectricTestRunner.class)
public class UserPlanActivityTest {

    @Test
    public void leavingThePlanIsSavedOnPauseAndShownNextTime() {
        ActivityController<UserPlanActivity> controller = Robolectric.buildActivity(UserPlanActivity.class).setup();
        UserPlanActivity activity = controller.get();
        ImageView toggle = activity.findViewById(R.id.iv_toggle);
        TextView content = activity.findViewById(R.id.tv_content);
        assertTrue(toggle.isSelected());
        assertEquals(activity.getString(R.string.gdpr_user_plan_content), content.getText().toString());

        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertEquals(activity.getString(R.string.gdpr_user_plan_content_deny), content.getText().toString());
        assertTrue(ConsentPrefs.isConsentGranted(activity));

        controller.pause().stop().destroy();
        assertFalse(ConsentPrefs.isConsentGranted(RuntimeEnvironment.getApplication()));
        UserPlanActivity again = Robolectric.buildActivity(UserPlanActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.iv_toggle).isSelected());
    }
}
