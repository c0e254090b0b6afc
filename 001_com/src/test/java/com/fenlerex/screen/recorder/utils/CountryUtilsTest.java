package com.fenlerex.screen.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The country comes from the network operator's country code and is kept once found; an operator code that is not a number matches no country. */
@RunWith(RobolectricTestRunner.class)
public class CountryUtilsTest {

    /** The kept country lives in a process-wide store; each test starts with this application's. */
    @Before
    public void freshStore() throws Exception {
        Field instance = CountryUtils.CountryPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void operator(Application app, String code) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(code);
    }

    @Test
    public void countryFromTheOperatorCodeIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        operator(app, "72405");
        assertTrue(CountryUtils.isBrazil(app));
        operator(app, "40410");
        assertFalse(CountryUtils.isBrazil(app));
        assertEquals(3, CountryUtils.detectCountryCode(app));
        operator(app, "72405");
        assertEquals("kept once found", 3, CountryUtils.detectCountryCode(app));
    }

    @Test
    public void operatorCodeThatIsNotANumberMatchesNoCountry() {
        Application app = RuntimeEnvironment.getApplication();
        operator(app, "72a05");
        assertFalse(CountryUtils.isBrazil(app));
    }
}
