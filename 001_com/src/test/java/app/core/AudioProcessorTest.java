package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** An export's audio track: the source decoded, set to the output's volume, re-encoded. */
@RunWith(RobolectricTestRunner.class)
public class AudioProcessorTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private final List<Short> firstSamples = new ArrayList<>();
    private final CountDownLatch ended = new CountDownLatch(1);
    private int encodedBytes;

    private final BaseAudioStage.CodecListener listener = new BaseAudioStage.CodecListener() {
        @Override public void onError(BaseAudioStage stage, Exception e, boolean isAudio) { }
        @Override public void onFormat(BaseAudioStage stage, MediaFormat format, boolean isAudio) { }
        @Override public void onOutput(BaseAudioStage stage, MediaBuffer buffer, boolean isAudio) {
            synchronized (firstSamples) {
                if (buffer.buffer.remaining() >= 2) {
                    firstSamples.add(buffer.buffer.order(ByteOrder.LITTLE_ENDIAN).getShort(buffer.buffer.position()));
                }
                encodedBytes += buffer.bufferInfo.size;
            }
            buffer.release();
        }
        @Override public void onComplete(BaseAudioStage stage, boolean isAudio) { }
        @Override public void onStarted(BaseAudioStage stage, boolean isAudio) { ended.countDown(); }
    };

    @Before
    public void setUp() {
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.aac.encoder")
                .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
        // The host's codecs pass the bytes through: "encoded" output is the PCM the encoder got.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048,
                (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(2048, 2048,
                (in, out) -> out.put(in)));
    }

    @Test
    public void sourceSoundIsReEncodedAtTheChosenVolume() throws Exception {
        File source = dir.newFile("voice.raw");
        ByteBuffer pcm = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) {
            pcm.putShort((short) 4000);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 1), pcm.array());

        AudioProcessor processor = new AudioProcessor(source.getPath(),
                new AudioProcessor.AudioProcessFormat(44100, 1, 0, -1, 0.25f), null, false);
        processor.setListener(listener);
        assertTrue(processor.startProcessing());
        assertTrue(ended.await(60, TimeUnit.SECONDS));

        synchronized (firstSamples) {
            assertTrue(firstSamples.size() > 0);
            assertEquals(1000, (int) firstSamples.get(0));
        }
    }

    @Test
    public void missingSourceGivesSilenceForTheRange() throws Exception {
        AudioProcessor processor = new AudioProcessor(null,
                new AudioProcessor.AudioProcessFormat(44100, 1, 0, 100_000, 1f), null, true);
        processor.setListener(listener);
        assertTrue(processor.startProcessing());
        assertTrue(ended.await(60, TimeUnit.SECONDS));

        synchronized (firstSamples) {
            assertEquals(0, (int) firstSamples.get(0));
            // 0.1 s of 16-bit mono at 44100 Hz is 8820 bytes, sent in whole 2048-byte buffers.
            assertTrue("bytes " + encodedBytes, encodedBytes >= 8820 && encodedBytes < 8820 + 2 * 2048);
        }
    }
}
