package app.core;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** Background music mixed under the video's sound: decoded, volume-scaled, added, clipped. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioMixerTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private static ByteBuffer pcm(int frames, int channels, short value) {
        ByteBuffer b = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames * channels; i++) {
            b.putShort(value);
        }
        b.flip();
        return b;
    }

    private static int mix(BackgroundAudioMixer mixer, MediaBuffer main) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            int n = mixer.mixSamples(main, main);
            if (n != 0) {
                return n;
            }
            Thread.sleep(10);
        }
        return 0;
    }

    @Test
    public void musicTrackIsMixedAtItsVolumeUnderTheVideoSound() throws Exception {
        File music = dir.newFile("music.raw");
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), format,
                pcm(4096, 1, (short) 1000).array());
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> out.put(in)));

        LoopSegment segment = new LoopSegment();
        segment.videoPath = music.getPath();
        segment.videoRangeUs = new Pair<>(0L, 10_000_000L);
        segment.playbackSpeed = 0.5f; // the music volume
        List<LoopSegment> segments = new ArrayList<>();
        segments.add(segment);
        BackgroundAudioMixer mixer = new BackgroundAudioMixer(segments, 44100, 2);
        mixer.start();

        MediaBuffer main = new MediaBuffer(null, pcm(256, 2, (short) 2000), new MediaCodec.BufferInfo());
        main.buffer.putShort(1022, (short) 32500);
        int mixed = mix(mixer, main);
        mixer.release();

        assertEquals(1024, mixed);
        // Mono music at half volume, spread to both channels: 2000 + 500; a loud sample clips.
        assertEquals(2500, main.buffer.getShort(0));
        assertEquals(2500, main.buffer.getShort(2));
        assertEquals(Short.MAX_VALUE, main.buffer.getShort(1022));
    }

    @Test
    public void noSegmentAtThisTimeLeavesTheSoundAlone() {
        LoopSegment segment = new LoopSegment();
        segment.videoPath = "/nowhere.mp3";
        segment.videoRangeUs = new Pair<>(5_000_000L, 6_000_000L);
        List<LoopSegment> segments = new ArrayList<>();
        segments.add(segment);
        BackgroundAudioMixer mixer = new BackgroundAudioMixer(segments, 44100, 2);
        mixer.start();
        MediaBuffer main = new MediaBuffer(null, pcm(256, 2, (short) 7), new MediaCodec.BufferInfo());
        assertEquals(-1, mixer.mixSamples(main, main));
        assertEquals(7, main.buffer.getShort(0));
    }
}
