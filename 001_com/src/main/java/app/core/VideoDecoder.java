/*
 * Sets up video decoding for MediaDecoder. selectTrack picks the first track whose MIME starts
 * with "video/" and selects it on the extractor. createCodec then sets the output color format, a
 * Surface one when a surface was set or otherwise the one VideoCodecUtils chooses, and scans the
 * device's decoders for that MIME. The first matching decoder that configures and starts is
 * returned, so setSurface must be called before createCodec to decode onto a surface.
 */
package app.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;
import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;

public class VideoDecoder extends MediaDecoder {
	@Override
	protected MediaCodecWrapper createCodec(MediaFormat format) {
		String mime = format.getString(MediaFormat.KEY_MIME);
		// Without a surface, output goes to buffers, and a negative color format means none is
		// usable, so no decoder is created.
		if (surface == null) {
			int colorFormat = VideoCodecUtils.selectColorFormat(mime);
			logDebug("decoder select colorFormat: " + Integer.toHexString(colorFormat));
			if (colorFormat < 0) {
				return null;
			}
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		} else {
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		}

		return createDecoder(mime, format);
	}

	private MediaCodecWrapper createDecoder(String mime, MediaFormat format) {
		MediaCodecWrapper decoder = null;
		// at most two matching decoders are tried
		int count = 2;
		for (int nIndex = 0, nCount = MediaCodecList.getCodecCount(); nIndex < nCount; ++nIndex) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(nIndex);
			if (codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (String type : types) {
				if (!type.startsWith("video/")) {
					break;
				}

				if (type.equalsIgnoreCase(mime)) {
					// The count drops before the attempt, so failures use up the limit. Example:
					// if the first match throws in configure, count becomes 1; if the second also
					// throws, count reaches 0 and the scan stops with null.
					--count;

					logDebug("codec:" + codecInfo.getName() + ",MIME=" + type);
					try {
						decoder = MediaCodecWrapper.createByCodecName(codecInfo.getName());
						decoder.configure(format, surface, null, 0);
						decoder.start();
					} catch (Exception e) {
						e.printStackTrace();
						// Releases a codec that was created but failed to configure or start, so a
						// failed attempt keeps no codec open.
						if (decoder != null) {
							decoder.release();
							decoder = null;
						}
					}
					// One attempt per codec; its other supported types are not tried.
					break;
				}
			}

			if (count <= 0 || decoder != null) {
				break;
			}
		}

		return decoder;
	}

	@Override
	protected boolean isAudio() {
		return false;
	}

	@Override
	protected MediaFormat selectTrack(MediaExtractor extractor) {
		try {
			int trackCount = extractor.getTrackCount();
			for (int i = 0; i < trackCount; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				// Takes the first video track in track order; an extractor error leaves no track
				// selected and returns null.
				if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
					logDebug("prepare format:" + format);
					extractor.selectTrack(i);
					return format;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	private Surface surface;
}
