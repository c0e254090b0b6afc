package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tagging MP4 files: a recording's details ride in the file and follow it to an edited copy. */
@RunWith(RobolectricTestRunner.class)
public class VideoFileInfoTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private File mp4(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        MuxerWrapper muxer = new MuxerWrapper(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, false);
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        muxer.addTrack(format);
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < 5; i++) {
            info.set(0, 64, i * 23220L, 0);
            muxer.writeSampleData(0, ByteBuffer.wrap(new byte[64]), info);
        }
        muxer.stop();
        muxer.release();
        return file;
    }

    @Test
    public void detailsWrittenIntoARecordingFollowItToTheEditedCopy() throws Exception {
        File recording = mp4("recording.mp4");
        File edited = mp4("edited.mp4");
        VideoFileInfo info = new VideoFileInfo();
        info.setFrameRate(30);
        info.setFrameSize(1280, 720);
        info.setObfName("game");
        VideoFileInfo.writeToFile(recording, info, false);

        VideoFileInfo.copyInfoPaths(recording.getPath(), edited.getPath());

        VideoFileInfo copy = VideoFileInfo.readFromFile(edited);
        assertEquals(30, copy.getFrameRate());
        assertEquals(1280, copy.getFrameSize().getWidth());
        assertEquals(720, copy.getFrameSize().getHeight());
        assertEquals("game", copy.getObfName());
    }

    @Test
    public void anUntaggedFileHasNoDetails() throws Exception {
        assertNull(VideoFileInfo.readFromFile(mp4("plain.mp4")));
    }
}
