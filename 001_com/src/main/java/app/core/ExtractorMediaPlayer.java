/*
 * Audio-only MediaDecoder. selectTrack picks the first audio track from a MediaExtractor, and
 * createCodec builds and starts a decoder for that track's format.
 */
package app.core;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;

// 音频解码播放，直接使用MediaExtractor
public class ExtractorMediaPlayer extends MediaDecoder {

    public ExtractorMediaPlayer() {
        setDecodeLoop(true);
    }

    /**
     * Configured with no output surface, no crypto and flags 0, which is the decoder mode. On any
     * failure the partly built codec is released and null is returned.
     */
    @Override
    protected MediaCodecWrapper createCodec(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodecWrapper codec = null;
        try {
            codec = MediaCodecWrapper.createDecoder(mime);
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) {
                codec.release();
                codec = null;
            }
        }
        return codec;
    }

    /**
     * Selects and returns the first track whose MIME starts with "audio/". Returns null when none
     * matches or reading a track throws, which includes a track without a MIME string.
     */
    @Override
    protected MediaFormat  selectTrack(MediaExtractor mediaExtractor) {
        try {
            int trackCount = mediaExtractor.getTrackCount();
            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    logDebug("prepare format:" + trackFormat);
                    mediaExtractor.selectTrack(trackIndex);
                    return trackFormat;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected boolean isAudio() {
        return true;
    }


}
