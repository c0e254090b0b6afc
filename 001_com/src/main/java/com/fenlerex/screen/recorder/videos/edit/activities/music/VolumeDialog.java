/*
 * Lets the user set and preview the volume of one audio file. The constructor builds the seek bar
 * and an AudioVolumePlayer through initViews. show prepares the player in the background and shows
 * the dialog on the UI thread only when preparation works. Preview plays the file from the start
 * or pauses it, the seek bar changes the playback volume live, and Confirm sends the bar's value
 * to a VolumeDialogListener. Every dismissal releases the player.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.music;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenlerex.screen.recorder.ui.DurecDialog;

import app.core.AudioVolumePlayer;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

public class VolumeDialog extends DurecDialog {
    private String path;
    private VolumeDialogListener listener;
    private SeekBar volumeSeekBar;
    private float volume;
    private AudioVolumePlayer audioPlayer;

    public VolumeDialog(Context context, String path, float volume, VolumeDialogListener listener) {
        super(context);
        this.path = path;
        this.listener = listener;
        this.volume = volume;

        View view = LayoutInflater.from(context).inflate(ResourceIds.durec_video_edit_volume_dialog, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // initViews creates the player, so it must run before the button listeners below can be
        // used.
        initViews(view);
        setCustomView(view);
        setTitle(StringIds.durec_common_volume);
        setCloseButtonVisible(true);
        setCancelable(true);
        setNegativeButton(StringIds.durec_common_preview, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starting always seeks to 0, so preview restarts from the beginning instead of
                // resuming.
                if (!audioPlayer.isPlaying()) {
                    setNegativeButtonText(StringIds.durec_common_stop);
                    audioPlayer.seekTo(0L);
                    audioPlayer.start();
                } else {
                    setNegativeButtonText(StringIds.durec_common_preview);
                    audioPlayer.pause();
                }
            }
        });
        setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The volume is read from the bar on a 0 to 2 scale; for example, progress 120
                // gives 1.2.
                VolumeDialog.this.volume = volumeSeekBar.getProgress() / 100.0f;
                if (VolumeDialog.this.listener != null) {
                    VolumeDialog.this.listener.onConfirm(VolumeDialog.this.volume);
                }
                dismiss();
            }
        });
        // Fires on confirm, cancel and close alike, so the player is released on every way out and
        // the listener always hears of it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                audioPlayer.release();
                if (VolumeDialog.this.listener != null) {
                    VolumeDialog.this.listener.onDismissed();
                }
            }
        });
        setCanceledOnTouchOutside(true);
    }

    private void initViews(View view) {
        audioPlayer = new AudioVolumePlayer();
        audioPlayer.setCompletionListener(new AudioVolumePlayer.CompletionListener() {
            @Override
            public void onCompletion(AudioVolumePlayer player) {
                // Completion only restores the Preview label, posted to the UI thread.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNegativeButtonText(StringIds.durec_common_preview);
                    }
                });
            }
        });
        audioPlayer.setErrorListener(new AudioVolumePlayer.ErrorListener() {
            @Override
            public void onError(AudioVolumePlayer player, Exception exception) {
                // On error the player is released, a prompt is shown and the button returns to
                // Preview, all on the UI thread.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        player.release();
                        ToastUtils.show(StringIds.durec_play_audio_error);
                        setNegativeButtonText(StringIds.durec_common_preview);
                    }
                });
            }
        });
        volumeSeekBar = (SeekBar) view.findViewById(ViewIds.seekbar);
        // A maximum of 200 maps to volumes from 0 to 2. Unlike the background-music dialog, the
        // value goes to the player without halving; for example, progress 150 sets 1.5.
        volumeSeekBar.setMax(200);
        volumeSeekBar.setProgress((int) (volume * 100));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = progress / 100.0f;
                audioPlayer.setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void show() {
        // On failure, onLoadFailed is called from the background task itself and the dialog is
        // never shown. On success, super.show runs on the UI thread.
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                audioPlayer.setDataSource(path);
                boolean success = audioPlayer.prepare();
                if (!success) {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                } else {
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VolumeDialog.super.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * onConfirm receives the volume on the 0 to 2 scale. onDismissed follows every dismissal,
     * whether or not the user confirmed.
     */
    public interface VolumeDialogListener {
        void onLoadFailed();

        void onConfirm(float volume);

        void onDismissed();
    }
}
