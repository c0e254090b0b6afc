/*
 * Writes an MP4 file holding at most one audio and one video track. Callers set the size limit,
 * offset width, rotation and fragmenting, add tracks, then call start, which writes the ftyp box,
 * opens mdat, reserves room for moov and starts a writer thread; enqueueChunks posts chunk lists
 * to that thread, where writeSamples appends them to the file and the lists are pooled for reuse.
 * stop flushes the tracks, waits for the thread, closes mdat, writes the movie box with the build
 * properties and releases the file. The open and started flags decide which calls are accepted.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.util.ExceptionUtil;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mp4Muxer implements Muxer {
    /**
     * A track's index here is what addTrack returns and writeSampleData expects; addTrack caps the
     * list at two entries.
     */
    private final List<Mp4Track> tracks = new ArrayList<>(2);

    /**
     * Bytes of build metadata counted by addBuildInfo and added into the moov size estimate.
     */
    private long headerSize;
    private boolean use32BitOffset;

    /**
     * Zero means no limit was set; with 32-bit offsets start turns zero into 0xFFFFFFFF.
     */
    private long maxFileSize;

    private boolean compactLimit;

    private String outputPath;

    private SeekableFileWriter fileWriter;

    private BoxWriter boxWriter;

    private boolean open = false;

    private boolean started;

    private WriteHandler writeHandler;
    /**
     * Moov space reserved by the first start and counted toward the size limit before any sample
     * arrives.
     */
    private long reservedMoovSize;
    private HandlerThread writeThread;

    /**
     * Earliest track start time in microseconds; start resets it to -1, meaning none recorded yet.
     */
    private long earliestStartUs;

    private final Map<String, String> buildProps = new HashMap<>(10);

    /**
     * Set on the writer thread; once true it stays true because writeSamples then returns false at
     * once.
     */
    private boolean writeFailed = false;

    /**
     * Pool of spent chunk lists: the writer thread returns each list here and enqueueChunks takes
     * one before allocating.
     */
    private ConcurrentLinkedQueue<List<MediaBuffer>> pendingChunks = new ConcurrentLinkedQueue<>();

    public Mp4Muxer(String file) throws IOException {
        this.compactLimit = false;
        this.outputPath = file;
        this.fileWriter = new SeekableFileWriter(file, "rw");
        this.open = true;
        this.started = false;
        this.headerSize = 0;
        this.reservedMoovSize = 0;
        this.maxFileSize = 0;
        this.use32BitOffset = true;

        addBuildInfo();
    }

    private void addBuildInfo() {
        // With a two-character release string and a two-digit SDK number this method adds 66, then
        // 24 + 2 + 32 = 58, then 20 + 2 + 32 = 54, leaving headerSize at 178.
        headerSize += 30 + 36;

        final String releaseInfo = Build.VERSION.RELEASE;
        buildProps.put("ro.build.version.release", releaseInfo);
        int writeSize = 16 + 4 + 4 + releaseInfo.length();
        headerSize += writeSize + 32;

        final String sdkInfo = "" + Build.VERSION.SDK_INT;
        buildProps.put("ro.build.version.sdk", sdkInfo);
        writeSize = 16 + 4 + sdkInfo.length();
        headerSize += writeSize + 32;

    }

    private long estimateMoovSize() {
        final int ratio = (use32BitOffset ? 1 : 2);
        // The data-dependent part is 0.6 percent of the limit, kept between 3072 and 405000 bytes:
        // a 1,000,000-byte limit gives 6000, plus a headerSize of 178 gives 6178, which 64-bit
        // offsets double to 12356.
        long alt = (maxFileSize == 0) ? 3072 : (maxFileSize * 6 / 1000);
        if (alt < 3072) {
            alt = 3072;
        }

        if (alt > 405000) alt = 405000;

        final long estMoovSize = headerSize + alt;
        logError("limits: " + maxFileSize + " bytes,  and the estimated moov size " +
                estMoovSize + " bytes");
        return ratio * estMoovSize;
    }

    private static void logInfo(String msg) {
        MediaLog.logError("mpw", msg);
    }

    private static void logError(String msg) {
        MediaLog.logInfo("mpw", msg);
    }

    private void closeBoxWriter() {
        if (boxWriter != null) {
            boxWriter.close();
            boxWriter = null;
        }
    }

    private void forwardSampleInfo(boolean audio, MediaCodec.BufferInfo bufferInfo) {
        // Sample info and formats reach the box writer only in fragmented mode, when
        // setFragmented(true) has created one.
        if (boxWriter != null) {
            boxWriter.writeSampleInfo(audio, bufferInfo);
        }
    }

    private void forwardFormat(boolean audio, MediaFormat format) {
        if (boxWriter != null) {
            if (audio) {
                boxWriter.addFormat(format);
            } else {
                boxWriter.updateFormat(format);
            }
        }
    }

    /**
     * Runs on the writer thread; returns false without writing once an earlier write failed, and
     * stops at the first chunk whose write reports a negative offset.
     */
    private boolean writeSamples(Mp4Track track, List<MediaBuffer> bufferList) {
        if (writeFailed) return false;

        boolean isFirst = true;
        for (MediaBuffer mediaBuffer : bufferList) {
            final long offset = track.shouldWriteChunk() ? writeChunk(track.isAudio(), mediaBuffer) : writeChunkCopy(track.isAudio(), mediaBuffer);
            if (offset < 0) return false;
            if (isFirst) {
                isFirst = false;
                // Only the file offset of the first chunk in the list is recorded on the track.
                track.setFirstChunkOffset(offset);
            }
            mediaBuffer.release();
        }
        return true;
    }

    @Override
    public int writeSampleData(int index, @NonNull ByteBuffer buf, @NonNull MediaCodec.BufferInfo info) throws Exception {
        // Accepted only between start and stop, and only for an index returned by addTrack.
        if (started) {
            if (index < tracks.size()) {
                Mp4Track track = tracks.get(index);

                final int writeSize = track.writeSample(buf, info, info.presentationTimeUs);

                if (writeSize <= -1) {
                    // -2 is raised as FileTooLargeException, any other negative as an IOException
                    // carrying the code.
                    if (writeSize == -2) {
                        throw new ExceptionUtil.FileTooLargeException("The file is too large!");
                    }
                    throw new IOException("Write file error! <" + writeSize + ">");
                }
                return writeSize;
            } else {
                throw new IllegalStateException("WriteSampleData() get an invalid index " + index);
            }
        } else {
            throw new IllegalStateException("WriteSampleData() is called in invalid state");
        }
    }

    /**
     *
     * @param mediaFormat Must not be null
     * @return  Return the index of the newly added track, if success;
     *          otherwise, return -1
     */
    @Override
    public int addTrack(@NonNull MediaFormat mediaFormat) {
        // Tracks can only be added before start, up to one audio and one video, and only for
        // audio/ or video/ MIME types; every refusal returns -1.
        if (started) {
            logInfo("Attempt to add source AFTER recording is started");
            return -1;
        }

        if (tracks.size() >= 2) {
            logInfo("Too many tracks (" + tracks.size() + ") to add");
            return -1;
        }

        final String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        final boolean isAudio = mime.startsWith("audio/");
        final boolean isVideo = mime.startsWith("video/");
        if (!isAudio && !isVideo) {
            logInfo("Track (" + mime + ") other than video or audio is not supported");
            return -1;
        }
        for (Mp4Track track : tracks) {
            if (track.isAudio() == isAudio) {
                logInfo((isAudio ? "Audio" : "Video") + " track already exists");
                return -1;
            }
        }

        forwardFormat(isAudio, mediaFormat);
        final int trackIndex = tracks.size();
        // Track ids are 1-based: the first track added gets index 0 and id 1.
        final int trackId = 1 + trackIndex;

        Mp4Track track = new Mp4Track(this, mediaFormat, trackId);
        final int depthPerTrack = 10;
        track.setChunkSize(depthPerTrack);
        tracks.add(track);

        return trackIndex;
    }

    /**
     * @param mediaBuffer a byte buffer which contains
     *          media data (video or audio data) to be written
     */
    long writeChunk(boolean isAudio, MediaBuffer mediaBuffer) {
        try {
            // The offset is read before writing so it points at the start of this chunk's bytes.
            final long offset = fileWriter.getFilePointer();
            final long writeSize = fileWriter.writeFrame(mediaBuffer.buffer);
            // The buffer info's size is replaced by the byte count the writer reports before it is
            // forwarded.
            mediaBuffer.bufferInfo.size = (int) writeSize;
            forwardSampleInfo(isAudio, mediaBuffer.bufferInfo);
            return offset;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    long writeChunkCopy(boolean isAudio, MediaBuffer mediaBuffer) {
        try {
            final long offset = fileWriter.getFilePointer();
            final long writeSize = fileWriter.writeRaw(mediaBuffer.buffer);
            mediaBuffer.bufferInfo.size = (int) writeSize;
            forwardSampleInfo(isAudio, mediaBuffer.bufferInfo);
            return offset;
        } catch (IOException e) {
            return -1;
        }
    }

    boolean enqueueChunks(Mp4Track track, List<MediaBuffer> bufferList) {
        if (writeFailed) return false;

        // Reusing a pooled list avoids an allocation per batch; copying into it means the message
        // holds its own list rather than the caller's.
        List<MediaBuffer> tmpList = pendingChunks.poll();
        if (tmpList == null) {
            tmpList = new ArrayList<>(bufferList.size());
        }
        tmpList.clear();
        tmpList.addAll(bufferList);
        writeHandler.obtainMessage(0, Pair.create(track, tmpList)).sendToTarget();
        return true;
    }

    boolean isSizeLimitReached() {
        if (maxFileSize <= 0) return false;

        long fileSize = reservedMoovSize;
        for (Mp4Track track : tracks) {
            fileSize += track.getDataSize();
        }
        // Reserved moov space plus all track data is compared with the limit: with a
        // 1,000,000-byte limit the default rule triggers at 998,976 bytes, the compact rule at
        // 950,000.
        if (!compactLimit) {
            return (fileSize + 1024) >= maxFileSize;
        } else {
            return fileSize >= (95 * maxFileSize / 100);
        }
    }

    int getTrackCount() {
        return tracks.size();
    }

    public void setFragmented(boolean fragmented) {
        // Any previous box writer is closed first, so turning fragmenting off discards it and
        // turning it on starts a fresh one for the output path.
        closeBoxWriter();
        if (fragmented) {
            boxWriter = new BoxWriter(outputPath);
        }
    }

    @Override
    public void release() {
        if (!open) return;
        // A running muxer is stopped first so its data can be finalized before the file closes.
        if (started) stop();

        try {
            if (fileWriter != null) fileWriter.close();
        } catch (IOException ignored) {

        }
        if (writeThread != null) {
            writeThread.quit();
        }

        tracks.clear();
        closeBoxWriter();

        open = false;
        started = false;
    }

    public void setMaxFileSize(long m) {
        if (started) {
            logInfo("Attempt to set max file size AFTER recording is started");
            return;
        }
        maxFileSize = m;

        // Limits above 0xFFFFFFFF switch to 64-bit offsets; a later setUse32BitOffset call can
        // override this, and start then caps the limit again.
        if (m > 0xFFFFFFFFL) {
            use32BitOffset = false;
        }
    }

    @Override
    public boolean start() {
        if (!open) return false;

        // With 32-bit offsets the limit is forced into the 32-bit range: zero or anything larger
        // becomes 0xFFFFFFFF.
        if (use32BitOffset) {
            if (maxFileSize == 0) {
                maxFileSize = 0xFFFFFFFFL;
            }
            if (maxFileSize > 0xFFFFFFFFL) {
                logError("32-bit file size limit (" + maxFileSize + " bytes)" + " too big. " +
                        "It is changed to " + 0xFFFFFFFFL + " bytes");
                maxFileSize = 0xFFFFFFFFL;
            }
        }

        // Reset on every call, even one made while already started, so the earliest start time is
        // collected afresh.
        earliestStartUs = -1;

        if (started) return true;

        if (tracks.isEmpty()) {
            logInfo("There is not tracks to start.");
            return false;
        }

        try {
            this.fileWriter.writeFtyp();
            this.fileWriter.startMdat(use32BitOffset);
        } catch (IOException e) {
            return false;
        }

        // Reserve the space for moov box
        if (reservedMoovSize == 0) {
            // The moov estimate is taken once, after the limit adjustment above, since it scales
            // with maxFileSize.
            reservedMoovSize = estimateMoovSize();
        }
        for (Mp4Track track : tracks) {
            track.prepare();
        }

        if (writeThread != null) {
            writeThread.quit();
        }
        writeThread = new HandlerThread("write-chunk-th");
        writeThread.start();
        writeHandler = new WriteHandler(writeThread.getLooper());

        started = true;
        // Returns true when start succeeds. A repeated call while already running also
        // returns true.
        return true;
    }

    @Override
    public boolean stop() {
        if (!open) return true;

        if (!started) {
            release();
            return true;
        }

        // Cleared first so writeSampleData refuses samples arriving during shutdown.
        started = false;

        boolean emptyFile = tracks.isEmpty();
        for (Mp4Track track : tracks) {
            track.flush();
            // If there are no tracks, or any track reports an empty pending-chunk list after
            // flushing, nothing is finalized and the file is just released.
            if (emptyFile || track.getPendingChunks().isEmpty()) {
                emptyFile = true;
            }
        }
        if (emptyFile) {
            release();
            return true;
        }

        if (writeThread != null) {
            // quitSafely lets already queued chunk writes finish and join waits for them, so mdat
            // is closed only after all data is in the file.
            writeThread.quitSafely();
            try {
                writeThread.join();
            } catch (InterruptedException ignored) {
            }
        }

        try {
            fileWriter.endMdat();
            fileWriter.writeMovie(tracks, buildProps);
        } catch (IOException ignored) {
            return false;
        } finally {
            release();
        }
        return true;
    }

    public void setRotation(int degrees) {
        if (started) {
            logInfo("Attempt to set rotation AFTER recording is started");
            return;
        }
        this.fileWriter.setRotation(degrees);
    }

    void setStartTimestampUs(long timestampUs) {
        logError("setStartTimestampUs: " + timestampUs);
        // Keeps the minimum: timestamps 5000, then 3000, then 4000 leave 3000.
        if (earliestStartUs < 0 || earliestStartUs > timestampUs) {
            earliestStartUs = timestampUs;
            logError("Earliest track starting time: " + earliestStartUs);
        }
    }

    public void setUse32BitOffset(boolean use64BitOffset) {
        if (started) {
            logInfo("Attempt to set use 32-bit offset AFTER recording is started");
            return;
        }
        // The parameter selects 64-bit offsets, so passing true turns 32-bit offsets off.
        use32BitOffset = !use64BitOffset;
    }

    boolean uses32BitOffset() {
        return use32BitOffset;
    }

    private class WriteHandler extends Handler {

        private WriteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Pair<Mp4Track, List<MediaBuffer>> pair = (Pair<Mp4Track, List<MediaBuffer>>) msg.obj;
            Mp4Track track = pair.first;
            List<MediaBuffer> bufferList = pair.second;
            // Overwritten per message, but a failure sticks since writeSamples short-circuits once
            // writeFailed is true.
            writeFailed = !writeSamples(track, bufferList);

            // The list goes back to the pool even after a failed write.
            pendingChunks.add(bufferList);
        }
    }
}
