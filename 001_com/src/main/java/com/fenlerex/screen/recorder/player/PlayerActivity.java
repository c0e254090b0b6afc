/*
 * Full-screen activity that plays a local file, a content URI or an http stream in a
 * DuVideoPlayer. onCreate resolves the source on a background thread in loadMedia, then returns to
 * the UI thread to set the orientation and call initPlayer. initPlayer wires the player callbacks
 * for errors, buffering, cut, share, delete, completion and pause. Position and play state are
 * saved on pause or share and restored in onStart. A local broadcast that deletes the same path
 * closes the activity, and the system bars follow the controller's visibility.
 */
package com.fenlerex.screen.recorder.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.provider.entity.MediaEntity;
import com.fenlerex.screen.recorder.provider.entity.VideoInfo;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.AppNavigator;
import app.core.DebugFlags;
import app.core.DrawableIds;
import app.core.MediaStoreQuery;
import app.core.MediaStoreUtils;
import app.core.ResourceIds;
import app.core.ShareUtils;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.VideoInfoFactory;
import app.core.ViewIds;

import java.io.File;

public class PlayerActivity extends BaseActivity implements MediaControllerView.ControllerVisibilityListener {
    /**
     * Package-private so DeleteConfirmCallback can resume playback. It is null until initPlayer
     * runs after the background load, hence the null checks in finish, onDestroy and
     * onConfigurationChanged.
     */
    DuVideoPlayer player;
    private Uri videoUri;
    private String videoPath;
    private VideoInfo shareInfo;
    /**
     * Starts true; loadMedia clears it when the source comes from the "path" extra, which makes
     * initPlayer use setVideoPath and enables the delete button.
     */
    private boolean useUri = true;
    private boolean isOnlineVideo = false; //是否是在线视频,默认不是
    /**
     * Set by savePlaybackState and cleared by restorePosition, so state is saved once per pause.
     * For example, a share click at 12000 ms saves playing=true and pauses. The following onPause
     * then skips saving, so wasPlayingBeforePause is not overwritten with false.
     */
    private boolean isPlaybackPaused;
    private int savedPosition;
    private boolean wasPlayingBeforePause = false;
    private String fromSource;
    /**
     * Closes the player when a local broadcast reports deletion of the path being shown;
     * TextUtils.equals treats two null paths as equal.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenlerex.screen.recorder.action.DELETE_VIDEO".equals(intent.getAction())) {
                String videoPath = intent.getStringExtra("key_video_path");
                if (TextUtils.equals(videoPath, PlayerActivity.this.videoPath)) {
                    finish();
                }
            }
        }
    };

    private View loadingView;

    /**
     * Read by DeleteConfirmCallback to decide whether to restart playback after the delete flow
     * returns.
     */
    boolean wasPlayingBeforeDelete;
    boolean playbackCompleted = false;
    /**
     * When true, onResume finishes the activity.
     */
    boolean finishOnResume = false;

