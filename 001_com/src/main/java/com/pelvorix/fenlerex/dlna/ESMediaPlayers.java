/*
 * Handles player start events from the DLNA renderer. When the info reports it came from an ES
 * device, other DLNA playback is stopped and the app's pop-up audio or video player opens on the
 * main thread. Any other source opens a dialog asking to cast the screen to the TV.
 */
package com.pelvorix.fenlerex.dlna;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.dlna.render.player.MediaPlayInfo;
import com.pelvorix.dlna.render.player.MediaPlayers;
import com.pelvorix.fenlerex.explorer.FexApplication;
import com.pelvorix.fenlerex.explorer.app.PopAudioPlayer;
import com.pelvorix.fenlerex.explorer.app.PopVideoPlayer;
import com.pelvorix.fenlerex.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.fenlerex.util.FileTypeUtils;

import es.DebugLog;

public class ESMediaPlayers extends MediaPlayers {

    /**
     * Bound to the main looper so playback starts on the UI thread.
     */
    private Handler mHandler;

    public ESMediaPlayers() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void play(final String url) {

        // Started from the application context, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        Application application = FexApplication.getContext();

        // Audio URLs open the audio player, and everything else opens the video player.
        Class mediaCls = FileTypeUtils.isAudio(url) ? PopAudioPlayer.class : PopVideoPlayer.class;

        Intent intent = new Intent(application, mediaCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        // Marks the launch as coming from DLNA.
        intent.putExtra("from_dlna", true);
        application.startActivity(intent);
    }


    @Override
    public void onPlayerStart(final MediaPlayInfo info) {

        boolean isFromESDevice = info.isFromESDevice();

        DebugLog.print("isFromESDevice = " + isFromESDevice);
        if (isFromESDevice) {
            DlnaController controller = DlnaController.getInstance();
            controller.stopOthers();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    play(info.getUrl());
                }
            });

        } else {
            // isFromESDevice is always false in this branch.
            RequestCastScreenToTVActivityDialog.launch(isFromESDevice, info.getSource(), info.getUrl());
        }
    }

}
