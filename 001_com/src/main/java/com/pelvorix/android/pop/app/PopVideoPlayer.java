package com.pelvorix.android.pop.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.dlna.StreamVolumeController;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.videoeditor.HighlightTipPopup;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ESVideoController;
import com.pelvorix.android.pop.esclasses.SlideHintView;
import com.pelvorix.android.ui.dialog.FileInfoDialog;
import com.pelvorix.android.ui.view.ESVideoView;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.chromecast.ChromeCastManager;

import app.core.CastCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The full-screen video player: plays the intent's video through ESVideoView and ESVideoController
 * (play, seek, next and previous among the folder's videos, speed menu, lock, rotation, cast), with
 * a pinch to fill or fit the screen, a vertical slide for the brightness, and the video editor's
 * tip. With the extra "Chromecast" the videos play on a Chromecast instead.
 */
public class PopVideoPlayer extends ESActivity implements ESVideoController.ControllerListener {

    ESVideoView videoView;
    ESVideoController controller;
    private SlideHintView slideHint;
    private final HighlightTipPopup tipPopup = new HighlightTipPopup();
    /** The videos of the played file's folder, by name; only the played file for other sources. */
    final List<String> playlist = new ArrayList<>();
    int index;
    private boolean locked;
    private int savedOrientation;
    private int resumePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.surface_view);
        Uri data = getIntent().getData();
        if (data == null) {
            finish();
            return;
        }
        videoView = findViewById(R.id.surface);
        controller = findViewById(R.id.media_controller);
        videoView.setMediaController(controller);
        controller.setControllerListener(this);
        controller.setFrom(getIntent().getStringExtra("es_from"));
        videoView.setErrorListener(what -> new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.view_externally)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_error_confirm, (dialog, which) -> finish())
                .show());
        controller.setOnClickListener(v -> {
            if (controller.isControllerShown()) {
                controller.hide();
            } else {
                controller.show();
            }
        });
        slideHint = new SlideHintView(this);
        slideHint.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.video_root)).addView(slideHint, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controller.setOnTouchListener(new ZoomGestureListener(new BrightnessSlide()) {
            @Override
            public boolean isGestureEnabled() {
                return !locked;
            }

            @Override
            public void onZoomIn() {
                videoView.setFillView(true);
            }

            @Override
            public void onZoomOut() {
                videoView.setFillView(false);
            }

            @Override
            public boolean isPinchAllowed() {
                return false;
            }

            @Override
            public boolean consumesUnhandledTouch() {
                return false;
            }
        });

        String path = "file".equals(data.getScheme()) ? data.getPath() : data.toString();
        collectPlaylist(path);
        if (getIntent().getBooleanExtra("Chromecast", false)) {
            // the folder's videos play on the Chromecast, from this one
            PopAudioPlayer.cast(this, playlist, index);
            finish();
            return;
        }
        play(index);
        tipPopup.showPopup(this, new VideoPlayerPauseListener(this));
        if (getIntent().getBooleanExtra("from_dlna", false)) {
            // a cast to this device: its controller plays, pauses, seeks, stops and sets the volume here
            CastManager.getInstance().registerPlayerProxy(new StreamVolumeController(this) {
                public void play() {
                    runOnUiThread(videoView::start);
                }

                public void pause() {
                    runOnUiThread(videoView::pause);
                }

                public void stop() {
                    runOnUiThread(PopVideoPlayer.this::finish);
                }

                public void seekTo(long whereTo) {
                    runOnUiThread(() -> videoView.seekTo((int) whereTo));
                }

                public long getCurrentPosition() {
                    return videoView.getCurrentPosition();
                }

                public long getDuration() {
                    return videoView.getDuration();
                }

                public boolean isActive() {
                    return !isFinishing();
                }
            });
        }
    }

    /** Local files play on through the other videos of their folder. */
    private void collectPlaylist(String path) {
        File folder = path.startsWith("/") ? new File(path).getParentFile() : null;
        String[] names = folder == null ? null : folder.list();
        if (names != null) {
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            for (String name : names) {
                String sibling = new File(folder, name).getPath();
                if (PathUtils2.isVideoFile(name) || sibling.equals(path)) {
                    playlist.add(sibling);
                }
            }
        }
        index = playlist.indexOf(path);
        if (index < 0) {
            playlist.clear();
            playlist.add(path);
            index = 0;
        }
    }

    void play(int i) {
        index = i;
        String path = playlist.get(i);
        controller.setFilePath(path);
        controller.setNextEnabled(i < playlist.size() - 1);
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    public void onNext() {
        if (index < playlist.size() - 1) {
            play(index + 1);
        }
    }

    /** The previous video of the folder; from the first one, back to where the player was opened. */
    @Override
    public void onPrevious() {
        if (index > 0) {
            play(index - 1);
        } else {
            finish();
        }
    }

    @Override
    public void onInfo(String path) {
        new FileInfoDialog(this, path, false).show();
    }

    @Override
    public void onRotate() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setSpeed(float speed) {
        videoView.setSpeed(speed);
    }

    /** The overlay shows when the video ended: a tap plays it again. */
    @Override
    public boolean onOverlayClick() {
        videoView.seekTo(0);
        videoView.start();
        return true;
    }

    @Override
    public void onLockChanged(boolean lock) {
        locked = lock;
        if (lock) {
            savedOrientation = getRequestedOrientation();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * The cast button: the video goes to a Chromecast (PopChromecastPlayer); where no Chromecast can
     * be had, a local video goes to a DLNA TV the user picks.
     */
    @Override
    public void onMoreClick() {
        String path = playlist.get(index);
        if (path.startsWith("/") && !ChromeCastManager.isSupport()) {
            videoView.pause();
            CastManager.getInstance().showCastDialog(this, new LocalFile(new File(path)), new CastCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    ToastUtils.show(R.string.dlna_cast_failed);
                }
            });
            return;
        }
        if (!path.startsWith("/")) {
            ToastUtils.show(this, R.string.chromecast_not_available, Toast.LENGTH_LONG);
            return;
        }
        videoView.pause();
        startActivity(new Intent(this, PopChromecastPlayer.class).setData(Uri.fromFile(new File(path))));
    }

    @Override
    public void onBackPressed() {
        if (tipPopup.dismissPopup()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumePosition >= 0) {
            videoView.seekTo(resumePosition);
            videoView.start();
            resumePosition = -1;
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * A vertical slide sets the window's brightness (up brighter), shown by the slide hint; taps
     * and other moves go on to the controller.
     */
    private class BrightnessSlide implements View.OnTouchListener {
        private float startY;
        private float startBrightness;
        private boolean sliding;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getY();
                    float current = getWindow().getAttributes().screenBrightness;
                    startBrightness = current < 0 ? 0.5f : current;
                    sliding = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dy = startY - event.getY();
                    if (!sliding && Math.abs(dy) < v.getHeight() / 20f) {
                        return false;
                    }
                    sliding = true;
                    float brightness = Math.max(0.01f, Math.min(1f, startBrightness + dy / v.getHeight()));
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.screenBrightness = brightness;
                    getWindow().setAttributes(params);
                    slideHint.setIcon(R.drawable.video_brightness);
                    slideHint.setSlideProgress((int) (brightness * 100));
                    slideHint.setVisibility(View.VISIBLE);
                    return true;
                default:
                    slideHint.setVisibility(View.GONE);
                    return sliding;
            }
        }
    }
}
