package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One track of Mp4Muxer. Samples are copied and grouped into chunks of chunkSize, which go to the
 * muxer's write thread; the track keeps the sample tables (sizes, times, sync samples, chunk
 * offsets) that the moov is written from. Video times use a 90 kHz scale, audio the sample rate.
 */
public class Mp4Track implements SeekableFileWriter.Mp4Track {
    private final Mp4Muxer muxer;
    private final int trackId;
    private final boolean audio;
    private final String mime;
    private final int width;
    private final int height;
    private final int sampleRate;
    private final int channelCount;
    private byte[] codecData = new byte[0];
    private int chunkSize = 1;
    private final List<MediaBuffer> chunk = new ArrayList<>();
    private final List<Integer> chunkSampleCounts = new ArrayList<>();
    private final List<Long> chunkOffsets = Collections.synchronizedList(new ArrayList<Long>());
    // BufferInfo.size is set to the bytes actually written, on the write thread
    private final List<MediaCodec.BufferInfo> samples = new ArrayList<>();
    private final List<Integer> syncSamples = new ArrayList<>();
    private long dataSize;

    public Mp4Track(Mp4Muxer muxer, MediaFormat format, int trackId) {
        this.muxer = muxer;
        this.trackId = trackId;
        this.mime = format.getString(MediaFormat.KEY_MIME);
        this.audio = mime.startsWith("audio/");
        this.width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
        this.height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
        this.sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
        this.channelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;
        if (format.containsKey("csd-0")) {
            ByteBuffer csd0 = format.getByteBuffer("csd-0");
            ByteBuffer csd1 = format.containsKey("csd-1") ? format.getByteBuffer("csd-1") : null;
            setCodecConfig(bytes(csd0), csd1 == null ? null : bytes(csd1));
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        ByteBuffer copy = buffer.duplicate();
        byte[] data = new byte[copy.remaining()];
        copy.get(data);
        return data;
    }

    /**
     * Audio keeps the AudioSpecificConfig as it is; video gets an avcC record from the SPS and PPS
     * found in the Annex B data.
     */
    private void setCodecConfig(byte[] first, byte[] second) {
        if (audio) {
            codecData = first;
            return;
        }
        List<byte[]> nals = splitNals(first);
        if (second != null) {
            nals.addAll(splitNals(second));
        }
        byte[] sps = null;
        byte[] pps = null;
        for (byte[] nal : nals) {
            if (nal.length > 0 && (nal[0] & 0x1f) == 7) {
                sps = nal;
            } else if (nal.length > 0 && (nal[0] & 0x1f) == 8) {
                pps = nal;
            }
        }
        if (sps == null || pps == null || sps.length < 4) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(sps[1]);
        out.write(sps[2]);
        out.write(sps[3]);
        out.write(0xff);
        out.write(0xe1);
        out.write(sps.length >> 8);
        out.write(sps.length);
        out.write(sps, 0, sps.length);
        out.write(1);
        out.write(pps.length >> 8);
        out.write(pps.length);
        out.write(pps, 0, pps.length);
        codecData = out.toByteArray();
    }

    private static List<byte[]> splitNals(byte[] data) {
        List<byte[]> nals = new ArrayList<>();
        int start = -1;
        int i = 0;
        while (i + 2 < data.length) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                if (start >= 0) {
                    int end = i > 0 && data[i - 1] == 0 ? i - 1 : i;
                    nals.add(java.util.Arrays.copyOfRange(data, start, end));
                }
                i += 3;
                start = i;
            } else {
                i++;
            }
        }
        if (start >= 0 && start < data.length) {
            nals.add(java.util.Arrays.copyOfRange(data, start, data.length));
        }
        return nals;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = Math.max(1, chunkSize);
    }

    public void prepare() {
        chunk.clear();
        chunkSampleCounts.clear();
        chunkOffsets.clear();
        samples.clear();
        syncSamples.clear();
        dataSize = 0;
    }

    /**
     * Copies one sample into the current chunk. Returns its size, -2 once the file size limit is
     * reached, or -1 when the write thread has failed. A codec config buffer only updates the
     * codec data.
     */
    public int writeSample(ByteBuffer buf, MediaCodec.BufferInfo info, long presentationTimeUs) {
        ByteBuffer source = buf.duplicate();
        source.limit(info.offset + info.size);
        source.position(info.offset);
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            setCodecConfig(bytes(source), null);
            return info.size;
        }
        if (muxer.isSizeLimitReached()) {
            return -2;
        }
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(source);
        copy.flip();
        MediaBuffer buffer = new MediaBuffer(copy, presentationTimeUs);
        buffer.bufferInfo = new MediaCodec.BufferInfo();
        buffer.bufferInfo.set(0, info.size, presentationTimeUs, info.flags);
        if (samples.isEmpty()) {
            muxer.setStartTimestampUs(presentationTimeUs);
        }
        samples.add(buffer.bufferInfo);
        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            syncSamples.add(samples.size());
        }
        dataSize += info.size;
        chunk.add(buffer);
        if (chunk.size() >= chunkSize && !flushChunk()) {
            return -1;
        }
        return info.size;
    }

    private boolean flushChunk() {
        if (chunk.isEmpty()) {
            return true;
        }
        chunkSampleCounts.add(chunk.size());
        boolean queued = muxer.enqueueChunks(this, chunk);
        chunk.clear();
        return queued;
    }

    public void flush() {
        flushChunk();
    }

    /**
     * The chunks handed to the write thread, as their sample counts.
     */
    public List<Integer> getPendingChunks() {
        return chunkSampleCounts;
    }

    public long getDataSize() {
        return dataSize;
    }

    /**
     * Video chunks go through the start code to length prefix conversion; audio is copied.
     */
    public boolean shouldWriteChunk() {
        return !audio;
    }

    public void setFirstChunkOffset(long offset) {
        chunkOffsets.add(offset);
    }

    @Override
    public int getTimescale() {
        return audio ? sampleRate : 90000;
    }

    @Override
    public int getTrackId() {
        return trackId;
    }

    @NonNull
    @Override
    public List<Integer> getChunkOffsets() {
        List<Integer> offsets = new ArrayList<>();
        if (muxer.uses32BitOffset()) {
            for (long offset : chunkOffsets) {
                offsets.add((int) offset);
            }
        }
        return offsets;
    }

    @NonNull
    @Override
    public List<Long> getChunkOffsets64() {
        return new ArrayList<>(chunkOffsets);
    }

    @NonNull
    @Override
    public List<Integer> getSampleSizes() {
        List<Integer> sizes = new ArrayList<>(samples.size());
        for (MediaCodec.BufferInfo info : samples) {
            sizes.add(info.size);
        }
        return sizes;
    }

    @NonNull
    @Override
    public List<int[]> getSampleToChunkEntries() {
        List<int[]> entries = new ArrayList<>();
        for (int i = 0; i < chunkSampleCounts.size(); i++) {
            int count = chunkSampleCounts.get(i);
            if (entries.isEmpty() || entries.get(entries.size() - 1)[1] != count) {
                entries.add(new int[]{i + 1, count});
            }
        }
        return entries;
    }

    private long sampleDurationUs(int index) {
        if (index + 1 < samples.size()) {
            return samples.get(index + 1).presentationTimeUs - samples.get(index).presentationTimeUs;
        }
        if (index > 0) {
            return sampleDurationUs(index - 1);
        }
        return audio && sampleRate > 0 ? 1024L * 1000000 / sampleRate : 0;
    }

    @NonNull
    @Override
    public List<int[]> getTimeToSampleEntries() {
        List<int[]> entries = new ArrayList<>();
        for (int i = 0; i < samples.size(); i++) {
            int delta = (int) ((sampleDurationUs(i) * getTimescale() + 500000) / 1000000);
            int[] last = entries.isEmpty() ? null : entries.get(entries.size() - 1);
            if (last != null && last[1] == delta) {
                last[0]++;
            } else {
                entries.add(new int[]{1, delta});
            }
        }
        return entries;
    }

    @Override
    public long getStartTime() {
        return samples.isEmpty() ? -1 : samples.get(0).presentationTimeUs;
    }

    /**
     * From startTime to the end of the last sample, in microseconds.
     */
    @Override
    public long getScaledDuration(long startTime) {
        if (samples.isEmpty()) {
            return 0;
        }
        int last = samples.size() - 1;
        return samples.get(last).presentationTimeUs + sampleDurationUs(last) - startTime;
    }

    @NonNull
    @Override
    public byte[] getCodecSpecificData() {
        return codecData;
    }

    @Override
    public int getCodecSpecificSize() {
        return codecData.length;
    }

    @NonNull
    @Override
    public List<Integer> getSyncSampleNumbers() {
        return syncSamples;
    }

    @Override
    public boolean isAudio() {
        return audio;
    }

    @Override
    public String getMimeType() {
        return mime;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean hasAbsoluteOffsets() {
        return false;
    }
}
