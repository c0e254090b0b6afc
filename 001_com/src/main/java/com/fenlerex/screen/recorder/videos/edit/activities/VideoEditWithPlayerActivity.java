/*
 * Provides the shared base for video editing screens that show a player. It reads the video path
 * from the launching intent and builds the top bar, the player, the tool panel and the extra
 * container. It then checks the video on a background thread and gives the path to the player on
 * the UI thread. Subclasses supply the title and save texts, the save action, the exit rule and
 * the player setup, and can hook into the prepare, completion and error events. The player is
 * released on every pause. Later resumes hand it the shared project from ProjectHolder again and
 * move it back to a saved position.
 */
package com.fenlerex.screen.recorder.videos.edit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.player.exo.ExoMediaPlayer;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.speed.MiSpeedAdapter;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;

import app.core.DrawableIds;
import app.core.ProjectHolder;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

public abstract class VideoEditWithPlayerActivity extends BaseActivity {
    private static final String TAG = "EditVideoActivity";

    private TextView saveButton;
    private View loadingView;
    private FrameLayout toolsPanel;
    private FrameLayout extraContainer;
    private ViewGroup rootView;
    private VideoEditPlayer player;
    private String videoPath;
    /**
     * Overall section progress captured in onPause. In resume mode 2, onResume seeks back to it
     * only when it is above zero, so 0 means there is nothing to restore.
     */
    private int savedSectionProgress;

    /**
     * Shared by the back and save buttons. Save runs only while the activity is alive and the
     * loading view is hidden, which blocks saving before the video has been prepared.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.durec_back) {
                onBackPressed();
            } else if (id == ViewIds.durec_save) {
                if (!isFinishing() && !isDestroyed() && loadingView.getVisibility() != View.VISIBLE) {
                    saveVideo();
                }
            }
        }
    };

    /**
     * Read only when the player becomes prepared. True applies the speed adaption to the project;
     * false releases the speed controller instead.
     */
    private boolean shouldRestoreState = true;
    private final MiSpeedAdapter speedEditController = new MiSpeedAdapter();

