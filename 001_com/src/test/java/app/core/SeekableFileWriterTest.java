package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlerex.screen.recorder.media.util.FileDescriptionDecorator;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MP4 box writing and the description trailer. */
@RunWith(RobolectricTestRunner.class)
public class SeekableFileWriterTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** One AAC track of three samples in one chunk at the start of mdat. */
    private static final class AudioTrack implements SeekableFileWriter.Mp4Track {
        public int getTimescale() { return 44100; }
        public int getTrackId() { return 1; }
        public List<Integer> getChunkOffsets() { return Collections.singletonList(0); }
        public List<Integer> getSampleSizes() { return Arrays.asList(4, 4, 4); }
        public List<int[]> getSampleToChunkEntries() { return Collections.singletonList(new int[]{1, 3}); }
        public int getSampleRate() { return 44100; }
        public boolean hasAbsoluteOffsets() { return true; }
        public int getHeight() { return 0; }
        public int getWidth() { return 0; }
        public long getScaledDuration(long startTime) { return 69660; }
        public List<int[]> getTimeToSampleEntries() { return Collections.singletonList(new int[]{3, 1024}); }
        public byte[] getCodecSpecificData() { return new byte[]{0x12, 0x10}; }
        public int getCodecSpecificSize() { return 2; }
        public List<Integer> getSyncSampleNumbers() { return Collections.emptyList(); }
        public boolean isAudio() { return true; }
        public String getMimeType() { return "audio/mp4a-latm"; }
        public long getStartTime() { return 0; }
        public int getChannelCount() { return 1; }
        public List<Long> getChunkOffsets64() { return Collections.emptyList(); }
    }

    private static long find(byte[] data, String type) {
        for (int i = 0; i + 4 <= data.length; i++) {
            if (new String(data, i, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals(type)) {
                return i - 4;
            }
        }
        return -1;
    }

    @Test
    public void writesBoxesWhoseSizesAndChunkOffsetsPointAtTheSamples() throws Exception {
        File file = folder.newFile("out.mp4");
        SeekableFileWriter writer = new SeekableFileWriter(file.getPath(), "rw");
        writer.writeFtyp();
        // moov before mdat: the chunk offsets are reserved and filled in when mdat starts
        writer.writeMovie(Collections.singletonList(new AudioTrack()), Collections.singletonMap("k", "v"));
        writer.startMdat(true);
        assertEquals(12, writer.writeRaw(ByteBuffer.wrap("AAAABBBBCCCC".getBytes())));
        writer.endMdat();
        writer.close();

        byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
        ByteBuffer buf = ByteBuffer.wrap(data);
        assertEquals(24, buf.getInt(0)); // ftyp
        long moov = find(data, "moov");
        assertEquals(24, moov);
        long mdat = find(data, "mdat");
        assertEquals(mdat, moov + buf.getInt((int) moov));
        assertEquals(20, buf.getInt((int) mdat));
        long stco = find(data, "stco");
        assertEquals(1, buf.getInt((int) stco + 12));
        assertEquals(mdat + 8, buf.getInt((int) stco + 16));
        assertEquals("AAAA", new String(data, (int) mdat + 8, 4));
        long mdhd = find(data, "mdhd");
        assertEquals(3072, buf.getInt((int) mdhd + 24)); // 69660 us at 44100

        FileDescriptionDecorator.appendDescription(file, "made by the editor", true);
        assertEquals("made by the editor", FileDescriptionDecorator.readDescription(file));
        FileDescriptionDecorator.appendDescription(file, "trimmed", true);
        assertEquals("trimmed", FileDescriptionDecorator.readDescription(file));
        File plain = folder.newFile("plain.mp4");
        java.nio.file.Files.write(plain.toPath(), new byte[16]);
        assertNull(FileDescriptionDecorator.readDescription(plain));
    }

    @Test(expected = java.io.IOException.class)
    public void anUnknownRotationFailsTheMoov() throws Exception {
        SeekableFileWriter writer = new SeekableFileWriter(folder.newFile().getPath(), "rw");
        writer.setRotation(45);
        writer.writeMovie(Collections.singletonList(new AudioTrack()), null);
    }
}
