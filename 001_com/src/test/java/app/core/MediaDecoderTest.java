package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** The music decoder behind the previews and exports. */
@RunWith(RobolectricTestRunner.class)
public class MediaDecoderTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aSecondPrepareHasNothingToFeedAndSaysSo() throws Exception {
        File music = dir.newFile("music.raw");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 1), new byte[8192]);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(2048, 2048,
                (in, out) -> out.put(in)));

        ExtractorMediaPlayer decoder = new ExtractorMediaPlayer();
        assertTrue(decoder.setDataSourcePath(music.getPath()));
        assertTrue(decoder.prepare());
        // The first codec's release takes the extractor with it, so a start would find no input.
        assertFalse(decoder.prepare());
    }
}
