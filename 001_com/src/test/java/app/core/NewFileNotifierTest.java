package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.floatingwindows.FloatViewLayout;
import com.pelvorix.android.view.LogPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Once the app may read storage, a new file that the monitor reports is announced in the notification bar and by the floating badge, at most once in five minutes. */
@RunWith(RobolectricTestRunner.class)
public class NewFileNotifierTest {

    /** A new file of 2 KB as the file monitor reports it. */
    private static void newFile(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ScanResultStore.getInstance().onFileEvent(1, FileObserver.CREATE, file.getPath(), 0);
        ScanResultStore.getInstance().flush();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    public void aNewDownloadIsAnnouncedInTheNotificationBarAndByTheBadge() throws Exception {
        // the notifier keeps the application it was first made with: a fresh one for this test's application
        java.lang.reflect.Field instance = NewFileNotifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FexApplication.getInstance().onPermissionGranted();
        NewFileMonitor.getInstance().enable();
        newFile("Download/song.mp3");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        RemoteViews views = notification.contentView != null ? notification.contentView : notification.bigContentView;
        View view = views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        StringBuilder text = new StringBuilder();
        SdNotificationManagerTest.collect(view, text);
        assertTrue(text.toString(), text.toString().contains("New music found"));
        assertTrue(text.toString(), text.toString().contains("2 KB"));
        assertEquals(R.drawable.notification_fileicon_music,
                shadowOf(((ImageView) view.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // the floating badge (turned on above) shows beside it, with the music icon
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View badge = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        assertTrue(badge instanceof FloatViewLayout);
        ImageView icon = badge.findViewById(R.id.center_image_view);
        assertEquals(R.drawable.float_icon_music, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // at most one badge in five minutes: two videos wait, then the newest shows with their count
        newFile("Movies/a.mp4");
        newFile("Movies/b.mp4");
        assertEquals(R.drawable.float_icon_music, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertEquals(R.drawable.float_icon_video, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("2", ((TextView) badge.findViewById(R.id.center_text_view)).getText().toString());

        // a tap opens the splash, which hands its bundle to the explorer: the recent-files log
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent main = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtras(tapped.getBundleExtra("key_extra_bundle"));
        assertTrue(Robolectric.buildActivity(FileExplorerActivity.class, main).setup().get().getCurrentFileGrid() instanceof LogPageView);

        // a quick drag of the badge up and to the left moves it and opens nothing
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            int at = action == MotionEvent.ACTION_DOWN ? 300 : 200;
            badge.onTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
