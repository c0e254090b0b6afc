package com.valvatec.checker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.core.PrivacyCheckers;

/** The consent screen, as the splash opens it through PrivacyCheckers' builder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ConsentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> results = new ArrayList<>();

    private ActivityController<ConsentActivity> openConsent() {
        // the splash opens it from its own activity
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyCheckers.createConsentBuilder(host).setCheckFirst(true)
                .setPrivacyUrl("file:///android_asset/es_privacy_content_en.html")
                .setLayoutRes(R.layout.es_custom_consent_default_layout)
                .show(results::add);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ConsentActivity.class, started).setup();
    }

    @Test
    public void agreeingSavesTheConsentAndAnswersTrue() {
        assertFalse(PrivacyCheckers.isConsentGiven(app));
        ConsentActivity activity = openConsent().get();

        activity.findViewById(R.id.btn_agree).performClick();

        assertEquals(List.of(true), results);
        assertTrue(activity.isFinishing());
        assertTrue(PrivacyCheckers.isConsentGiven(app));
        // asked again, the builder answers at once without a screen
        PrivacyCheckers.createConsentBuilder(app).setCheckFirst(true).show(results::add);
        assertEquals(List.of(true, true), results);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backCountsAsRefusalAndTermsOpenThePolicy() {
        ConsentActivity activity = openConsent().get();

        activity.onClickTermsService(null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("file:///android_asset/es_privacy_content_en.html", details.getStringExtra("pri_url"));

        activity.onBackPressed();
        assertEquals(List.of(false), results);
        assertFalse(PrivacyCheckers.isConsentGiven(app));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideTheConsentRegionNoScreenIsShown() {
        PrivacyCheckers.createConsentBuilder(app).setCheckFirst(true).show(results::add);
        assertEquals(List.of(true), results);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
