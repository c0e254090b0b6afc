/*
 * Main auto-backup page. It shows whether image, video, file and music backup are enabled, the
 * backup account and path, and a spinning icon for each type whose scheduler state is 12. While
 * resumed, it registers with BackupScheduler as a listener for each enabled type, and it removes
 * those listeners on pause. Taps open the account chooser, the path picker, or one of the per-type
 * or advanced settings fragments inside the host activity.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;

import app.core.BackupScheduler;
import app.core.EventSource;
import app.core.StateListener;

import java.util.ArrayList;
import java.util.List;

public class AutoBackupMainFragment extends BaseAutoBackupFragment implements View.OnClickListener, StateListener {

    private TextView sourceText;
    private TextView actionText;
    private TextView pathText;

    private TextView imageStatus;
    private TextView videoStatus;
    private TextView fileStatus;
    private TextView musicStatus;

    private ImageView imageIcon;
    private ImageView videoIcon;
    private ImageView fileIcon;
    private ImageView musicIcon;

    private Animator imageAnimator;
    private Animator videoAnimator;
    private Animator fileAnimator;
    private Animator musicAnimator;

    /**
     * These flags record which listeners onResume registered, so onPause removes exactly those
     * even if the settings change while the page is shown.
     */
    private boolean imageRunning;
    private boolean videoRunning;
    private boolean musicRunning;
    private boolean fileRunning;


    /**
     * Pushes the current scheduler state through onProgress first, so the icon matches before any
     * later update arrives, and then subscribes for that type.
     */
    private void refreshStatus(int type) {
        int status = BackupScheduler.getInstance().getState(type);
        onProgress(type, 9, status);
        BackupScheduler.getInstance().addListener(type, this);
    }

    /**
     * Enabled and disabled each pick their own text and color resources.
     */
    private void setStatusText(boolean enable, TextView statusText) {
        statusText.setText(enable ? 2131820868 : 2131820920);
        statusText.setTextColor(getResources().getColor(enable ? 2131099822 : 2131099844));
    }


    /**
     * If the converted display path is null or empty, a fallback string is shown instead.
     */
    private void updatePathText(String path) {
        path = PathUtils2.toDisplayPath(path);
        if (!TextUtils.isEmpty(path)) {
            pathText.setText(path);
        } else {
            pathText.setText(2131822717);
        }
    }

    @Override
    protected void onPathChanged(String backupPath) {
        refreshSourceInfo();
    }

    @Override
    protected void showPathText(String backupPath) {
        updatePathText(backupPath);
    }

    /**
     * With no backup account, the path line shows the fallback. With an account, it shows the
     * scheduler's current backup path.
     */
    public void refreshSourceInfo() {
        FileObject fileInfo2 = AppSettings.getInstance().getBackupAccount(getActivity());
        if (fileInfo2 == null) {
            sourceText.setText(2131821223);
            actionText.setText(2131820906);
            updatePathText(null);
        } else {
            sourceText.setText(describeFolder(fileInfo2));
            actionText.setText(2131820918);
            updatePathText(BackupScheduler.getInstance().getBackupPath());
        }
    }

    @Override
    public void onProgress(int type, int total, int done) {
        // Work is posted to the main thread so progress can be reported from any caller. Updates
        // that arrive while the page is not visible are dropped.
        TaskExecutor.postToMain(() -> {
            if (!isVisible()) {
                return;
            }

            // Types are 1 image, 2 video, 3 music and 4 file, the same numbers onResume uses. A
            // done value of 12 shows the icon and starts a new rotation. Any other value hides the
            // icon and cancels the stored animator, which may still be null.
            switch (type) {
                case 1: {
                    if (done == 12) {
                        imageIcon.setVisibility(View.VISIBLE);
                        imageAnimator = startRotation(imageIcon);
                    } else {
                        imageIcon.setVisibility(View.GONE);
                        stopAnimation(imageAnimator);
                    }
                }
                break;

                case 2: {
                    if (done == 12) {
                        videoIcon.setVisibility(View.VISIBLE);
                        videoAnimator = startRotation(videoIcon);
                    } else {
                        videoIcon.setVisibility(View.GONE);
                        stopAnimation(videoAnimator);
                    }
                }
                break;

                case 3: {
                    if (done == 12) {
                        musicIcon.setVisibility(View.VISIBLE);
                        musicAnimator = startRotation(musicIcon);
                    } else {
                        musicIcon.setVisibility(View.GONE);
                        stopAnimation(musicAnimator);
                    }
                }
                break;

                case 4: {
                    if (done == 12) {
                        fileIcon.setVisibility(View.VISIBLE);
                        fileAnimator = startRotation(fileIcon);
                    } else {
                        fileIcon.setVisibility(View.GONE);
                        stopAnimation(fileAnimator);
                    }
                }
                break;
            }
        });
    }

    @Override
    public void onResult(EventSource.ProgressInfo result) {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    private Animator startRotation(View view) {
        // One full turn every 900 ms at constant speed, repeated until cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360)
                .setDuration(900);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

        return animator;
    }

    private void stopAnimation(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The account and path taps return early. Other ids fall through to choose a settings
        // fragment, and an id with no match does nothing.
        if (id == 2131296328) {
            chooseBackupFolder();
            reportPage("AbakMain", from, "swclk");
            return;
        }
        if (id == 2131296618) {
            showPathPicker();
            return;
        }

        Fragment fragment = null;
        if (id == 2131297658) {
            fragment = new ImgBackupSettingFragment();
        } else if (id == 2131299625) {
            fragment = new VideoBackupSettingFragment();
        } else if (id == 2131297369) {
            fragment = new FileBackupSettingFragment();
        } else if (id == 2131298338) {
            fragment = new MusicBackupSettingFragment();
        } else if (id == 2131299518) {
            fragment = new AdvancedSettingFragment();
        }

        // Child pages receive "AbakMain" as their origin tag, and the host activity shows them.
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "AbakMain");
            fragment.setArguments(bundle);
            ((AutoBackupActivity) getActivity()).showFragment(fragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each flag is cleared as its listener is removed, so a second pause without a resume
        // removes nothing.
        if (imageRunning) {
            BackupScheduler.getInstance().removeListener(1);
            imageRunning = false;
        }
        if (musicRunning) {
            BackupScheduler.getInstance().removeListener(3);
            musicRunning = false;
        }
        if (videoRunning) {
            BackupScheduler.getInstance().removeListener(2);
            videoRunning = false;
        }
        if (fileRunning) {
            BackupScheduler.getInstance().removeListener(4);
            fileRunning = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each enabled type is flagged and refreshed, and the refresh also adds its listener.
        FeatureSettings settings = FeatureSettings.getInstance();
        if (settings.isFileBackupEnabled()) {
            fileRunning = true;
            refreshStatus(4);
        }
        if (settings.isImageBackupEnabled()) {
            imageRunning = true;
            refreshStatus(1);
        }
        if (settings.isMusicBackupEnabled()) {
            musicRunning = true;
            refreshStatus(3);
        }
        if (settings.isVideoBackupEnabled()) {
            videoRunning = true;
            refreshStatus(2);
        }
    }

    @Override
    protected void disableOtherTypes() {
        // Restarts each of types 1 to 4 whose stored backup state equals 12, and leaves the others
        // alone.
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);
            int status = FeatureSettings.getInstance().getBackupState(type);
            if (status == 12) {
                BackupScheduler.getInstance().restartBackup(type);
            }
        }
    }

    @Override
    protected void refreshView() {
        // The status lines follow the enable flags. The account and path text is then refreshed,
        // and a show event is reported.
        FeatureSettings s = FeatureSettings.getInstance();
        setStatusText(s.isImageBackupEnabled(), imageStatus);
        setStatusText(s.isVideoBackupEnabled(), videoStatus);
        setStatusText(s.isFileBackupEnabled(), fileStatus);
        setStatusText(s.isMusicBackupEnabled(), musicStatus);
        refreshSourceInfo();
        reportPage("AbakMain", from, "show");
    }

    @Override
    protected void bindViews(View view) {
        // Sets the click listeners and caches the views. onProgress, refreshView and
        // refreshSourceInfo dereference these fields, so this has to run before any of them.
        view.findViewById(2131297658).setOnClickListener(this);
        view.findViewById(2131299625).setOnClickListener(this);
        view.findViewById(2131297369).setOnClickListener(this);
        view.findViewById(2131298338).setOnClickListener(this);
        view.findViewById(2131296328).setOnClickListener(this);
        view.findViewById(2131296618).setOnClickListener(this);
        view.findViewById(2131299518).setOnClickListener(this);
        imageStatus = view.findViewById(2131297662);
        videoStatus = view.findViewById(2131299631);
        fileStatus = view.findViewById(2131297379);
        musicStatus = view.findViewById(2131298341);
        sourceText = view.findViewById(2131296327);
        actionText = view.findViewById(2131296322);
        pathText = view.findViewById(2131296619);
        imageIcon = view.findViewById(2131297656);
        videoIcon = view.findViewById(2131299624);
        fileIcon = view.findViewById(2131297368);
        musicIcon = view.findViewById(2131298337);
    }

    @Override
    protected int getLayoutId() {
        return 2131493280;
    }

    @Override
    protected int getTitleRes() {
        return 2131820919;
    }

}