    /**
     * Runs the isValidVideo check on a background thread, then switches to the UI thread before
     * touching any view or the player.
     */
    private void loadVideo() {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (!isValidVideo(videoPath)) {
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(getApplicationContext(), StringIds.durec_failed_to_edit_video);
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                    // finish is called right after the toast is posted, so the activity closes
                    // whether or not the posted runnable has run yet.
                    finish();
                    return;
                }

                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The background check can end after the user has left the screen. This
                        // guard stops the player from being given a path after teardown.
                        if (isFinishing() || isDestroyed()) {
                            RecorderLog.logInfo(TAG, TAG + " is finishing or destroyed");
                            return;
                        }

                        if (videoPath != null) {
                            player.setVideoPath(videoPath);
                            // Seeking right after the path is set starts playback at the trim or
                            // cut position rather than at the beginning.
                            seekToSavedPosition();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Subclasses decide through shouldConfirmExit whether leaving needs confirmation. If it
        // does, the user chooses between saving and discarding instead of leaving at once.
        if (shouldConfirmExit()) {
            showSaveConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    protected abstract boolean shouldConfirmExit();

    /**
     * Save dismisses the dialog and calls saveVideo, and discard dismisses it and finishes without
     * saving. A tap outside only cancels, so the user stays on the screen.
     */
    private void showSaveConfirmDialog() {
        DurecDialog dialog = new DurecDialog(this);
        dialog.setTitlePanelVisible(false);
        dialog.setCloseButtonVisible(false);
        View content = LayoutInflater.from(getApplicationContext()).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ImageView imageView = (ImageView) content.findViewById(ViewIds.emoji_icon);
        imageView.setImageResource(DrawableIds.durec_share_guide_dialog_img);
        View title = content.findViewById(ViewIds.emoji_title);
        title.setVisibility(View.GONE);
        TextView message = (TextView) content.findViewById(ViewIds.emoji_message);
        message.setText(StringIds.durec_cut_save_query);
        dialog.setCustomView(content);
        dialog.setPositiveButton(StringIds.durec_common_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveVideo();
            }
        });
        dialog.setNegativeButton(StringIds.durec_cut_save_query_giveup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected abstract void saveVideo();

    /**
     * Reads the start position from the shared project. A trim with startTime >= 0 seeks to that
     * start. Otherwise, a removed middle part that begins at or before 0 seeks to its end:
     * removing 0 to 3000 starts playback at 3000. With neither, the position is left alone. The
     * long times are cast to int.
     */
    private void seekToSavedPosition() {
        VideoEditPlayerInfo info = ProjectHolder.get();
        VideoEditPlayerInfo.TrimInfo trimInfo = info.trimInfo;
        if (trimInfo != null && trimInfo.startTime >= 0) {
            player.seekTimeline((int) trimInfo.startTime);
        } else {
            VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = info.removeMidInfo;
            if (removeMidInfo != null && removeMidInfo.startTime <= 0) {
                player.seekTimeline((int) removeMidInfo.endTime);
            }
        }
    }

    /**
     * Skipped once the activity is destroyed, because the dialog needs a live window. Any
     * dismissal, including the single button, finishes the activity. Outside taps are disabled, so
     * the error must be acknowledged.
     */
    private void showPlaybackErrorDialog() {
        if (isDestroyed()) {
            return;
        }

        DurecDialog dialog = new DurecDialog(this);
        dialog.setTitlePanelVisible(false);
        dialog.setCloseButtonVisible(false);
        View content = LayoutInflater.from(getApplicationContext()).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ImageView imageView = (ImageView) content.findViewById(ViewIds.emoji_icon);
        imageView.setImageResource(DrawableIds.durec_system_lacked_dialog_warn);
        View title = content.findViewById(ViewIds.emoji_title);
        title.setVisibility(View.GONE);
        TextView message = (TextView) content.findViewById(ViewIds.emoji_message);
        message.setText(android.R.string.VideoView_error_text_unknown);
        dialog.setCustomView(content);
        dialog.setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @SuppressWarnings("unused")
    protected boolean isValidVideo(String videoPath) {
        return true;
    }

    protected abstract int getTitleResId();

    protected abstract int getSaveTextResId();

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Returns false, leaving videoPath unset, when the extra is null or empty or when
     * isIntentValid rejects the intent. onCreate then shows a toast and finishes.
     */
    private boolean readVideoPath() {
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra("extra_video_path");
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }

        if (!isIntentValid(intent)) {
            return false;
        }

        this.videoPath = videoPath;
        return true;
    }

    @SuppressWarnings("unused")
    protected boolean isIntentValid(Intent intent) {
        return true;
    }

    /**
     * Separates the first onResume, which starts loading the video, from later ones, which only
     * reset and reposition the player.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right after finish so that no layout is set and no views are bound for a
        // rejected intent.
        if (!readVideoPath()) {
            ToastUtils.show(StringIds.durec_failed_to_edit_video);
            finish();
            return;
        }

        setContentView(ResourceIds.durec_video_edit_with_player_activity);
        initViews();
    }

    /**
     * The loading view is shown before the player is set up and stays until the prepared or error
     * listener hides it. configureTimeRender runs after initPlayer because it reads the player
     * through getPlayer.
     */
    private void initViews() {
        rootView = (ViewGroup) findViewById(ViewIds.root);

        loadingView = findViewById(ViewIds.edit_video_loading);
        loadingView.setVisibility(View.VISIBLE);

        initTopBar();
        initPlayer();
        configureTimeRender();

        toolsPanel = (FrameLayout) findViewById(ViewIds.edit_video_tools_panel);
        extraContainer = (FrameLayout) findViewById(ViewIds.edit_video_extra_container);
    }

    private void initTopBar() {
        TextView title = (TextView) findViewById(ViewIds.durec_title);
        title.setText(getTitleResId());

        findViewById(ViewIds.durec_back).setOnClickListener(clickListener);

        saveButton = (TextView) findViewById(ViewIds.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        String saveText = getString(getSaveTextResId());
        saveButton.setText(saveText);
        saveButton.setOnClickListener(clickListener);
    }

    private void initPlayer() {
        player = (VideoEditPlayer) findViewById(ViewIds.edit_video_player);
        player.setFullScreenVisible(false);
        player.setLooping(false);
        player.addPreparedListener(new ExoMediaPlayer.PreparedListener() {
            @Override
            public void onPrepared(ExoMediaPlayer player) {
                // The base hook runs before the speed step, so subclasses get the player as soon
                // as it is ready.
                loadingView.setVisibility(View.GONE);
                onPlayerPrepared(VideoEditWithPlayerActivity.this.player);
                if (shouldRestoreState) {
                    speedEditController.applySpeedAdaption(videoPath, ProjectHolder.get(), VideoEditWithPlayerActivity.this.player);
                } else {
                    speedEditController.release();
                }
            }
        });
        player.addCompletionListener(new ExoMediaPlayer.CompletionListener() {
            @Override
            public void onCompletion(ExoMediaPlayer player) {
                onPlayerSeekComplete(VideoEditWithPlayerActivity.this.player);
            }
        });
        player.addErrorListener(new ExoMediaPlayer.ErrorListener() {
            @Override
            public boolean onError(ExoMediaPlayer player, Exception error) {
                // The spinner is hidden before the error dialog appears, and the dialog closes the
                // activity when it is dismissed.
                loadingView.setVisibility(View.GONE);
                showPlaybackErrorDialog();
                onPlayerError(VideoEditWithPlayerActivity.this.player, error);
                return true;
            }
        });
    }

    protected void onPlayerPrepared(VideoEditPlayer player) {

    }

    protected void onPlayerSeekComplete(VideoEditPlayer player) {
    }

    protected void onPlayerError(VideoEditPlayer player, Exception error) {

    }

    protected void startPlayback() {
        player.pauseAll();
    }

    protected void seekTo(int position) {
        player.seekTimeline(position);
    }

    /**
     * inflateExtraContent and setExtraContent both clear the container first, so it only ever
     * holds the latest content.
     */
    public void inflateExtraContent(int layoutId) {
        extraContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, extraContainer, true);
    }

    /**
     * The null check lets this run safely before the views are bound in onCreate.
     */
    protected void setSaveEnabled(boolean enabled) {
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
        }
    }

    /**
     * Like the extra container, the tool panel is cleared before each new layout, leaving exactly
     * one tool view inside.
     */
    public void inflateToolContent(int layoutId) {
        toolsPanel.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, toolsPanel, true);
    }

    @SuppressWarnings("unused")
    protected void setToolPanelVisibility(int visibility) {
        if(toolsPanel != null) {
            toolsPanel.setVisibility(visibility);
        }
    }

    /**
     * When true, later resumes call reset on the player before its position is restored.
     */
    protected boolean shouldAutoPlay() {
        return true;
    }

    /**
     * Chooses the restore on later resumes: 2 uses the progress saved in onPause, 1 uses
     * seekToSavedPosition, and any other value leaves the position alone.
     */
    protected int getResumeMode() {
        return 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPlayerSetup(player);
        // The project is handed to the player on every resume, so each resume works with the
        // current shared project state.
        player.setVideoEditPlayerInfo(ProjectHolder.get());
        // The flag is cleared after loadVideo, so the background load happens once per activity
        // instance.
        if (firstResume) {
            loadVideo();
            firstResume = false;
        } else if (player != null) {
            if (shouldAutoPlay()) {
                player.reset();
            }

            // Mode 2 restores the section progress saved in onPause, mode 1 seeks to the edit start position
            if (getResumeMode() == 2) {
                if (savedSectionProgress > 0) {
                    player.seekSections(savedSectionProgress);
                }
            } else if (getResumeMode() == 1) {
                seekToSavedPosition();
            }
        }
    }

    protected abstract void onPlayerSetup(VideoEditPlayer player);

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Progress is read before release, because the player is released on every pause;
            // onResume uses it again in mode 2.
            savedSectionProgress = player.getAllSectionProgress();
            player.release();
        }

