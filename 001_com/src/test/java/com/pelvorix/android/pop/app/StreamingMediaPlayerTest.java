package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ESVideoView;
import com.pelvorix.android.view.NetworkGridViewWrapperTest;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Media on a server is fetched into the cache file and plays once more than 1 MB is there; a link it cannot read is reported. */
@RunWith(RobolectricTestRunner.class)
public class StreamingMediaPlayerTest {

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The movie is on an FTP server on loopback (a server file's size was asked of the local disk, so nothing was fetched). */
    @Test
    public void playsFromTheCacheFileOnceEnoughIsFetched() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        File home = new File(Environment.getExternalStorageDirectory(), "server");
        home.mkdirs();
        byte[] data = new byte[1536 * 1024];
        Arrays.fill(data, (byte) 7);
        Files.write(new File(home, "movie.mp4").toPath(), data);
        FtpServer server = NetworkGridViewWrapperTest.startFtpServer(home, Collections.emptyList());
        try {
            String movie = "ftp://alice:secret@127.0.0.1:" + ((DefaultFtpServer) server).getListener("default").getPort() + "/movie.mp4";
            StreamingMediaPlayer player = Robolectric.buildActivity(StreamingMediaPlayer.class,
                    new Intent().setData(Uri.parse(movie))).setup().get();
            ESVideoView video = player.findViewById(R.id.surface);
            File cache = new File(player.getCacheDir(), "downloadingMedia.dat");
            waitFor(() -> video.isPlaying() && cache.length() == data.length);
            assertTrue(video.isPlaying());
            assertEquals(data.length, cache.length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerFileThatCannotBeReachedOrAnUnplayableFormatIsReported() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openFile("clip.mp4", "ftp://nobody@127.0.0.1:1/clip.mp4");
        Intent start = shadowOf(explorer).getNextStartedActivity();
        assertEquals(StreamingMediaPlayer.class.getName(), start.getComponent().getClassName());
        StreamingMediaPlayer player = Robolectric.buildActivity(StreamingMediaPlayer.class, start).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(player.getString(R.string.dialog_unsupported_message), message((AlertDialog) ShadowDialog.getLatestDialog()));

        Robolectric.buildActivity(StreamingMediaPlayer.class,
                new Intent().setData(Uri.parse("/sdcard/old.rmvb"))).setup();
        assertEquals(player.getString(R.string.view_externally), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }
}
