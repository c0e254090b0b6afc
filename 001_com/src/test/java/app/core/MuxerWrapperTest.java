package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Writing an MP4 through the app's own muxer: samples in, boxes that point at them out. */
@RunWith(RobolectricTestRunner.class)
public class MuxerWrapperTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static int find(byte[] data, String type) {
        for (int i = 4; i + 4 <= data.length; i++) {
            if (data[i] == type.charAt(0) && data[i + 1] == type.charAt(1) && data[i + 2] == type.charAt(2)
                    && data[i + 3] == type.charAt(3)) {
                return i - 4;
            }
        }
        return -1;
    }

    @Test
    public void audioSamplesAreChunkedIntoMdatAndIndexedInMoov() throws Exception {
        File file = new File(folder.getRoot(), "audio.mp4");
        MuxerWrapper muxer = new MuxerWrapper(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, false);
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x10}));
        assertEquals(0, muxer.addTrack(format));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < 25; i++) {
            byte[] sample = new byte[100 + i];
            java.util.Arrays.fill(sample, (byte) i);
            info.set(0, sample.length, i * 23220L, 0);
            muxer.writeSampleData(0, ByteBuffer.wrap(sample), info);
        }
        muxer.stop();

        byte[] data = Files.readAllBytes(file.toPath());
        ByteBuffer buf = ByteBuffer.wrap(data);
        int mdat = find(data, "mdat");
        int moov = find(data, "moov");
        assertEquals(24, mdat);
        assertEquals(moov, mdat + buf.getInt(mdat));
        int stsz = find(data, "stsz");
        assertEquals(25, buf.getInt(stsz + 16));
        assertEquals(124, buf.getInt(stsz + 20 + 24 * 4));
        // 25 samples in chunks of 10: 10, 10, 5
        int stco = find(data, "stco");
        assertEquals(3, buf.getInt(stco + 12));
        int third = buf.getInt(stco + 24);
        assertEquals(20, data[third]);
        int stsc = find(data, "stsc");
        assertEquals(2, buf.getInt(stsc + 12));
        int mdhd = find(data, "mdhd");
        assertEquals(44100, buf.getInt(mdhd + 20));
        assertEquals(25600, buf.getInt(mdhd + 24)); // 25 x 1024 samples
        assertTrue(find(data, "esds") > 0);
    }

    @Test
    public void videoGetsItsAvcConfigAndKeyFrameTable() throws Exception {
        File file = new File(folder.getRoot(), "video.mp4");
        MuxerWrapper muxer = new MuxerWrapper(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, false);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, 0x11}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
        muxer.addTrack(format);
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < 12; i++) {
            byte[] frame = {0, 0, 0, 1, (byte) (i % 5 == 0 ? 0x65 : 0x41), 1, 2, 3};
            info.set(0, frame.length, i * 33333L, i % 5 == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(0, ByteBuffer.wrap(frame), info);
        }
        muxer.stop();

        byte[] data = Files.readAllBytes(file.toPath());
        ByteBuffer buf = ByteBuffer.wrap(data);
        int avcC = find(data, "avcC");
        assertEquals(1, data[avcC + 8]);
        assertEquals(0x42, data[avcC + 9]); // profile from the SPS
        assertEquals((byte) 0xff, data[avcC + 12]);
        assertEquals(0x67, data[avcC + 16]); // the SPS itself
        int stss = find(data, "stss");
        assertEquals(3, buf.getInt(stss + 12));
        assertEquals(1, buf.getInt(stss + 16));
        assertEquals(6, buf.getInt(stss + 20));
        assertEquals(11, buf.getInt(stss + 24));
        int tkhd = find(data, "tkhd");
        assertEquals(320, buf.getInt(tkhd + 84) >> 16);
        int first = buf.getInt(find(data, "stco") + 16);
        assertEquals(4, buf.getInt(first)); // the start code became the NAL's length
        assertEquals(0x65, data[first + 4]);
    }

    @Test(expected = IllegalStateException.class)
    public void samplesBeforeStartAreRefused() throws Exception {
        MuxerWrapper muxer = new MuxerWrapper(new File(folder.getRoot(), "x.mp4").getPath(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, false);
        muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 4, 0, 0);
        muxer.writeSampleData(0, ByteBuffer.allocate(4), info);
    }
}