    /**
     * Called from onStart. Clearing the paused flag lets the next onPause save again. A
     * savedPosition of 0 skips both the seek and the restart, so on the first onStart the player
     * is not touched before initPlayer assigns it.
     */
    private void restorePosition() {
        isPlaybackPaused = false;
        if (savedPosition > 0) {
            player.seekToPosition(savedPosition);
            if (wasPlayingBeforePause) player.startPlayback();
        }
    }


    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * True keeps the bars and only lays content under them, false hides the status and navigation
     * bars with immersive mode.
     */
    private void setSystemBarsVisible(boolean visible) {
        // Both branches keep the LAYOUT_* flags, so content is laid out behind the bars either way
        // and does not shift when they appear or disappear.
        int uiFlags;
        if (visible) {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }


    private boolean isNotCompleted() {
        return !playbackCompleted;
    }

    private void showErrorDialog(int errorCode) {
        // 200 is MediaPlayer's "not valid for progressive playback" error; every other code gets
        // the generic unknown-error text.
        int errorTextid = errorCode == 200 ? android.R.string.VideoView_error_text_invalid_progressive_playback
                : android.R.string.VideoView_error_text_unknown;

        DurecDialog dialog = new DurecDialog(PlayerActivity.this);
        dialog.setTitlePanelVisible(false);
        dialog.setCloseButtonVisible(false);
        View customView = LayoutInflater.from(getApplicationContext()).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ImageView iconImg = (ImageView) customView.findViewById(ViewIds.emoji_icon);
        iconImg.setImageResource(DrawableIds.durec_system_lacked_dialog_warn);
        customView.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        TextView messageText = (TextView) customView.findViewById(ViewIds.emoji_message);
        messageText.setText(errorTextid);
        dialog.setCustomView(customView);
        dialog.setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Dismissing the dialog, whether by its button or otherwise, finishes the activity;
        // outside touches are disabled so a stray tap does not close the player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void start(Context context, String videoPath, String from) {
        // Debug builds reject an empty from, because the completion listener compares it against
        // "notification" and "dialog".
        if (DebugFlags.debugEnabled) {
            if (TextUtils.isEmpty(from)) {
                throw new IllegalArgumentException("Argument from must not be null");
            }
        }
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("path", videoPath);
        intent.putExtra("from", from);
        // NEW_TASK lets a non-Activity context start the player; CLEAR_TOP removes activities
        // above an existing player instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    @Override
    public void finish() {
        // Releases the player before finishing; onDestroy calls release again.
        if (player != null) player.release();
        super.finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().invalidate();
        if (player != null)
            player.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarsVisible(true);
        setContentView(ResourceIds.durec_player_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // loadMedia may query MediaStore, so it runs off the main thread. The views are touched
        // only in the posted UI runnable, which finishes with a toast if no path was found.
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadMedia(intent);

                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(videoPath)) {
                            finish();
                            ToastUtils.showShort(PlayerActivity.this, android.R.string.VideoView_error_text_unknown);
                            return;
                        }

                        // Orientation is taken from the file's frame size; streams keep the
                        // current orientation.
                        if (!isOnlineVideo) {
                            VideoSize videoSize = FileUtils.getVideoSize(videoPath);
                            adjustOrientation(videoSize.getWidth(), videoSize.getHeight());
                        }

                        initPlayer();
                    }
                });
            }
        });

        // fromSource and the delete receiver are set up synchronously, before the background load
        // completes.
        fromSource = intent.getStringExtra("from");


        registerDeleteReceiver();

        initViews();
    }

    private void adjustOrientation(int width, int height) {
        // Portrait when the frame is taller than wide or its size is unknown (0). For example,
        // 1080x1920 gives portrait and 1920x1080 landscape, while a square frame goes to
        // landscape.
        if (width < height || width == 0 || height == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initViews() {

    }

    private void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenlerex.screen.recorder.action.DELETE_VIDEO");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, filter);
    }

    private void unregisterDeleteReceiver() {
        try {
            // Failures to unregister are swallowed and printed only in debug builds.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    private void loadMedia(Intent intent) {
        final String type = intent.getType();
        // A MIME type containing "video" selects the intent data URI. The path is taken from
        // MediaStore when it resolves one, else from the URI's own path.
        if (!TextUtils.isEmpty(type) && type.contains("video")) {
            Uri data = intent.getData();
            if (null != data) {
                videoUri = data;
                String uriStr = MediaStoreUtils.getFilePath(PlayerActivity.this, videoUri);
                if (!TextUtils.isEmpty(uriStr)) {
                    videoPath = uriStr;
                } else {
                    videoPath = videoUri.getPath();
                }
            }
        } else {
            videoPath = intent.getStringExtra("path");
            useUri = false;
            // A null path is parsed as "" so it has no scheme. Schemes starting with "http" (so
            // https too) mark the video as online.
            Uri uri = Uri.parse(videoPath == null ? "" : videoPath);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.toLowerCase().startsWith("http")) {
                isOnlineVideo = true;
            }
        }

        // Skipped when no path was found, which the caller then handles by finishing;
        // shareInfo stays null when MediaStore has no entry, and sharing then does
        // nothing.
        if (TextUtils.isEmpty(videoPath)) return;
        // Only files MediaStore knows about get a share payload.
        MediaEntity entity = MediaStoreQuery.createDetailedMediaItem(this, new File(videoPath));
        if (entity != null)
            shareInfo = VideoInfoFactory.createFromEntity(entity);
    }

    /**
     * Sets the source and starts playback first, then installs the listeners. Online videos get
     * buffering handling. Local videos get cut and share, and delete only when opened by path.
     */
    private void initPlayer() { //初始化播放器
        player = (DuVideoPlayer) findViewById(ViewIds.media_player);
        loadingView = findViewById(ViewIds.media_controller_loading);
        if (useUri) {
            player.setVideoURI(videoUri);
        } else {
            player.setVideoPath(videoPath);
        }
        player.startPlayback();
        player.setOnControllerVisibilityChangeListener(this);
        player.setOnErrorListener((mp, what, extra, message) -> {
            showErrorDialog(what);
            if (!isOnlineVideo) {
                String errorInfo = videoPath + "_" + fromSource + "_" + what + "_" + extra + "_" + message + "_" + FileUtils.isFileExists(videoPath);
            }
            return true;
        });
        player.setOnBackClickListener(view -> {
            if (!isOnlineVideo) {
                isNotCompleted();
            }

            finish();
        });

        if (isOnlineVideo) {
            // Buffering start swaps the play button for the loading view; buffering end swaps them
            // back.
            player.setOnInfoListener((MediaPlayer mp, int what, int extra) -> {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (player != null) player.setPlayBtnVisibility(false);
                        setLoadingVisible(true);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (player != null) player.setPlayBtnVisibility(true);
                        setLoadingVisible(false);
                        break;
                }
                return false;
            });
        } else {
            player.setOnCutClickListener(view -> {
                // The editor takes over the same path, tagged with the source "player", and the
                // player closes.
                AppNavigator.openVideoEditWithSource(PlayerActivity.this, videoPath, "player");
                finish();
            });

            player.setOnShareClickListener(view -> {
                // Pauses and records the position before the share UI appears, so onStart can
                // resume from the same point.
                savePlaybackState();
                if (shareInfo != null) {
                    ShareUtils.shareVideo(PlayerActivity.this, shareInfo.getPath(), shareInfo.getAdDesc());
                }
            });

            if (!useUri) {
                player.setOnDeleteClickListener(view -> {
                    // Records whether the video was playing before pausing it, so
                    // DeleteConfirmCallback can restart it on success or failure.
                    wasPlayingBeforeDelete = player.isPlaying();
                    if (wasPlayingBeforeDelete) {
                        player.pausePlayback();
                    }
                    AppNavigator.openVideoEditor(PlayerActivity.this, videoPath, new DeleteConfirmCallback(this));
                    finishAfterDelete();
                });
            }

        }

        // Once prepared, the play button is shown and the loading view hidden.
        player.setOnPreparedListener((mp) -> {
            if (player != null) {
                player.setPlayBtnVisibility(true);
                setLoadingVisible(false);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When opened from a notification or a dialog, the controller is shown at the end
                // of playback. playbackCompleted feeds isNotCompleted.
                if (TextUtils.equals(fromSource, "notification") ||
                        TextUtils.equals(fromSource, "dialog")) {
                    player.show();
                }
                playbackCompleted = true;
            }
        });
        player.setOnPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //操作播放器
                if (player.isPlaying()) {
                    player.pausePlayback();
                    showPauseState();
                } else {
                    player.startPlayback();
                    showPlayState();
                }
                player.updateButtons();
            }
        });
        player.refresh();
    }

    private void savePlaybackState() {
        // Skips saving when already paused or before the player exists; wasPlayingBeforePause is
        // read before pausing so it reflects the real state.
        if (!isPlaybackPaused && player != null) {
            isPlaybackPaused = true;
            savedPosition = player.getCurrentPosition();
            wasPlayingBeforePause = player.isPlaying();
            player.pausePlayback();
        }
    }

    private void initPlaybackState() {

    }

    // Called from DeleteConfirmCallback
    final void onDeleteConfirmed() {


    }

    // Called from DeleteConfirmCallback
    final void onDeleteCancelled() {


    }

    private void finishAfterDelete() {


    }


    private void showPlayState() {

    }

    private void showPauseState() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isNotCompleted()) {
            RecorderLog.logInfo("PlayerActivity", "back pressed");
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here, pairing with registration in onCreate.
        if (player != null) player.release();
        unregisterDeleteReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        savePlaybackState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        restorePosition();
        initPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public String getPageName() {
        return "player";
    }

    @Override
    public void onControllerVisibilityChanged(int visibility) {
        // VISIBLE shows the system bars and INVISIBLE enters immersive mode; other values, such as
        // GONE, leave the bars unchanged.
        if (visibility == View.VISIBLE)
            setSystemBarsVisible(true);
        else if (visibility == View.INVISIBLE)
            setSystemBarsVisible(false);
    }


}
