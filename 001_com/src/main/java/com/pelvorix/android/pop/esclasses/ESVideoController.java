/*
 * Turns a video view's on-screen controls into playback actions: buttons, the seek bar, a
 * playback-speed popup and hardware media keys either drive the inherited mediaPlayer directly or
 * are forwarded to a ControllerListener. The listener starts as the no-op EMPTY instance, so the
 * click handlers can call it without a null check. A posted progress loop calls updateProgress to
 * refresh the title, seek bar and time texts. showWithTimeout and hide reveal and hide the top and
 * bottom bars, and a lock mode keeps them hidden so that only the lock button comes and goes.
 * setPlayState maps numeric player states to the play icon, the overlay and how long the bars stay
 * up.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.CommonUtils;

import app.core.FloatPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ESVideoController extends PlayerControllerBase implements View.OnClickListener {
    /**
     * Callbacks for the actions this controller does not carry out itself, such as moving between
     * files, rotating, changing speed and opening more options.
     */
    public interface ControllerListener {
        void onNext();

        void onPrevious();

        void onInfo(String path);

        void onRotate();

        void setSpeed(float speed);

        boolean onOverlayClick();

        void onLockChanged(boolean lock);

        void onMoreClick();

        /**
         * The no-op default; because its onOverlayClick returns false, the overlay stays visible
         * when it is tapped.
         */
        ControllerListener EMPTY = new ControllerListener() {
            @Override
            public void onNext() {
            }

            @Override
            public void onPrevious() {
            }

            @Override
            public void onInfo(String path) {
            }

            @Override
            public void onRotate() {
            }

            @Override
            public void setSpeed(float speed) {
            }

            @Override
            public boolean onOverlayClick() {
                return false;
            }

            @Override
            public void onLockChanged(boolean lock) {
            }

            @Override
            public void onMoreClick() {
            }
        };
    }

    /**
     * The two arrays are parallel and are both indexed by speedIndex, so index 3 gives 1.25f and
     * the label "1.25X". showSpeedMenu builds exactly six items to match their six entries.
     */
    private static final float[] SPEED_VALUES = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private static final String[] SPEED_LABELS = new String[]{"0.5X", "0.75X", "1.0X", "1.25X", "1.5X", "2.0X"};
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView infoButton;
    private ImageView rotateButton;
    private ImageView lockButton;
    private ImageView moreButton;
    private TextView titleText;
    private TextView durationText;
    private View topBar;
    private RelativeLayout bottomBar;
    private LinearLayout overlayLayout;
    private FrameLayout videoFrame;
    private SeekBar seekBar;
    private TextView positionText;
    private String fileName;
    private String filePath;
    private String source;
    /**
     * True while the user drags the seek bar; updateProgress then returns early so the timer
     * cannot move the thumb under the user's finger.
     */
    private boolean seeking;
    /**
     * Index 2 selects 1.0f, normal speed, until the user picks another entry in the speed menu.
     */
    private int speedIndex = 2;
    /**
     * Last duration the player reported other than -1; the completed state uses it to show the
     * final time in both time texts.
     */
    private int duration;
    private TextView speedText;
    private FloatPopup speedPopup;
    private ControllerListener listener = ControllerListener.EMPTY;

    @Override

    public int getLayoutId() {
        return R.layout.layout_esclasses_controller_es;
    }

    public ESVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Base setup runs first; the lookups below expect the layout from getLayoutId to be
        // inflated into this view already.
        super.initView();
        videoFrame = findViewById(R.id.detail_view);
        bottomBar = findViewById(R.id.content);
        topBar = findViewById(R.id.top);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        positionText = findViewById(R.id.current_time);
        durationText = findViewById(R.id.total_time);
        titleText = findViewById(R.id.title);
        playButton = findViewById(R.id.launcher_media_01);
        nextButton = findViewById(R.id.next);
        infoButton = findViewById(R.id.info);
        rotateButton = findViewById(R.id.rotate);
        prevButton = findViewById(R.id.previous);
        lockButton = findViewById(R.id.lockMediaPlay);
        moreButton = findViewById(R.id.more);
        overlayLayout = findViewById(R.id.overlay);
        overlayLayout = findViewById(R.id.overlay);

        speedText = findViewById(R.id.bottomspeed);

        prevButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        overlayLayout.setOnClickListener(this);
        speedText.setOnClickListener(this);
        // Rotation is not offered when CommonUtils.isEmulator() reports true.
        if (CommonUtils.isEmulator()) {
            rotateButton.setVisibility(View.GONE);
        }
        // Stays disabled until setNextEnabled(true) is called.
        nextButton.setEnabled(false);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                handlePlayAction(0x02);
                show();
                ImageView playBtn = playButton;
                if (null != playBtn) {
                    playBtn.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown) {
                if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    show();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
            || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown) {
                if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    show();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
            || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Volume and camera keys pass through without showing the controls.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                // Back and Menu only hide the controls; because the event is consumed, it goes no
                // further than this view.
                hide();
            }
            return true;
        }
        // Any other key shows the controls and then gets normal dispatch, which can include focus
        // movement.
        show();
        return super.dispatchKeyEvent(event);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int updateProgress() {
        // Returning 0 here means progressUpdater computes its next delay as a full 1000 ms.
        if (mediaPlayer == null || seeking) {
            return 0;
        }

        if (titleText != null && !titleText.getText().equals(fileName)) {
            titleText.setText(fileName);
        }

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (null != seekBar) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                // Multiplying by 1.0 makes the division floating point, so a position smaller than
                // the duration does not truncate to 0. Example: position 30000, duration 120000
                // and a max of 1000 give 0.25 * 1000 = 250.
                int pos = (int) (position * 1.0 / duration * seekBar.getMax());
                seekBar.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
        }

        // A duration of -1 is not cached, so the completed state keeps showing the last real
        // value.
        if (duration != -1) {
            this.duration = duration;
        }

        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }

        if (positionText != null) {
            positionText.setText(formatTime(position));
        }
        return position;
    }

    @Override
    public void showWithTimeout(int timeout) {
        if (!visible) {
            lockButton.setVisibility(View.VISIBLE);
            if (!locked) {
                showControls();
            }
            visible = true;
        }
        removeCallbacks(hideRunnable);
        if (timeout != 0) {
            postDelayed(hideRunnable, timeout);
        }

        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    @Override
    public void hide() {
        if (visible) {
            lockButton.setVisibility(View.GONE);
            if (!locked) {
                hideControls();
            }
            visible = false;
            removeCallbacks(progressUpdater);
        }
    }

    private void hideControls() {
        // Visibility is set to GONE before the fade-out starts, so the views leave the layout at
        // once while the animation plays over them.
        topBar.setVisibility(View.GONE);
        topBar.startAnimation(hideAnimation);
        bottomBar.setVisibility(View.GONE);
        bottomBar.startAnimation(hideAnimation);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.launcher_media_01) {
            handlePlayAction(0);
        } else if (id == R.id.next) {
            listener.onNext();
            EventTracker.trackEvent("media_player_page", "next", source);
        } else if (id == R.id.previous) {
            listener.onPrevious();
        } else if (id == R.id.info) {
            listener.onInfo(filePath);
        } else if (id == R.id.rotate) {
            listener.onRotate();
        } else if (id == R.id.lockMediaPlay) {
            toggleLock();
        } else if (id == R.id.more) {
            listener.onMoreClick();
        } else if (id == R.id.overlay) {
            // When the listener returns true, the overlay is removed and the video frame becomes
            // transparent again.
            boolean switchToFullScreen = listener.onOverlayClick();
            if (switchToFullScreen) {
                setOverlayVisible(false);
            }
        } else if (id == R.id.bottomspeed) {
            // Below Android 6.0 (API 23) speed changes are refused with a toast before the menu
            // opens; applySpeed checks the same limit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ToastUtils.showToast(R.string.toast_not_support_variable_speed);
                return;
            }
            showSpeedMenu();
            EventTracker.trackEvent("media_player_page", "speed_switch", source);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The popup's layout, size and gravity were chosen for the old orientation, so it is
        // dismissed rather than left in the wrong shape.
        if (null != speedPopup && speedPopup.isShowing()) {
            speedPopup.dismiss();
            speedPopup = null;
        }
    }

    private void showSpeedMenu() {
        // A new popup is built on every call. Portrait shows a full-width sheet at the bottom;
        // landscape shows a full-height panel at the end edge with its width set by its content.
        speedPopup = new FloatPopup(getContext(), ScreenUtils.getPopupWidth(getContext()));
        int gravity;
        int orientation = videoFrame.getResources().getConfiguration().orientation;
        int layoutId;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutId = R.layout.view_speedmenu_port;
            gravity = Gravity.BOTTOM;
            width = WindowManager.LayoutParams.MATCH_PARENT;
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            layoutId = R.layout.view_speedmenu_land;
            gravity = Gravity.END;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        speedPopup.show(view, width, height, gravity);
        speedPopup.setFocusable(true);

        List<TextView> speedList = new ArrayList<>(6);
        speedList.add((TextView) view.findViewById(R.id.menu_item_speed1));
        speedList.add((TextView) view.findViewById(R.id.menu_item_speed2));
        speedList.add((TextView) view.findViewById(R.id.menu_item_speed3));
        speedList.add((TextView) view.findViewById(R.id.menu_item_speed4));
        speedList.add((TextView) view.findViewById(R.id.menu_item_speed5));
        speedList.add((TextView) view.findViewById(R.id.menu_item_speed6));

        // The tapped view's position in speedList becomes the new speedIndex; for example the
        // fourth item gives index 3, which is 1.25f. The popup reference is cleared so
        // onConfigurationChanged does not touch a dismissed popup, and the hide timer restarts
        // from DEFAULT_TIMEOUT.
        View.OnClickListener clickListener = v -> {
            if (null != speedPopup && speedPopup.isShowing()) {
                speedPopup.dismiss();
            }
            speedPopup = null;

            v.setSelected(true);
            int index = speedList.indexOf(v);
            speedIndex = index;
            showWithTimeout(MediaControllerBase.DEFAULT_TIMEOUT);
            applySpeed();
            reportSpeed(SPEED_LABELS[speedIndex]);
        };
        for (int i = 0; i < speedList.size(); i++) {
            TextView item = speedList.get(i);
            item.setText(SPEED_LABELS[i]);
            item.setOnClickListener(clickListener);
            // Marks the speed now in use as selected when the menu opens.
            if (i == speedIndex) {
                item.setSelected(true);
            }
        }
    }

    /**
     * Sends the chosen speed label and the source to statistics; if building the JSON throws, the
     * event is simply not logged.
     */
    private void reportSpeed(String speed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "media_player_page");
            jsonObject.put("btn", "speed_confirm");
            jsonObject.put("from", source);
            jsonObject.put("speed", speed);
            StatisticsManager.getInstance().logRawEvent("click", jsonObject);
        } catch (JSONException e) {
        }

    }

    private void applySpeed() {
        // Below API 23 neither the listener nor the label changes, so the speed stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listener.setSpeed(SPEED_VALUES[speedIndex]);
            speedText.setText(SPEED_LABELS[speedIndex]);
        }
    }

    private void showControls() {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(showAnimation);
        topBar.setVisibility(View.VISIBLE);
        topBar.startAnimation(showAnimation);
    }


    private void toggleLock() {
        // Unlocking sets visible to false first so that show() runs the full reveal path and
        // brings the bars back. Locking calls hide() while locked is still false so that
        // hideControls runs; setting locked first would leave the bars on screen. autoHide is
        // turned off while locked.
        if (locked) {
            locked = false;
            visible = false;
            autoHide = true;
            show();
            lockButton.setImageResource(R.drawable.full_screen_lock_unlocked_btn);
        } else {
            hide();
            locked = true;
            autoHide = false;
            lockButton.setImageResource(R.drawable.full_screen_lock_locked_btn);
        }
        if (null != listener) {
            listener.onLockChanged(locked);
        }
    }

    public void setControllerListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setFrom(String from) {
        this.source = from;
    }

    /**
     * While the user drags, only the position text follows the thumb; the actual seek waits until
     * the finger is lifted. Using long arithmetic keeps duration * progress from overflowing int.
     * Example: duration 200000, progress 500 and a max of 1000 give 100000 ms, shown as "01:40".
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            MediaController.MediaPlayerControl player = mediaPlayer;
            if (null == player) {
                return;
            }
            long duration = player.getDuration();
            long newposition = (duration * progress) / ESVideoController.this.seekBar.getMax();

            if (positionText != null) {
                positionText.setText(formatTime((int) newposition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Pauses both the progress loop and the auto-hide timer for the length of the drag.
            seeking = true;
            removeCallbacks(progressUpdater);
            removeCallbacks(hideRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            MediaController.MediaPlayerControl player = mediaPlayer;
            if (null == player) {
                return;
            }
            long duration = player.getDuration();
            long newposition = (duration * bar.getProgress()) / ESVideoController.this.seekBar.getMax();
            mediaPlayer.seekTo((int) newposition);
            // seeking is cleared before show() so the progress loop that show() restarts updates
            // the bar again.
            seeking = false;
            show();
        }
    }


    @Override
    public void setPlayState(int state) {
        super.setPlayState(state);
        switch (state) {
            // playing
            case 3:
                playButton.setImageResource(R.drawable.ic_control_pause);
                show();
                setOverlayVisible(false);
                break;
            // prepared
            case 2:
                playButton.setImageResource(R.drawable.ic_control_play);
                // A timeout of 0 keeps the controls up while waiting for playback to start.
                showWithTimeout(0);
                seekBar.setProgress(0);
                break;
            // paused
            case 4:
                playButton.setImageResource(R.drawable.ic_control_play);
                // Stops the progress loop; the run method would also stop on its own because the
                // player is no longer playing.
                removeCallbacks(progressUpdater);
                break;
            // completed
            case 5:
                playButton.setImageResource(R.drawable.ic_control_play);
                // showWithTimeout posts progressUpdater before the runnable below is posted, so
                // the runnable runs after that update and both texts end up showing the full
                // cached duration.
                showWithTimeout(0);
                seekBar.setProgress(100);
                setOverlayVisible(true);
                post(() -> {
                    if (durationText != null) {
                        durationText.setText(formatTime(duration));
                    }
                    if (positionText != null) {
                        positionText.setText(formatTime(duration));
                    }
                });
                break;
        }
    }

    /**
     * Shows or hides the overlay and tints the video frame with the overlay color while it is
     * shown.
     */
    private void setOverlayVisible(boolean visible) {
        if (visible) {
            overlayLayout.setVisibility(VISIBLE);
            videoFrame.setBackgroundColor((getResources().getColor(R.color.video_overlay)));
        } else {
            overlayLayout.setVisibility(GONE);
            videoFrame.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setTopPadding(int padding) {
        if (null != topBar) {
            topBar.setPadding(0, padding, 0, 0);
        }
    }

    /**
     * The button is changed directly on the main thread; from any other thread the change is
     * posted to run on the UI thread.
     */
    public void setNextEnabled(boolean enabled) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            nextButton.setEnabled(enabled);
        } else {
            post(() -> nextButton.setEnabled(enabled));
        }
    }

    /**
     * The info button is hidden when AppFlags.infoEnabled is off or the device is an emulator. It
     * is shown only for files that are both video and playable; any other file leaves its
     * visibility as it was. The title and seek bar are reset for the new file.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        fileName = PathUtils2.getFileName(filePath);
        if (!AppFlags.infoEnabled || CommonUtils.isEmulator()) {
            infoButton.setVisibility(GONE);
        } else if (PathUtils2.isVideoFile(filePath)) {
            if (PathUtils2.isPlayableFile(filePath)) {
                infoButton.setVisibility(VISIBLE);
            }
        }
        titleText.setText(fileName);
        seekBar.setProgress(0);
    }

}
