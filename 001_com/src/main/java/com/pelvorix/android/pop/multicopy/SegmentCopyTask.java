/*
 * Copies one inclusive byte range, startOffset through endOffset, from a URL into a local file,
 * resuming at segmentInfo.totalWriteLen so a rerun skips bytes already written. The setters must
 * be called before run, which opens both streams at the same resume position and reads in chunks
 * of at most bufferSize, never past endOffset. After every write it records progress into the
 * shared segmentInfo. For a DownloadTask in state 3 the loop blocks on pauseGate until the
 * listener sees state 2. done becomes true only once the whole range is written.
 */
package com.pelvorix.android.pop.multicopy;

import android.os.ConditionVariable;
import android.os.Process;

import androidx.annotation.NonNull;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FileUtils;

import app.core.DownloadTask;
import app.core.Task;
import app.core.TaskListener;

import java.io.InputStream;
import java.io.OutputStream;

public class SegmentCopyTask implements Runnable {

    private String filePath;
    private String url;

    private boolean done;
    private @NonNull
    final Task task;
    private int bufferSize;
    private long startOffset;
    private long endOffset;
    private MultiThreadCopy.SegmentInfo segmentInfo;

    private long progress;

    // Blocks the copy loop while a pause has been requested
    private ConditionVariable pauseGate = new ConditionVariable();

    public SegmentCopyTask(@NonNull Task task) {
        this.task = task;
    }

    public boolean isDone() {
        return done;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setSegmentInfo(MultiThreadCopy.SegmentInfo segmentInfo) {
        this.segmentInfo = segmentInfo;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (task instanceof DownloadTask) {
            task.addStateListener(new TaskListener() {
                @Override
                public void onStateChanged(Task task, int oldState, int newState) {
                    if (newState == 2) {
                        pauseGate.open();
                    }
                }
            });
        }
        byte[] buffer = new byte[this.bufferSize];
        InputStream is = null;
        OutputStream os = null;
        try {
            long totalWriteLen = segmentInfo.totalWriteLen;
            TypedMap param = null;
            // Some sources take an exclusive end, so endOffset 99 is sent as 100, others take it
            // inclusive; for any other URL param stays null and no end is passed.
            if (PathUtils2.usesExclusiveEndOffset(url)) {
                param = new TypedMap();
                param.put("end_offset", endOffset + 1);
            } else if (PathUtils2.usesInclusiveEndOffset(url)) {
                param = new TypedMap();
                param.put("end_offset", endOffset);
            }
            is = FileSystemManager.getInstance().getInputStream(url, startOffset + totalWriteLen, param);

            os = FileSystemManager.getInstance().getOutputStream(filePath, startOffset + totalWriteLen, true);

            int len = 0;
            while (true) {
                // The segment length is inclusive: start 0 and end 99 give 100 bytes.
                if (totalWriteLen < endOffset - startOffset + 1) {
                    if (task instanceof DownloadTask) {
                        if (task.getState() == 3) {
                            pauseGate.block();
                            // Closing right after waking re-arms the gate so that a later state-3
                            // pause blocks again.
                            pauseGate.close();
                        }
                    }
                    // Caps the last read: with 100 bytes, bufferSize 64 and 64 already written,
                    // only 36 bytes are requested.
                    if (totalWriteLen + bufferSize > endOffset - startOffset + 1) {
                        len = is.read(buffer, 0, (int) (endOffset - startOffset + 1 - totalWriteLen));
                    } else {
                        len = is.read(buffer, 0, bufferSize);
                    }

                    if (len != -1) {
                        os.write(buffer, 0, len);
                        totalWriteLen += len;
                        // Written back after each chunk so that a later run resumes from this
                        // point.
                        segmentInfo.totalWriteLen = totalWriteLen;
                        task.sendEvent(14, progress, (long) len);
                        task.sendEvent(2, (long) len, url);
                        // Stops without setting done when resumeIfRequested returns true.
                        if (task.resumeIfRequested()) {
                            return;
                        }
                    } else {
                        // The stream ended before the range was complete, so returning here leaves
                        // done false.
                        if (totalWriteLen < endOffset - startOffset + 1) {
                            return;
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
            done = true;
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(os);
            FileUtils.closeQuietly(is);
        }
    }
}
