package com.pelvorix.android.pop.app.messagebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.ArchiveFileGridViewWrapperTest;

import app.core.FinderFilterManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The message box notification's actions open the message box and its web page, whose bridge checks apps, opens the store and asks for an unlock. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

    @Test
    public void notificationActionOpensTheMessageBoxWithNoMessages() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class).putExtra("action", "show_message_box")).setup().get();
        Intent started = shadowOf(explorer).getNextStartedActivity();
        assertEquals(MessageBoxActivity.class.getName(), started.getComponent().getClassName());

        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, started).setup().get();
        assertEquals("Messages", box.getTitle().toString());
        ArchiveFileGridViewWrapperTest.waitFor(() -> {
            TextView empty = FinderFilterManagerTest.find(box.getWindow().getDecorView(), "No messages");
            return empty != null && empty.isShown();
        });
        assertTrue(FinderFilterManagerTest.find(box.getWindow().getDecorView(), "No messages").isShown());
        assertEquals(View.GONE, box.findViewById(R.id.list_container).getVisibility());
    }

    @Test
    public void webPageLoadsWithTheBridgeAndBackGoesHome() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "news.html");
        Files.write(page.toPath(), "<html><body>News</body></html>".getBytes(StandardCharsets.UTF_8));
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                        .putExtra("action", "show_web_view").putExtra("url", "file://" + page.getPath())).setup().get();
        Intent started = shadowOf(explorer).getNextStartedActivity();
        started.putExtra("back_home", true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();

        WebView view = web.findViewById(R.id.web_content);
        assertEquals("file://" + page.getPath(), shadowOf(view).getLastLoadedUrl());
        MessageBoxJavaScriptInterface bridge = (MessageBoxJavaScriptInterface) shadowOf(view).getJavascriptInterface("messagebox");
        assertTrue(bridge.checkAPPInstalled(web.getPackageName()));
        assertFalse(bridge.checkAPPInstalled("com.example.not.installed"));
        assertFalse(bridge.checkAPPInstalled(""));
        bridge.goToGooglePlay("com.example.app");
        assertEquals("http://market.android.com/details?id=com.example.app",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("the real-time monitor is locked", 2, bridge.getRealTimeMonitorState());
        bridge.showUnlockRealTimeDialog();
        assertEquals(SceneDialogActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // the page's script calls the bridge on its own thread; the wait dialog shows and goes on the main thread
        android.os.HandlerThread script = new android.os.HandlerThread("JavaBridge");
        script.start();
        new android.os.Handler(script.getLooper()).post(() -> bridge.progressDialogShow(false));
        ArchiveFileGridViewWrapperTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        new android.os.Handler(script.getLooper()).post(bridge::progressDialogDissmiss);
        ArchiveFileGridViewWrapperTest.waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        script.quit();

        web.findViewById(R.id.web_back).performClick();
        assertEquals(FileExplorerActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageWithoutAddressCloses() {
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }
}