        speedEditController.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has normally released the player and speed controller already, so in the usual
        // path both are released a second time here.
        if (player != null) {
            player.release();
        }

        speedEditController.release();
    }

    protected void configureTimeRender() {
        getPlayer().setTimeRenderFlags(14);
    }

    public void setExtraContent(View extraContent) {
        extraContainer.removeAllViews();
        extraContainer.addView(extraContent);
    }

    public VideoEditPlayer getPlayer() {
        return player;
    }

    /**
     * hideExtraContainer and showExtraContainer switch between GONE and VISIBLE, so a hidden
     * container takes no layout space.
     */
    public void hideExtraContainer() {
        if (extraContainer.getVisibility() == View.VISIBLE) {
            extraContainer.setVisibility(View.GONE);
        }
    }

    public void showExtraContainer() {
        if (extraContainer.getVisibility() != View.VISIBLE) {
            extraContainer.setVisibility(View.VISIBLE);
        }
    }

    protected ViewGroup getRootView() {
        return rootView;
    }

    public void setToolContent(View toolContent) {
        toolsPanel.removeAllViews();
        toolsPanel.addView(toolContent);
    }

    /**
     * Takes effect only if called before the player is prepared, because the flag is read only in
     * the prepared listener.
     */
    protected void setShouldRestoreState(boolean shouldRestoreState) {
        this.shouldRestoreState = shouldRestoreState;
    }
}
