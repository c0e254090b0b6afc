package com.pelvorix.android.pop.app.imageviewer;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.android.pop.app.PopRemoteImageBrowser;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

/** A picture on a server, handed to the remote image browser, is shown; the explorer sends a server's pictures there. */
@RunWith(RobolectricTestRunner.class)
public class ViewImage21Test {

    @Test
    public void thePictureOfTheLinkIsShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Uri link = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png");
            PopRemoteImageBrowser viewer = Robolectric.buildActivity(PopRemoteImageBrowser.class,
                    new Intent(Intent.ACTION_VIEW).setDataAndType(link, "image/png")).setup().get();
            ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
            waitFor(() -> image.getDrawable() != null);
            assertNotNull(image.getDrawable());
            assertEquals(40, image.getDrawable().getIntrinsicWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPictureOnAServerOpensInTheViewerWhichStaysEmptyWhenTheServerCannotBeRead() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openFile("photo.png", "ftp://127.0.0.1:1/photo.png");
        Intent start = shadowOf(explorer).getNextStartedActivity();
        assertEquals(PopRemoteImageBrowser.class.getName(), start.getComponent().getClassName());
        PopRemoteImageBrowser viewer = Robolectric.buildActivity(PopRemoteImageBrowser.class, start).setup().get();
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(image.getDrawable());
        assertFalse(viewer.isFinishing());
    }
}
