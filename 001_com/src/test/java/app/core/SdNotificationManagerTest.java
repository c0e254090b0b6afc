package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.AnalysisView;
import com.pelvorix.android.view.LogPageView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start broadcast refreshes the persistent storage notification: each volume's use, and the shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class SdNotificationManagerTest {

    public static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void theStartBroadcastShowsTheStorageNotification() throws Exception {
        // the manager keeps the application it was first made with: a fresh one for this test's application
        Field instance = SdNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FexApplication.getInstance().onPrivacyAccepted();
        app.sendBroadcast(new Intent("com.pelvorix.action.PERFNOTIFY").setPackage(app.getPackageName()));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (int i = 0; i < 2000 && notification == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            notification = shadowOf(manager).getNotification(R.id.notification_sdcard_view_id);
        }
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View view = notification.contentView.apply(app, new FrameLayout(app));
        StringBuilder text = new StringBuilder();
        collect(view, text);
        assertTrue(text.toString(), text.toString().contains(" / "));
        assertTrue(text.toString(), text.toString().contains("new files today"));
        // the small icon for the percent in use is a drawable of the app
        assertNotNull(app.getDrawable(notification.getSmallIcon().getResId()));

        // the shortcuts: the log, and the analysis of the storage
        view.findViewById(R.id.sd_noti_log).performClick();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(explorer.getCurrentFileGrid() instanceof LogPageView);
        view.findViewById(R.id.sd_noti_analysis).performClick();
        explorer = Robolectric.buildActivity(FileExplorerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(explorer.getCurrentFileGrid() instanceof AnalysisView);
        assertEquals(AppPaths.getStoragePath(), AnalysisCtrl.getInstance().getScanPath());
        AnalysisCtrl.getInstance().cancel();
    }
}
