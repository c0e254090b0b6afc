package com.fenlerex.screen.recorder.media.encode.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import app.core.MediaMuxerWrapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The recorder's audio track: microphone PCM through the AAC encoder into the muxer's file. */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void microphoneIsEncodedIntoTheOutputFile() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.aac.encoder")
                .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
        // The host's codec: each PCM buffer comes out as one "encoded" sample.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(in)));

        CountDownLatch written = new CountDownLatch(3);
        CountDownLatch finished = new CountDownLatch(1);
        String[] result = new String[1];
        Exception[] error = new Exception[1];
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(new MediaMuxerWrapper.MuxerListener() {
            @Override public void onStart() { }
            @Override public void onReady() { }
            @Override public void onAllTracksFinished() { }
            @Override public void onProgress(long progress, boolean isAudio) { written.countDown(); }
            @Override public void onFinished(String filePath, long duration, Exception e) {
                result[0] = filePath;
                error[0] = e;
                finished.countDown();
            }
            @Override public void onRelease() { }
        });
        File out = new File(dir.getRoot(), "record.mp4");
        muxer.setOutputPath(out.getPath());
        muxer.addSource(new AudioEncoder(44100, 1, true));
        assertTrue(muxer.prepare());
        muxer.start();
        assertTrue(written.await(60, TimeUnit.SECONDS));
        muxer.stop();

        assertTrue(finished.await(60, TimeUnit.SECONDS));
        assertNull(error[0]);
        assertEquals(out.getPath(), result[0]);
        assertTrue(out.length() > 0);
    }
}
