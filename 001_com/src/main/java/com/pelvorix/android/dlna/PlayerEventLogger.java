/*
 * Implements each PlaybackListener callback as a single debug log line, with no state or other
 * effects; StreamVolumeController hands it out as its default playback listener.
 */
package com.pelvorix.android.dlna;

import com.pelvorix.dlna.render.player.PlaybackListener;

import app.core.DlnaLog;

public class PlayerEventLogger  implements PlaybackListener {

    @Override
    public void onVolumeChange(float volumePercentage) {
        DlnaLog.debug("onVolumeChanged volumePercentage = " + volumePercentage);
    }

    @Override
    public void onSeekChanged(long whereto) {
        DlnaLog.debug("onSeekChanged whereto = " + whereto);
    }

    @Override
    public void onPlay() {
        DlnaLog.debug("onPlay");
    }

    /**
     * Only the URI is logged; the metadata XML is ignored.
     */
    @Override
    public void onPlayStart(String uri, String metaDataXml) {
        DlnaLog.debug("onPlayStart url = " + uri);
    }

    @Override
    public void onPlayEnd() {
        DlnaLog.debug("onPlayEnd");
    }

    @Override
    public void onPause() {
        DlnaLog.debug("onPause");
    }
}
