package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;

import java.io.File;
import java.nio.ByteBuffer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stitcher's muxer session: encoded samples in, the finished file moved into place. */
@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWrapperTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private final StringBuilder events = new StringBuilder();
    private String finishedPath;
    private Exception finishedError;

    private final MediaMuxerWrapper.MuxerListener listener = new MediaMuxerWrapper.MuxerListener() {
        @Override public void onStart() { events.append("start "); }
        @Override public void onReady() { events.append("ready "); }
        @Override public void onAllTracksFinished() { events.append("tracksFinished "); }
        @Override public void onProgress(long progress, boolean isAudio) { }
        @Override public void onFinished(String filePath, long duration, Exception e) {
            events.append("finished ");
            finishedPath = filePath;
            finishedError = e;
        }
        @Override public void onRelease() { events.append("release "); }
    };

    private static MediaBuffer sample(long ptsUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 16, ptsUs, 0);
        return new MediaBuffer(null, ByteBuffer.wrap(new byte[16]), info);
    }

    private MediaMuxerWrapper prepared(File out) throws Exception {
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(listener);
        muxer.setOutputPath(out.getPath());
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x10}));
        muxer.addSource(new MediaFormatSource(audio));
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        muxer.addSource(new MediaFormatSource(video));
        assertTrue(muxer.prepare());
        muxer.start();
        return muxer;
    }

    @Test
    public void bothTracksWrittenThenStoppedGiveTheOutputFile() throws Exception {
        File out = new File(dir.getRoot(), "merged.mp4");
        MediaMuxerWrapper muxer = prepared(out);
        assertTrue(muxer.isStarted());
        for (int i = 0; i < 5; i++) {
            muxer.feedFrame(true, sample(i * 23_000L));
            muxer.feedFrame(false, sample(i * 33_000L));
        }
        muxer.stop();

        assertNull(finishedError);
        assertEquals(out.getPath(), finishedPath);
        assertTrue(out.exists());
        assertTrue(events.toString(), events.toString().matches("start .*finished .*"));
        // The temporary recording beside the output is gone.
        assertEquals(0, new File(dir.getRoot(), ".recording").list((d, name) -> name.endsWith(".rec")).length);
    }

    @Test
    public void aSecondSessionOnTheSameMuxerIsFinishedToo() throws Exception {
        MediaMuxerWrapper muxer = prepared(new File(dir.getRoot(), "first.mp4"));
        muxer.feedFrame(true, sample(0));
        muxer.feedFrame(false, sample(0));
        muxer.stop();
        File again = new File(dir.getRoot(), "again.mp4");
        muxer.setOutputPath(again.getPath());
        assertTrue(muxer.prepare());
        muxer.start();
        muxer.feedFrame(true, sample(0));
        muxer.feedFrame(false, sample(0));
        muxer.stop();
        assertEquals(again.getPath(), finishedPath);
        assertTrue(again.exists());
    }

    @Test
    public void stopBeforeEveryTrackHasDataWaitsForIt() throws Exception {
        File out = new File(dir.getRoot(), "late.mp4");
        MediaMuxerWrapper muxer = prepared(out);
        muxer.feedFrame(true, sample(0));
        muxer.stop();
        assertFalse(events.toString().contains("ready"));
        // The first video sample completes the pending stop.
        muxer.feedFrame(false, sample(0));
        assertEquals(out.getPath(), finishedPath);
    }

    @Test
    public void aTimestampGoingBackwardsFailsTheSession() throws Exception {
        File out = new File(dir.getRoot(), "bad.mp4");
        MediaMuxerWrapper muxer = prepared(out);
        muxer.feedFrame(false, sample(0));
        muxer.feedFrame(true, sample(50_000));
        muxer.feedFrame(true, sample(10_000));
        assertTrue(finishedError.getMessage(), finishedError.getMessage().startsWith("audio mux error"));
    }
}
