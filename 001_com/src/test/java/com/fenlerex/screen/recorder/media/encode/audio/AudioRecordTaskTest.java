package com.fenlerex.screen.recorder.media.encode.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import com.fenlerex.screen.recorder.media.util.AudioRecordWrapper;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** Microphone capture: the read loop turns a recorder's PCM into timed buffers. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordTaskTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void readsTheMicrophoneIntoBuffersTimedByTheBytesWritten() throws Exception {
        useMicrophone();
        AudioRecordTask task = new AudioRecordTask(44100, 1, listener);

        assertTrue(task.prepare());
        assertEquals(44100, task.getSampleRate());
        assertEquals(1, task.getChannelCount());
        task.start();
        assertTrue(threeBuffers.await(60, TimeUnit.SECONDS));
        task.stop();

        synchronized (data) {
            assertEquals(2048, data.get(0).length);
            // every read arrives, in order
            assertEquals(1, data.get(0)[0]);
            assertEquals(2, data.get(1)[0]);
            assertEquals(3, data.get(2)[2047]);
            // 2048 bytes of 16-bit mono at 44100 Hz last 23219 us
            assertEquals(23219, pts.get(1) - pts.get(0));
            assertEquals(2 * 23219, pts.get(2) - pts.get(0), 1);
        }
    }

    @Test
    public void widensEightBitSamplesToSixteenBits() throws Exception {
        useMicrophone();
        AudioRecordWrapper recorder = new AudioRecordWrapper(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_8BIT, 2048);
        AudioRecordTask task = new AudioRecordTask(recorder, listener);
        assertTrue(task.prepare());
        task.start();
        assertTrue(threeBuffers.await(60, TimeUnit.SECONDS));
        task.stop();

        synchronized (data) {
            // half a buffer is read and each unsigned byte becomes a little-endian short
            assertEquals(2048, data.get(0).length);
            assertEquals(0, data.get(0)[0]);
            assertEquals((1 - 128), data.get(0)[1]);
        }
    }

    private final List<byte[]> data = new ArrayList<>();
    private final List<Long> pts = new ArrayList<>();
    private final CountDownLatch threeBuffers = new CountDownLatch(3);

    /** A microphone that blocks for each read as a real one does; read n gives bytes n. */
    private static void useMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    return 0;
                }
                reads++;
                for (int i = 0; i < sizeInBytes; i++) {
                    buffer.put(i, (byte) reads);
                }
                return sizeInBytes;
            }
        });
    }

    private final AudioRecordTask.Listener listener = new AudioRecordTask.Listener() {
        @Override
        public void onBuffer(AudioRecordTask task, MediaBuffer buffer) {
            byte[] bytes = new byte[buffer.buffer.remaining()];
            buffer.buffer.get(bytes);
            synchronized (data) {
                data.add(bytes);
                pts.add(buffer.timestampUs);
            }
            buffer.release();
            threeBuffers.countDown();
        }

        @Override
        public void onError(AudioRecordTask task, Exception exception) {
        }
    };
}
