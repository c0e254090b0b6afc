package com.pelvorix.android.ui.preference;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.SdNotificationManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.AppCheckUpdateList;
import com.pelvorix.android.pop.app.DocumentExtModifyList;
import com.pelvorix.android.pop.app.ESNetSettingActivity;
import com.pelvorix.android.pop.app.GestureManageActivity;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings screen: each row opens what it names, and the storage notification row turns the notification on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class TabletSettingsActivityTest {

    /** Taps the settings row showing the title, as the user would, scrolling down to it. */
    public static void tapRow(Activity settings, int title) throws Exception {
        String text = settings.getString(title);
        RecyclerView list = settings.findViewById(androidx.preference.R.id.recycler_view);
        list.scrollToPosition(0);
        waitFor(() -> {
            boolean shown = row(list, text) != null;
            if (!shown) {
                list.scrollBy(0, 40);
            }
            return shown;
        });
        row(list, text).performClick();
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = row.findViewById(android.R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        TabletSettingsActivity settings = Robolectric.buildActivity(TabletSettingsActivity.class).setup().get();
        tapRow(settings, R.string.settings_protected_apps);
        assertEquals(AppCheckUpdateList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, R.string.l_f_gesture);
        assertEquals(GestureManageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, R.string.title_ext_list);
        assertEquals(DocumentExtModifyList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, R.string.hotspot_setting);
        assertEquals(ESNetSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageNotificationRow() throws Exception {
        Field instance = SdNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the storage notification's own settings button opens this screen at the display settings
        Intent intent = new Intent(app, TabletSettingsActivity.class).putExtra("category", "preference_display_settings_category");
        TabletSettingsActivity settings = Robolectric.buildActivity(TabletSettingsActivity.class, intent).setup().get();
        tapRow(settings, R.string.settings_sdcard_notification);
        waitFor(() -> shadowOf(manager).getNotification(R.id.notification_sdcard_view_id) != null);
        assertNotNull(shadowOf(manager).getNotification(R.id.notification_sdcard_view_id));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_sdcard_notification", false));

        tapRow(settings, R.string.settings_sdcard_notification);
        waitFor(() -> shadowOf(manager).getNotification(R.id.notification_sdcard_view_id) == null);
        assertNull(shadowOf(manager).getNotification(R.id.notification_sdcard_view_id));
    }
}
