/*
 * Edits one background-music item. The user picks a slice of the music file, sets the music and
 * video-audio volumes, toggles looping and can preview the mix. The constructor copies the item
 * into fields and builds the views and players through initViews. show prepares the players on a
 * worker thread and displays the dialog only after preparation succeeds. During preview, when the
 * video has its own audio, that audio plays over the placed clip range while a polled task matches
 * its speed to the speed clips. Results, load failures and dismissal go to a BgmDialogListener.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.music;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenlerex.screen.recorder.media.util.TaskPoller;
import com.fenlerex.screen.recorder.ui.DuSwitchButton;
import com.fenlerex.screen.recorder.ui.DurecDialog;

import app.core.AudioVolumePlayer;
import app.core.BgmPlayer;
import app.core.DimenRes;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.TimelineMapper;
import app.core.ToastUtils;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import java.util.List;

public class BgmDialog extends DurecDialog {
    /**
     * Source given to the video-audio player, not to the music player; bgmPath feeds the music
     * player and the range picker.
     */
    private String musicPath;
    private String bgmPath;
    private BgmDialogListener listener;
    private DuSwitchButton loopSwitch;
    private BGMRangePickView rangePickView;
    private View audioItemView;
    private SeekBar musicSeekBar;
    private SeekBar audioSeekBar;
    private AudioVolumePlayer audioPlayer;
    private BgmPlayer bgmPlayer;
    /**
     * Where the music sits on the video timeline, taken from the item's left and right positions;
     * it is the range the video audio plays over during preview.
     */
    private Pair<Integer, Integer> clipRange;
    /**
     * Slice of the music file to play, taken from the item's start and end times; saveRange
     * refreshes it from the range picker before each preview and on confirm.
     */
    private Pair<Integer, Integer> selectedRange;
    /**
     * This and musicVolume are kept on the seek bar scale of 0 to 2 and are halved by scaleVolume
     * before reaching a player.
     */
    private float originalVolume;
    private float musicVolume;
    private boolean loop;
    private boolean hasVideoAudio;
    private List<VideoEditPlayerInfo.SpeedItem> clips;
    /**
     * Clip duration; when looping, the video-audio preview runs from clipRange.first for this long
     * instead of stopping at clipRange.second.
     */
    private int rangeDuration;
    private TaskPoller taskQueue = new TaskPoller();
    /**
     * While the video audio plays, each poll looks up the speed at its current position among the
     * speed clips and applies it. It returns true once the player is gone or stopped, and false
     * while it keeps playing.
     */
    private TaskPoller.PollTask seekTask = new TaskPoller.PollTask(200, 200) {
        @Override
        public boolean onPoll(Object param) {
            AudioVolumePlayer localAudioPlayer = audioPlayer;
            if (localAudioPlayer == null || !localAudioPlayer.isPlaying()) {
                return true;
            } else {
                localAudioPlayer.setSpeed(TimelineMapper.getSpeedAt(localAudioPlayer.getPosition(), clips));
                return false;
            }
        }
    };

    public BgmDialog(Context context, String musicPath, float originalVolume,
                     List<VideoEditPlayerInfo.SpeedItem> cps, boolean hasVideoAudio, int clipDuration,
                     VideoEditPlayerInfo.MusicItem bgm, BgmDialogListener listener) {
        // bgm must not be null, since its fields are read directly. initViews runs before any
        // button listener is set, so both players exist by the time Preview or Confirm can be
        // pressed.
        super(context);
        this.musicPath = musicPath;
        this.originalVolume = originalVolume;
        this.clips = cps;
        this.hasVideoAudio = hasVideoAudio;
        this.rangeDuration = clipDuration;

        bgmPath = bgm.musicPath;
        // Positions and times of the item are truncated to int by these casts.
        clipRange = new Pair<>((int) bgm.positionLeft, (int) bgm.positionRight);
        selectedRange = new Pair<>((int) bgm.musicStartTime, (int) bgm.musicEndTime);
        musicVolume = bgm.musicVolume;
        loop = bgm.looper;
        this.listener = listener;

        setWidth(context.getResources().getDimensionPixelSize(DimenRes.durec_bgm_dialog_width));
        View view = LayoutInflater.from(context).inflate(ResourceIds.durec_video_edit_bgm_dialog, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCustomView(view);
        initViews(view);
        setTitle(StringIds.durec_background_music);
        setCloseButtonVisible(true);
        setCanceledOnTouchOutside(true);
        // If anything is playing, Preview pauses it, restores the Preview label, re-enables the
        // range picker and cancels speed polling. Otherwise it saves the picked range, starts
        // playback and locks the picker.
        setNegativeButton(StringIds.durec_common_preview, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DurecDialog myDialog = (DurecDialog) dialog;
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying() || bgmPlayer.isPlaying()) {
                        audioPlayer.pause();
                        bgmPlayer.pause();
                        myDialog.setNegativeButtonText(StringIds.durec_common_preview);
                        rangePickView.setEnabled(true);
                        taskQueue.cancel(seekTask);
                    } else {
                        saveRange();
                        if (loop) {
                            // With looping on, the range length comes from rangeDuration. For
                            // example, clipRange (1000, 4000) and rangeDuration 9000 give (1000,
                            // 10000).
                            audioPlayer.setRangeAuto(new Pair<>(clipRange.first, clipRange.first + rangeDuration));
                        } else {
                            audioPlayer.setRangeAuto(clipRange);
                        }
                        audioPlayer.seekTo(clipRange.first);
                        audioPlayer.start();
                        if (selectedRange != null) {
                            bgmPlayer.setRange(selectedRange.first, selectedRange.second);
                        }

                        // The music restarts at 0 after its range is set, so each preview begins
                        // afresh rather than resuming a paused one.
                        bgmPlayer.seek(0);
                        bgmPlayer.start();
                        myDialog.setNegativeButtonText(StringIds.durec_common_stop);
                        rangePickView.setEnabled(false);
                        // Speed polling is scheduled only in this branch, because only the video
                        // audio follows the speed clips.
                        taskQueue.schedule(seekTask);
                    }
                } else {
                    // Without video audio, only the music player is toggled and no speed polling
                    // is scheduled.
                    if (bgmPlayer.isPlaying()) {
                        bgmPlayer.pause();
                        myDialog.setNegativeButtonText(StringIds.durec_common_preview);
                        rangePickView.setEnabled(true);
                    } else {
                        saveRange();
                        if (selectedRange != null) {
                            bgmPlayer.setRange(selectedRange.first, selectedRange.second);
                        }
                        bgmPlayer.seek(0);
                        bgmPlayer.start();
                        myDialog.setNegativeButtonText(StringIds.durec_common_stop);
                        rangePickView.setEnabled(false);
                    }
                }
            }
        });
        setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker's range is read first, so the check and the listener see what the
                // user last picked.
                saveRange();
                int duration = selectedRange.second - selectedRange.first;
                // An empty or reversed slice shows a prompt and returns without dismissing, so the
                // user can correct it. For example, (5000, 5000) gives a duration of 0.
                if (duration <= 0) {
                    ToastUtils.show(StringIds.durec_music_duration_limit_prompt);
                    return;
                }
                // The original volume is read from its seek bar only when the video has audio;
                // otherwise the constructor value is passed back unchanged. For example, progress
                // 150 gives 1.5.
                if (hasVideoAudio) {
                    BgmDialog.this.originalVolume = audioSeekBar.getProgress() / 100.0f;
                    musicVolume = musicSeekBar.getProgress() / 100.0f;
                } else {
                    musicVolume = musicSeekBar.getProgress() / 100.0f;
                }
                if (BgmDialog.this.listener != null) {
                    BgmDialog.this.listener.onConfirm(BgmDialog.this.originalVolume, musicVolume, loop, selectedRange);
                }
                dismiss();
            }
        });
        // A dismiss listener runs on confirm as well as on cancel or close, so the players are
        // released and polling is cancelled on every way out. The listener gets the current loop
        // flag even when nothing was confirmed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bgmPlayer.release();
                if (audioPlayer != null) {
                    audioPlayer.release();
                }
                if (BgmDialog.this.listener != null) {
                    BgmDialog.this.listener.onDismissed(loop);
                }
                if (taskQueue != null) {
                    taskQueue.cancel(seekTask);
                }
            }
        });
    }

    /**
     * The video-audio player is created only when the video has audio, so elsewhere a null
     * audioPlayer means there is no video audio.
     */
    private void initAudioPlayer() {
        if (!hasVideoAudio) {
            return;
        }
        audioPlayer = new AudioVolumePlayer();
        audioPlayer.setCompletionListener(new AudioVolumePlayer.CompletionListener() {
            @Override
            public void onCompletion(AudioVolumePlayer player) {
                resetPreviewState();
            }
        });
        audioPlayer.setErrorListener(new AudioVolumePlayer.ErrorListener() {
            @Override
            public void onError(AudioVolumePlayer player, Exception exception) {
                // The error is reported as a load failure and closes the dialog, with both steps
                // posted to the UI thread.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * The player starts with the item's halved volume and its loop flag; reaching the end of
     * playback resets the preview controls.
     */
    private void initBgmPlayer() {
        bgmPlayer = new BgmPlayer();
        bgmPlayer.setVolume(scaleVolume(musicVolume));
        bgmPlayer.setLooper(loop);
        bgmPlayer.setCompletionListener(new BgmPlayer.CompletionListener() {
            @Override
            public void onCompletion(BgmPlayer player) {
                resetPreviewState();
            }
        });
    }

    private void initViews(View view) {
        audioItemView = view.findViewById(ViewIds.bgm_audio_item);
        musicSeekBar = (SeekBar) view.findViewById(ViewIds.bgm_music_seekbar);
        audioSeekBar = (SeekBar) view.findViewById(ViewIds.bgm_audio_seekbar);
        loopSwitch = (DuSwitchButton) view.findViewById(ViewIds.bgm_loop_switch);
        loopSwitch.setChecked(loop);
        rangePickView = (BGMRangePickView) view.findViewById(ViewIds.bgm_range_panel);

        initBgmPlayer();
        initAudioPlayer();

        // A maximum of 200 lets the bar express volumes from 0 to 2. For example, musicVolume 0.8
        // sets progress 80, and dragging to 150 sets both the player's and the picker's volume to
        // 0.75.
        musicSeekBar.setMax(200);
        musicSeekBar.setProgress((int) (musicVolume * 100));
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = progress / 100.0f;
                bgmPlayer.setVolume(scaleVolume(volume));
                rangePickView.setAudioVolume(scaleVolume(volume));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        audioSeekBar.setMax(200);
        // This bar is filled even when the video has no audio; show hides its row in that case.
        audioSeekBar.setProgress((int) (originalVolume * 100));
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = progress / 100.0f;
                audioPlayer.setVolume(scaleVolume(volume));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Toggling changes the music player's looping at once and, through loop, the video-audio
        // range of the next preview.
        loopSwitch.setOnCheckedChangeListener(new DuSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DuSwitchButton duSwitchButton, boolean checked) {
                loop = checked;
                bgmPlayer.setLooper(checked);
            }
        });

        // The picker gets the music file and its halved volume, and is preset to the saved slice
        // when one exists.
        rangePickView.setDataSource(bgmPath);
        rangePickView.setAudioVolume(scaleVolume(musicVolume));
        if (selectedRange != null) {
            rangePickView.setRange(selectedRange);
        }
    }

    // Seek bar values of 0-2 are halved to a player volume of 0-1.
    private float scaleVolume(float volume) {
        return volume / 2.0f;
    }

    /**
     * Called from the completion callbacks. Players are paused directly, while the button text and
     * picker state are posted to the UI thread.
     */
    private void resetPreviewState() {
        if (bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
        }
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNegativeButtonText(StringIds.durec_common_preview);
                rangePickView.setEnabled(true);
            }
        });
    }

    private void setAudioItemVisible(boolean visible) {
        if (visible) {
            audioItemView.setVisibility(View.VISIBLE);
        } else {
            audioItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the picker's current range into selectedRange; it runs before each preview and on
     * confirm.
     */
    private void saveRange() {
        selectedRange = rangePickView.getRange();
    }

    /**
     * Lets callers halt preview from outside the dialog. Like the stop branch of Preview, it
     * restores the label and re-enables the picker, checking each player for null first.
     */
    public void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (bgmPlayer != null) {
            bgmPlayer.pause();
        }
        setNegativeButtonText(StringIds.durec_common_preview);
        rangePickView.setEnabled(true);
    }

    @Override
    public void show() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                bgmPlayer.setPath(bgmPath);
                if (selectedRange != null) {
                    bgmPlayer.setRange(selectedRange.first, selectedRange.second);
                }
                bgmPlayer.setVolume(scaleVolume(musicVolume));
                boolean success = bgmPlayer.prepare();

                if (audioPlayer != null) {
                    audioPlayer.setDataSource(musicPath);
                    audioPlayer.setVolume(scaleVolume(originalVolume));
                    // This result is combined with the background music result, so a failed music
                    // prepare is still reported when video audio is present.
                    success = audioPlayer.prepare() && success;
                }
                if (!success) {
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                        }
                    });
                } else {
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The video-audio volume row is shown only when the video has its own
                            // audio.
                            setAudioItemVisible(hasVideoAudio);
                            BgmDialog.super.show();
                        }
                    });
                }
            }
        }, "BGM Thread").start();
    }

    /**
     * onConfirm receives both volumes on the 0 to 2 scale, the loop flag and the chosen music
     * slice. onDismissed follows every dismissal.
     */
    public interface BgmDialogListener {
        void onLoadFailed();

        void onConfirm(float originalVolume, float musicVolume, boolean loop, Pair<Integer, Integer> range);

        void onDismissed(boolean loop);
    }
}
