package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.InfoLoggerLandingPageSceneNotification;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A storage-summary scene is posted as a notification whose tap opens the log page; a scene without an icon is not posted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class SceneShowHelperTest {

    private static InfoLoggerLandingPageSceneNotification scene(int iconId) {
        InfoLoggerLandingPageSceneNotification scene = new InfoLoggerLandingPageSceneNotification();
        scene.sceneType = 9;
        scene.sceneActionType = 52;
        scene.notificationStyle = 1;
        scene.title = "Apps take 1.2 GB";
        scene.msg = "See which apps grew";
        scene.btn = "View";
        scene.iconId = iconId;
        return scene;
    }

    @Test
    public void summaryIsPostedAndItsTapOpensTheLog() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> reports = new ArrayList<>();
        SceneManager.getInstance().addListener(SceneFullScreenActivityTest.record(reports));
        SceneShowHelper.showNotification(app, scene(0));
        assertEquals("[failed 9/52]", reports.toString());

        SceneShowHelper.showNotification(app, scene(R.drawable.message_item_space_icon));
        assertEquals("[failed 9/52, shown 9/52]", reports.toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        app.sendBroadcast(new Intent("com.pelvorix.android.pop.app.scene.click.intent.52"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
