/*
 * Runs on the UI thread after the playlist task reaches its end state: it closes the progress
 * dialog, then starts audio playback for the collected paths or shows a toast when there are none.
 * Paths pass through a static setter on PopAudioPlayer, while the intent carries only flags.
 */
package app.core;

import android.content.Intent;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;

import java.util.List;

class PlaylistLaunchTask implements Runnable{
        PlaylistLaunchTask(PlaylistCallback callback){
            this.callback = callback;
        }

        final PlaylistCallback callback;

        @Override
        public void run() {
            // The dialog is dismissed first, so it closes whether or not any paths were found.
            callback.progressDialog.dismiss();
            List<String> list = callback.playlist.getPaths();
            // A null or empty path list leads to the not-playlist toast instead of playback.
            if (list != null && list.size() > 0) {
                Intent i = new Intent(callback.activity, PopAudioPlayer.class);
                String[] pathes = new String[list.size()];
                for (int j = 0; j < list.size(); j++) {
                    // Virtual paths are resolved to real ones, and the array keeps the list order
                    // one-to-one.
                    if (PathUtils2.isVirtualPath(list.get(j))) {
                        pathes[j] = PathUtils2.resolvePath(list
                                .get(j));
                    } else {
                        pathes[j] = list.get(j);
                    }
                }
                i.putExtra("hasplaylist", true);
                PopAudioPlayer.setPlaylist(pathes);
                i.putExtra("isadd", callback.isAdd);
                // The Chromecast extra is added only when true, so a receiver sees either true or
                // no extra.
                if (callback.chromecast) {
                    i.putExtra("Chromecast", callback.chromecast);
                }
                if (callback.isAdd) {
                    // In add mode the same intent is retargeted to the service when the media
                    // button receiver is registered; otherwise, and whenever not adding, the
                    // player activity is started.
                    if (AudioPlayerService.MediaButtonReceiver.isRegistered()) {
                        i.setClass(callback.activity, AudioPlayerService.class);
                        callback.activity.startService(i);
                    } else {
                        callback.activity.startActivity(i);
                    }
                } else {
                    callback.activity.startActivity(i);
                }
            } else {
                ToastUtils.showText(callback.activity, callback.activity.getText(R.string.not_playlist_item), Toast.LENGTH_SHORT);
            }
        }
    }
