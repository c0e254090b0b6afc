package com.pelvorix.android.pop.app.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.core.SceneManager;

/** A locked feature's unlock is offered as a notification whose tap opens the unlock dialog; a lock the app does not hold is let through at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class UnlockManagerTest {

    private static UnlockManager.UnlockRequest<Object> request(Context context, String lockId) {
        UnlockManager.UnlockRequest<Object> request = new UnlockManager.UnlockRequest<>();
        request.setContext(context);
        request.setMode(2);
        request.setLockId(lockId);
        request.setSceneType(5);
        request.setActionType(1);
        request.setFrom("theme");
        return request;
    }

    @Test
    public void lockedThemeIsOfferedAsANotificationWhoseTapOpensTheUnlockDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> reports = new ArrayList<>();
        SceneManager.getInstance().addListener(SceneFullScreenActivityTest.record(reports));
        UnlockManager.getInstance().requestUnlock(request(app, "lock_unknown"));
        assertEquals("[failed 5/1]", reports.toString());

        UnlockManager.getInstance().requestUnlock(request(app, "lock_theme"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SceneDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
