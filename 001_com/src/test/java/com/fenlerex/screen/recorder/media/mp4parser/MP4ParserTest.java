package com.fenlerex.screen.recorder.media.mp4parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import app.core.MovieInfo;
import app.core.MuxerWrapper;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a recording's frame and key-frame times (the frame grabber seeks by them): an MP4 the app's muxer wrote, and a file without moov. */
@RunWith(RobolectricTestRunner.class)
public class MP4ParserTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsFrameAndKeyFrameTimesOfTheVideoTrack() throws Exception {
        File file = writeClip(new File(folder.getRoot(), "clip.mp4"));
        MP4Parser parser = new MP4Parser();
        try (FileInputStream in = new FileInputStream(file)) {
            parser.parseFileDescriptor(in.getFD());
        }
        MovieInfo movie = parser.getMovieInfo();
        assertEquals(12, movie.videoTrack.sampleTimes.length);
        assertEquals(440000, movie.videoTrack.sampleTimes[11]);
        assertArrayEquals(new long[]{0, 200000, 400000}, movie.videoTrack.syncSampleTimes);
        assertTrue(movie.duration >= 440000);
        // 12 frames, each stored with a 4-byte length, over the track's 43200 ticks of 1/90000 s
        assertEquals(43200, movie.trackInfo.duration);
        assertEquals(12L * 1004 * 8 * 90000 / 43200, movie.trackInfo.bitrate);
    }

    /** A 0.44 s AVC clip of 12 frames, 320x240, written by the app's muxer; other screens' tests open it too. */
    public static File writeClip(File file) throws Exception {
        return writeClip(file, 12);
    }

    /** The same clip with the given number of 40 ms frames, a key frame every fifth. */
    public static File writeClip(File file, int frames) throws Exception {
        MuxerWrapper muxer = new MuxerWrapper(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, false);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, 0x11}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
        muxer.addTrack(format);
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[1000];
            info.set(0, frame.length, i * 40000L, i % 5 == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(0, ByteBuffer.wrap(frame), info);
        }
        muxer.stop();

        return file;
    }

    @Test(expected = MP4Parser.ParserException.class)
    public void aFileWithoutMoovIsRefused() throws Exception {
        File file = new File(folder.getRoot(), "broken.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 16, 'm', 'd', 'a', 't', 1, 2, 3, 4, 5, 6, 7, 8});
        new MP4Parser().parseFile(file.getPath());
    }
}
