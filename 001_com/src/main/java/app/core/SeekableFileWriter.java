/*
 * Writes an MP4 file straight onto a RandomAccessFile. Each box writer pushes its start offset on
 * boxStack and writes a zero size and a four-character type, and endBox later seeks back to patch
 * in the real size. startMdat and endMdat bracket the media data, in which writeFrame turns
 * start-code-delimited NAL units into length-prefixed ones and writeRaw copies bytes unchanged.
 * writeMovie emits moov with meta, mvhd and one trak per track. A chunk offset table that needs
 * the mdat start before it is known is reserved and recorded in chunkOffsets, and startMdat later
 * fills it through flushChunkOffsets. Every begin must be closed by an endBox in nesting order.
 */
package app.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.util.BigEndianBytes;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class SeekableFileWriter extends RandomAccessFile {
    /**
     * In writeFrame, true splits the buffer at start codes into length-prefixed NAL units; false
     * writes the whole buffer under one length prefix.
     */
    private static final boolean sdkAtLeast24 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    /**
     * Maps the file offset of each reserved chunk-offset table to the track whose offsets belong
     * there; flushChunkOffsets fills these tables and then clears the map.
     */
    private LongSparseArray<Mp4Track> chunkOffsets = new LongSparseArray(2);
    /**
     * Set by startMdat: true gives mdat a 32-bit size, false a 64-bit largesize header.
     */
    private boolean fastStart = true;
    /**
     * Start offsets of boxes still open, with the innermost on top; endBox and endMdat pop them.
     */
    private Stack<Long> boxStack = new Stack();
    /**
     * Stays -1 until startMdat records where the mdat payload begins; offsets of tracks whose
     * hasAbsoluteOffsets is true have this value added.
     */
    private long mdatOffset = -1;
    private boolean mdatOpen = false;
    /**
     * Degrees used for the tkhd matrix; writeMatrix accepts only 0, 90, 180 or 270 and throws on
     * anything else.
     */
    private int rotation = 0;

    public SeekableFileWriter(String file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    // Length from offset to the end of an Annex B start code beginning there, or 0 if there is none.
    private int findStartCodeLength(ByteBuffer buf, int offset) {
        int pos = offset;
        // Walks over zero bytes: a 0,0,1 triple ends the code and each extra leading zero
        // lengthens it, so bytes 0,0,0,1 at offset give 4.
        while (pos + 2 < buf.limit() && buf.get(pos) == (byte) 0) {
            // A zero followed by a nonzero byte cannot be part of a start code.
            if (buf.get(pos + 1) != (byte) 0) {
                return 0;
            }
            if (buf.get(pos + 2) == (byte) 1) {
                return (pos + 3) - offset;
            }
            pos++;
        }
        return 0;
    }

    private void writeAudioSampleEntry(Mp4Track track) throws IOException {
        // Six reserved bytes, data reference index 1, reserved fields, the channel count and a
        // 16-bit sample size come first. The sample rate follows as 16.16 fixed point, and the
        // esds box is nested inside. For 48000 the shift goes past the int range, but the 32 bits
        // written still hold 48000.0 as unsigned 16.16.
        beginBox("mp4a");
        writeInt(0);
        writeShort(0);
        writeShort(1);
        writeInt(0);
        writeInt(0);
        writeShort(track.getChannelCount());
        writeShort(16);
        writeShort(0);
        writeShort(0);
        writeInt(track.getSampleRate() << 16);
        writeEsds(track);
        endBox();
    }

    private void writeAvcC(Mp4Track track) throws IOException {
        byte[] data = track.getCodecSpecificData();
        int size = track.getCodecSpecificSize();
        // Sets the low two bits of byte 4 to 3, changing the track's own array. In an avcC record
        // that field is the NAL length size minus one, which matches the 4-byte prefixes that
        // writeFrame writes.
        data[4] = (byte) ((data[4] & -4) | 3);
        beginBox("avcC");
        write(data, 0, size);
        endBox();
    }

    private void writeMatrix(int degrees) throws IOException {
        int matrixA;
        int matrixB;
        int matrixC;
        int matrixD;
        // Fills a, b, c and d of the 3x3 matrix (written in the order a, b, u, c, d, v, x, y, w)
        // in 16.16 fixed point, where 65536 is 1.0; for 90 degrees that gives a=0, b=1, c=-1, d=0.
        switch (degrees) {
            case 0:
                matrixA = 65536;
                matrixB = 0;
                matrixC = 0;
                matrixD = 65536;
                break;
            case 90:
                matrixA = 0;
                matrixB = 65536;
                matrixC = -65536;
                matrixD = 0;
                break;
            case 180:
                matrixA = -65536;
                matrixB = 0;
                matrixC = 0;
                matrixD = -65536;
                break;
            case 270:
                matrixA = 0;
                matrixB = -65536;
                matrixC = 65536;
                matrixD = 0;
                break;
            default:
                throw new IOException("Should never reach this unknown rotation");
        }
        writeInt(matrixA);
        writeInt(matrixB);
        writeInt(0);
        writeInt(matrixC);
        writeInt(matrixD);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        // 1.0 in 2.30 fixed point
        writeInt(1073741824);
    }

    private void writeDinf() throws IOException {
        // One data reference entry whose url box has flags 1, marking the media as stored in this
        // same file.
        beginBox("dinf");
        beginBox("dref");
        writeInt(0);
        writeInt(1);
        beginBox("url ");
        writeInt(1);
        endBox();
        endBox();
        endBox();
    }

    private void writeHdlr(Mp4Track track) throws IOException {
        beginBox("hdlr");
        writeInt(0);
        writeInt(0);
        // The handler type soun or vide selects the media kind; the name after it is written one
        // byte per char and ends in a newline.
        if (track.isAudio()) {
            writeBytes("soun");
        } else {
            writeBytes("vide");
        }
        writeInt(0);
        writeInt(0);
        writeInt(0);
        if (track.isAudio()) {
            writeBytes("SoundHandle\n");
        } else {
            writeBytes("VideoHandle\n");
        }
        endBox();
    }

    private void writeIlst(Collection<String> values) throws IOException {
        beginBox("ilst");
        int index = 0;
        // Each value gets an item box whose type field is its 1-based position, which pairs it
        // with the key at the same position in the keys box; this relies on keySet and values of
        // one map iterating in matching order.
        for (String value : values) {
            int nextIndex = index + 1;
            beginIndexedBox(index + 1);
            // The data box holds a type field of 1, a zero locale and then the value's bytes.
            beginBox("data");
            writeInt(1);
            writeInt(0);
            writeBytes(value);
            endBox();
            endBox();
            index = nextIndex;
        }
        endBox();
    }

    private void writeKeys(Set<String> keys) throws IOException {
        beginBox("keys");
        writeInt(0);
        // The key count comes first, then one mdta entry per key; this order defines the indexes
        // that ilst uses.
        writeInt(keys.size());
        for (String key : keys) {
            beginBox("mdta");
            writeBytes(key);
            endBox();
        }
        endBox();
    }

    private void writeMdhd(int creationTime, long duration, Mp4Track track) throws IOException {
        duration = track.getScaledDuration(duration);
        beginBox("mdhd");
        writeInt(0);
        writeInt(creationTime);
        writeInt(creationTime);
        writeInt(track.getTimescale());
        // Converts microseconds into track timescale units with rounding: 2,000,000 us at
        // timescale 44100 gives (88,200,000,000 + 500,000) / 1,000,000 = 88200.
        writeInt((int) ((duration * track.getTimescale() + 500000.0) / 1E06));
        writeShort(0);
        writeShort(0);
        endBox();
    }

    private void writeMeta(Map<String, String> meta) throws IOException {
        // A null or empty map produces no meta box at all.
        if (meta != null) {
            if (!meta.isEmpty()) {
                beginBox("meta");
                writeMetaHdlr();
                writeKeys(meta.keySet());
                writeIlst(meta.values());
                endBox();
            }
        }
    }

    private void writeMetaHdlr() throws IOException {
        // The meta box's handler uses type mdta, and a single zero byte stands for an empty name.
        beginBox("hdlr");
        writeInt(0);
        writeInt(0);
        writeBytes("mdta");
        writeInt(0);
        writeInt(0);
        writeInt(0);
        write(0);
        endBox();
    }

    private void writeEsds(Mp4Track track) throws IOException {
        // Nests an ES descriptor (tag 3), a decoder config descriptor (tag 4) with object type 64
        // and stream type 21, decoder-specific info (tag 5) holding the codec data, and an SL
        // config (tag 6). The one-byte lengths come from size, so size 2 gives 25 and 17.
        beginBox("esds");
        byte[] data = track.getCodecSpecificData();
        int size = track.getCodecSpecificSize();
        writeInt(0);
        writeByte(3);
        writeByte(size + 23);
        writeShort(0);
        writeByte(0);
        writeByte(4);
        writeByte(size + 15);
        writeByte(64);
        writeByte(21);
        writeShort(3);
        writeByte(0);
        writeInt(96000);
        writeInt(96000);
        writeByte(5);
        writeByte(size);
        write(data, 0, size);
        write(new byte[]{(byte) 6, (byte) 1, (byte) 2}, 0, 3);
        endBox();
    }

    private void writeMvhd(long duration, int tracks) throws IOException {
        // The movie timescale is 1000, so microseconds become rounded milliseconds: 1,500,400 us
        // gives (1,500,400,000 + 500,000) / 1,000,000 = 1500.
        int creationTime = (int) (System.currentTimeMillis() / 1000);
        beginBox("mvhd");
        writeInt(0);
        writeInt(creationTime);
        writeInt(creationTime);
        writeInt(1000);
        writeInt((int) ((duration * 1000L + 500000.0) / 1E06));
        // Rate 1.0 in 16.16 and volume 1.0 in 8.8 come before the reserved fields and the matrix.
        writeInt(65536);
        writeShort(256);
        writeShort(0);
        writeInt(0);
        writeInt(0);
        writeMatrix(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        // The next-track-ID field is set to the track count plus one.
        writeInt(tracks + 1);
        endBox();
    }

    private void writeSmhd() throws IOException {
        beginBox("smhd");
        writeInt(0);
        writeShort(0);
        writeShort(0);
        endBox();
    }

    private void writeStbl(long duration, Mp4Track track) throws IOException {
        // Children are written in a fixed order: stsd, stts, stss (video only), stsz, stsc, then
        // stco or co64.
        beginBox("stbl");
        beginBox("stsd");
        writeInt(0);
        writeInt(1);
        if (track.isAudio()) {
            writeAudioSampleEntry(track);
        } else {
            writeVisualSampleEntry(track);
        }
        endBox();
        writeStts(duration, track);
        if (!track.isAudio()) {
            writeStss(track);
        }
        writeStsz(track);
        writeStsc(track);
        // Offsets can be written now if they need no mdat base or the mdat start is already known;
        // otherwise space is reserved for flushChunkOffsets to fill.
        if (!track.hasAbsoluteOffsets() || this.mdatOffset >= 0) {
            writeStco(track);
        } else {
            writeStcoPlaceholder(track);
        }
        endBox();
    }

    private void writeStco(Mp4Track track) throws IOException {
        long offset;
        int stride;
        if (track.hasAbsoluteOffsets()) {
            offset = this.mdatOffset;
        } else {
            offset = 0;
        }
        List<Integer> offsets = track.getChunkOffsets();
        List<Long> offsets64 = null;
        // A non-empty int list gives 32-bit stco entries; otherwise the long list is used for
        // co64. If both lists are empty, a co64 box with zero entries results.
        if (offsets.isEmpty()) {
            offsets64 = track.getChunkOffsets64();
            stride = 8;
        } else {
            stride = 4;
        }
        int count = stride == 4 ? offsets.size() : offsets64.size();
        beginBox(stride == 4 ? "stco" : "co64");
        int j = 0;
        writeInt(0);
        writeInt(count);
        byte[] intOffsets = new byte[(count * stride)];
        int i;
        if (stride == 4) {
            while (j < count) {
                // A relative offset of 100 with mdat starting at 48 writes 148; for stco the sum
                // is cast to int.
                BigEndianBytes.writeInt((int) (((long) offsets.get(j).intValue()) + offset), intOffsets, j * stride);
                j++;
            }
        } else {
            i = 0;
            while (i < count) {
                BigEndianBytes.writeLong(offsets64.get(i).longValue() + offset, intOffsets, i * stride);
                i++;
            }
        }
        write(intOffsets);
        endBox();
    }

    private void writeLengthPrefixed(byte[] data, int offset, int size) throws IOException {
        // A four-byte big-endian length followed by the payload, the framing that the avcC length
        // field declares.
        writeInt(size);
        write(data, offset, size);
    }

    private void writeStsc(Mp4Track track) throws IOException {
        beginBox("stsc");
        writeInt(0);
        List<int[]> values = track.getSampleToChunkEntries();
        // With no entries, one default entry is written: first chunk 1, 1 sample per chunk,
        // description index 1.
        if (values.isEmpty()) {
            writeInt(1);
            writeInt(1);
            writeInt(1);
            writeInt(1);
        } else {
            // Each entry takes 12 bytes, its first two ints and then a fixed description index of
            // 1, all built into one buffer so the file gets a single write.
            writeInt(values.size());
            byte[] result = new byte[values.size() * 4 * 3];
            for (int i = 0; i < values.size(); i++) {
                BigEndianBytes.writeInt(values.get(i)[0], result, (i * 4) * 3);
                BigEndianBytes.writeInt(values.get(i)[1], result, ((i * 4) * 3) + 4);
                BigEndianBytes.writeInt(1, result, ((i * 4) * 3) + 8);
            }
            write(result);
        }
        endBox();
    }

    private void writeStss(Mp4Track track) throws IOException {
        beginBox("stss");
        writeInt(0);
        List<Integer> numbers = track.getSyncSampleNumbers();
        // Sync sample numbers, 4 bytes each, are gathered into one buffer before writing.
        writeInt(numbers.size());
        byte[] result = new byte[(numbers.size() * 4)];
        for (int i = 0; i < numbers.size(); i++) {
            BigEndianBytes.writeInt(numbers.get(i).intValue(), result, i * 4);
        }
        write(result);
        endBox();
    }

    private void writeStsz(Mp4Track track) throws IOException {
        beginBox("stsz");
        writeInt(0);
        // A sample size of 0 means every sample's size follows in the table.
        writeInt(0);
        List<Integer> sizes = track.getSampleSizes();
        writeInt(sizes.size());
        byte[] result = new byte[(sizes.size() * 4)];
        for (int i = 0; i < sizes.size(); i++) {
            BigEndianBytes.writeInt(sizes.get(i).intValue(), result, i * 4);
        }
        write(result);
        endBox();
    }

    private void writeStts(long duration, Mp4Track track) throws IOException {
        boolean hasStartOffset = true;
        long startTime = track.getStartTime();
        // The parameter holds the movie's earliest start time. If the track starts later, the gap
        // is converted to timescale units and added to the first entry's delta. A start of -1 or
        // an equal start adds nothing.
        if (startTime == -1 || startTime == duration) {
            hasStartOffset = false;
        }
        // Start 1,020,000 against 1,000,000 at timescale 90000 gives (20,000 * 90000 + 500,000) /
        // 1,000,000 = 1800.
        long adjust = (long) ((int) (((hasStartOffset ? startTime - duration : 0L) * track.getTimescale() + 500000L) / 1000000L));
        List<int[]> entries = track.getTimeToSampleEntries();
        if (!entries.isEmpty()) {
            int[] firstEntry = entries.get(0);
            // Updates the entry inside the track's own list, not a copy.
            firstEntry[1] = (int) (((long) firstEntry[1]) + adjust);
        }
        beginBox("stts");
        writeInt(0);
        writeInt(entries.size());
        byte[] result = new byte[entries.size() * 4 * 2];
        for (int i = 0; i < entries.size(); i++) {
            BigEndianBytes.writeInt(entries.get(i)[0], result, (i * 4) * 2);
            BigEndianBytes.writeInt(entries.get(i)[1], result, ((i * 4) * 2) + 4);
        }
        write(result);
        endBox();
    }

    // Reserves the chunk offset table; it is filled in once the mdat start is known.
    private void writeStcoPlaceholder(Mp4Track track) throws IOException {
        List<?> offsets = track.getChunkOffsets();
        int stride = 4;
        if (offsets.isEmpty()) {
            offsets = track.getChunkOffsets64();
            stride = 8;
        }
        beginBox(stride == 4 ? "stco" : "co64");
        writeInt(0);
        writeInt(offsets.size());
        // Records where the entries begin and seeks past count*stride bytes without writing them;
        // 10 four-byte entries skip 40 bytes.
        long offset = getFilePointer();
        this.chunkOffsets.put(offset, track);
        seek((((long) offsets.size()) * ((long) stride)) + offset);
        endBox();
    }

    private void writeTkhd(int creationTime, long duration, Mp4Track track) throws IOException {
        beginBox("tkhd");
        // Flags 7 mark the track as enabled, in the movie and in the preview.
        writeInt(7);
        writeInt(creationTime);
        writeInt(creationTime);
        writeInt(track.getTrackId());
        writeInt(0);
        // Duration is in the movie timescale of 1000, rounded the same way as in mvhd.
        writeInt((int) ((track.getScaledDuration(duration) * 1000L + 500000.0) / 1E06));
        writeInt(0);
        writeInt(0);
        writeShort(0);
        writeShort(0);
        // Volume is 1.0 in 8.8 fixed point for audio and 0 for video.
        writeShort(track.isAudio() ? 256 : 0);
        writeShort(0);
        writeMatrix(this.rotation);
        if (track.isAudio()) {
            writeInt(0);
            writeInt(0);
        } else {
            // Width and height are written as 16.16 fixed point.
            writeInt(track.getWidth() << 16);
            writeInt(track.getHeight() << 16);
        }
        endBox();
    }

    private void writeTrak(long duration, Mp4Track track) throws IOException {
        // The parameter named duration is the movie's earliest start time, which is passed down to
        // tkhd, mdhd and stts. The three endBox calls close minf, mdia and trak in that order.
        int creationTime = (int) (System.currentTimeMillis() / 1000);
        beginBox("trak");
        writeTkhd(creationTime, duration, track);
        beginBox("mdia");
        writeMdhd(creationTime, duration, track);
        writeHdlr(track);
        beginBox("minf");
        if (track.isAudio()) {
            writeSmhd();
        } else {
            writeVmhd();
        }
        writeDinf();
        writeStbl(duration, track);
        endBox();
        endBox();
        endBox();
    }

    private void beginIndexedBox(int index) throws IOException {
        // Works like beginBox, but the type field holds an integer index, as ilst item boxes are
        // keyed by number.
        this.boxStack.push(Long.valueOf(getFilePointer()));
        writeInt(0);
        writeInt(index);
    }

    private void writeVisualSampleEntry(Mp4Track track) throws IOException {
        String mime = track.getMimeType();
        // mapMimeToFourCc yields avc1 only for video/avc.
        String fourCc = mapMimeToFourCc(mime);
        beginBox(fourCc);
        writeInt(0);
        writeShort(0);
        writeShort(1);
        writeShort(0);
        writeShort(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeShort(track.getWidth());
        writeShort(track.getHeight());
        // Horizontal and vertical resolution, each 72.0 in 16.16 fixed point.
        writeInt(4718592);
        writeInt(4718592);
        writeInt(0);
        writeShort(1);
        // The compressor name is a zero length byte followed by padding spaces.
        writeByte(0);
        writeBytes("                               ");
        // Depth 24 followed by the pre-defined value -1.
        writeShort(24);
        writeShort(-1);
        if (TextUtils.equals(mime, "video/avc")) {
            writeAvcC(track);
        }
        // Equal spacing values give a 1:1 pixel aspect ratio.
        beginBox("pasp");
        writeInt(65536);
        writeInt(65536);
        endBox();
        endBox();
    }

    private void writeVmhd() throws IOException {
        beginBox("vmhd");
        // vmhd flags 1, then graphics mode and three opcolor values, all zero.
        writeInt(1);
        writeShort(0);
        writeShort(0);
        writeShort(0);
        writeShort(0);
        endBox();
    }

    private void beginBox(String name) throws IOException {
        // Writes a placeholder size of 0 and the type; endBox later overwrites the size.
        this.boxStack.push(Long.valueOf(getFilePointer()));
        writeInt(0);
        writeBytes(name);
    }

    private void flushChunkOffsets() throws IOException {
        // Does nothing until startMdat has set mdatOffset. Then, for each reserved table, it seeks
        // there and writes the offsets plus mdatOffset. Finally it restores the file pointer and
        // clears the map so no table is written twice.
        if (this.chunkOffsets.size() != 0) {
            if (this.mdatOffset >= 0) {
                long pos = getFilePointer();
                byte[] result = null;
                for (int i = 0; i < this.chunkOffsets.size(); i++) {
                    seek(this.chunkOffsets.keyAt(i));
                    Mp4Track track = this.chunkOffsets.valueAt(i);
                    List<Integer> offsets = track.getChunkOffsets();
                    int stride = 4;
                    List<Long> offsets64 = null;
                    if (offsets.isEmpty()) {
                        offsets64 = track.getChunkOffsets64();
                        stride = 8;
                    }
                    int count = stride == 4 ? offsets.size() : offsets64.size();
                    // Reuses the scratch buffer when it is large enough and writes only
                    // count*stride bytes of it.
                    if (!(result != null && result.length >= count * stride)) {
                        result = new byte[(count * stride)];
                    }
                    int j;
                    if (stride == 4) {
                        for (j = 0; j < count; j++) {
                            BigEndianBytes.writeInt((int) (((long) offsets.get(j).intValue()) + this.mdatOffset), result, j * stride);
                        }
                    } else {
                        j = 0;
                        while (j < count) {
                            BigEndianBytes.writeLong(this.mdatOffset + offsets64.get(j).longValue(), result, j * stride);
                            j++;
                        }
                    }
                    write(result, 0, count * stride);
                }
                seek(pos);
                this.chunkOffsets.clear();
            }
        }
    }

    private void endBox() throws IOException {
        // The size runs from the box start to the current position, so it includes the size and
        // type fields: a box begun at 100 and ended at 132 gets 32. An empty stack makes this a
        // no-op.
        if (!this.boxStack.isEmpty()) {
            long pos = getFilePointer();
            long boxStart = this.boxStack.pop().longValue();
            seek(boxStart);
            writeInt((int) (pos - boxStart));
            seek(pos);
        }
    }

    private String mapMimeToFourCc(String mime) {
        if (TextUtils.isEmpty(mime)) {
            return null;
        }
        if (mime.startsWith("audio/")) {
            if (TextUtils.equals(mime, "audio/mp4a-latm")) {
                return "mp4a";
            }
            return null;
        } else if (mime.startsWith("video/")) {
            if (TextUtils.equals(mime, "video/avc")) {
                return "avc1";
            }
            return null;
        } else {
            // Only a type that is neither audio nor video is logged; unsupported audio or video
            // types return null without a message.
            MediaLog.logWarning("mpf", "Track (" + mime + ") other than video/audio/metadata is not supported");
            return null;
        }
    }

    private int skipToNextStartCode(ByteBuffer buf) {
        // Moves the position past the next start code and returns its length; when no code is
        // found, it moves to the limit and returns 0.
        int codeLength = 0;
        int pos = buf.position();
        int i = pos;
        while (i < buf.limit()) {
            codeLength = findStartCodeLength(buf, i);
            if (codeLength > 0) {
                break;
            }
            i++;
        }
        ((Buffer) buf).position(i + codeLength);
        return codeLength;
    }

    public void setRotation(int rotation) {
        // Affects only tkhd boxes written after the call.
        this.rotation = rotation;
    }

    public void writeFtyp() throws IOException {
        beginBox("ftyp");
        // Major brand mp42 and minor version 0, followed by the compatible brands isom and mp42.
        writeBytes("mp42");
        writeInt(0);
        writeBytes("isom");
        writeBytes("mp42");
        endBox();
    }

    public void writeMovie(List<? extends Mp4Track> videoTracks, Map<String, String> meta) throws IOException {
        long minDuration;
        // Finds the earliest start time across all tracks, measures each track's duration from it,
        // and takes the longest as the movie duration. With no tracks, firstPts stays -1 and
        // maxDuration stays 0.
        long firstPts = -1;
        long maxDuration = 0;
        for (Mp4Track track : videoTracks) {
            long trackFirstPts = track.getStartTime();
            if (firstPts < 0 || firstPts > trackFirstPts) {
                firstPts = trackFirstPts;
            }
        }
        minDuration = Long.MAX_VALUE;
        for (Mp4Track track : videoTracks) {
            long duration = track.getScaledDuration(firstPts);
            if (duration > maxDuration) {
                maxDuration = duration;
            }
            if (duration < minDuration) {
                minDuration = duration;
            }
        }
        // Only logs the spread; tracks of different lengths do not stop writing.
        if (videoTracks.size() > 1) {
            MediaLog.logError("mpf", "Duration from tracks range is [" + minDuration + ", " + maxDuration + "] us");
        }
        beginBox("moov");
        writeMeta(meta);
        writeMvhd(maxDuration, videoTracks.size());
        for (Mp4Track track : videoTracks) {
            writeTrak(firstPts, track);
        }
        endBox();
    }

    /**
     * Returns 0 without writing when no mdat is open; otherwise it returns the number of bytes
     * written. The buffer must be array-backed, since bytes are taken from frame.array() shifted
     * by arrayOffset.
     */
    public long writeFrame(ByteBuffer frame) throws IOException {
        if (!this.mdatOpen) {
            return 0;
        }
        long startPos = getFilePointer();
        if (sdkAtLeast24) {
            // frameLength holds the start of the current NAL unit, not a length. For 00 00 01 AA
            // BB 00 00 01 CC from position 0, the first pass skips the leading code and writes
            // nothing, the second writes AA BB with prefix 2, and the third finds no code, reaches
            // the end and writes CC.
            int frameLength = frame.position();
            while (frame.remaining() > 0) {
                int startCodeLength = skipToNextStartCode(frame);
                int naluStart = frame.position();
                int naluLength = (naluStart - frameLength) - startCodeLength;
                if (naluLength > 0) {
                    writeLengthPrefixed(frame.array(), frame.arrayOffset() + frameLength, naluLength);
                }
                frameLength = naluStart;
            }
        } else {
            // The whole remaining buffer becomes one length-prefixed unit, and the buffer's
            // position is left unchanged.
            writeLengthPrefixed(frame.array(), frame.arrayOffset() + frame.position(), frame.remaining());
        }
        return getFilePointer() - startPos;
    }

    public long writeRaw(ByteBuffer data) throws IOException {
        if (!this.mdatOpen) {
            return 0;
        }
        long startPos = getFilePointer();
        // Copies the remaining bytes with no length prefix and leaves the buffer position
        // unchanged.
        write(data.array(), data.arrayOffset() + data.position(), data.remaining());
        return getFilePointer() - startPos;
    }

    public void startMdat(boolean fastStart) throws IOException {
        // A call while mdat is already open is ignored.
        if (!this.mdatOpen) {
            this.mdatOpen = true;
            this.fastStart = fastStart;
            this.boxStack.push(Long.valueOf(getFilePointer()));
            if (fastStart) {
                // Fast start writes a 4-byte size placeholder and then the type. Otherwise size 1
                // signals a 64-bit largesize, which follows the type as eight placeholder bytes.
                writeBytes("????mdat");
            } else {
                writeInt(1);
                writeBytes("mdat????????");
            }
            // The payload starts right after the header, so chunk offsets are based here, and any
            // reserved tables are filled at once.
            this.mdatOffset = getFilePointer();
            flushChunkOffsets();
        }
    }

    public void endMdat() throws IOException {
        if (this.mdatOpen) {
            this.mdatOpen = false;
            if (!this.boxStack.isEmpty()) {
                long pos = getFilePointer();
                long start = this.boxStack.pop().longValue();
                // Fast start patches the 32-bit size at the box start; otherwise the largesize
                // sits 8 bytes in, after the size 1 and the type. Both count the header, so a box
                // from 40 to 1040 gets 1000.
                if (this.fastStart) {
                    seek(start);
                    writeInt((int) (pos - start));
                } else {
                    seek(8 + start);
                    writeLong(pos - start);
                }
                seek(pos);
            }
        }
    }

    /**
     * Supplies each track's sample tables, codec data and timing to the box writers, and its list
     * getters return non-null lists. An empty getChunkOffsets makes the writers use
     * getChunkOffsets64.
     */
    public interface Mp4Track {
        int getTimescale();

        int getTrackId();

        @NonNull
        List<Integer> getChunkOffsets();

        @NonNull
        List<Integer> getSampleSizes();

        @NonNull
        List<int[]> getSampleToChunkEntries();

        int getSampleRate();

        boolean hasAbsoluteOffsets();

        int getHeight();

        int getWidth();

        long getScaledDuration(long startTime);

        @NonNull
        List<int[]> getTimeToSampleEntries();

        @NonNull
        byte[] getCodecSpecificData();

        int getCodecSpecificSize();

        @NonNull
        List<Integer> getSyncSampleNumbers();

        boolean isAudio();

        String getMimeType();

        long getStartTime();

        int getChannelCount();

        @NonNull
        List<Long> getChunkOffsets64();
    }
}
