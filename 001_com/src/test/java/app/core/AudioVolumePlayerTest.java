package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.PlaybackParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** Previewing background music louder than the track allows: the samples themselves are scaled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioVolumePlayerTest.Track.class)
public class AudioVolumePlayerTest {
    /** A device's track answers its playback parameters from the start; the host's answers null. */
    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        @Implementation
        @Override
        protected PlaybackParams getPlaybackParams() {
            PlaybackParams params = super.getPlaybackParams();
            return params != null ? params : new PlaybackParams().setSpeed(1f).setPitch(1f);
        }
    }

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(sink);
    }

    @Test
    public void musicPlaysToTheEndAtDoubleVolume() throws Exception {
        File music = dir.newFile("music.raw");
        ByteBuffer pcm = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) {
            pcm.putShort((short) 1000);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 1), pcm.array());
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(2048, 2048,
                (in, out) -> out.put(in)));
        ShadowAudioTrack.addAudioDataListener(sink);

        CountDownLatch done = new CountDownLatch(1);
        AudioVolumePlayer player = new AudioVolumePlayer();
        player.setCompletionListener(p -> done.countDown());
        assertTrue(player.setDataSource(music.getPath()));
        player.setVolume(2f);
        assertTrue(player.prepare());
        player.start();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        player.release();

        synchronized (played) {
            ByteBuffer out = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(8192, out.remaining());
            assertEquals(2000, out.getShort(0));
            assertEquals(2000, out.getShort(8190));
        }
    }
}
