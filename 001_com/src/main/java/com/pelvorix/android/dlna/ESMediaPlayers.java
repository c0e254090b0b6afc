/*
 * Handles playback requests that reach this app as a DLNA renderer. Requests from devices flagged
 * as ES are accepted at once and opened in the in-app audio or video player. Other requests go to
 * a confirmation dialog first. CastManager creates this class only in emulator mode.
 */
package com.pelvorix.android.dlna;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.app.PopVideoPlayer;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.dlna.render.player.DlnaMediaPlayer;
import com.pelvorix.dlna.render.player.MediaPlayers;

import app.core.DlnaLog;

public class ESMediaPlayers extends MediaPlayers {

    /**
     * Bound to the main looper, so the activity launch runs on the UI thread even when
     * onPlayerStart is called from another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Picks the audio player when MimeUtils classifies the URI as audio and the video player
     * otherwise; NEW_TASK is set because the launch uses the application context, not an activity.
     */
    public static void play(String uri) {
        Application app = FexApplication.getInstance();
        Class cls = MimeUtils.isAudio(uri) ?
                PopAudioPlayer.class : PopVideoPlayer.class;
        Intent intent = new Intent(app, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        intent.putExtra("from_dlna", true);
        app.startActivity(intent);
    }

    @Override
    public void onPlayerStart(DlnaMediaPlayer player) {
        boolean isFromESDevice = player.isEsDevice();
        DlnaLog.debug("isFromESDevice = " + isFromESDevice);
        if (isFromESDevice) {
            // confirmPlay runs before the launch is queued, so acceptance is signalled before the
            // player activity exists.
            CastManager.getInstance().confirmPlay();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    play(player.getCurrentUri());
                }
            });
        } else {
            RequestCastScreenToTVActivityDialog.launch(isFromESDevice, player.getDisplayName(), player.getCurrentUri());
        }
    }
}
