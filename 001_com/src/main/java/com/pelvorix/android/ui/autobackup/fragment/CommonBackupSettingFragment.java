/*
 * Drives one auto-backup settings page per backup type, with types 1 to 4 used by getBackupType
 * and getStatType. It binds the rows of auto_backup_item_new. The switch starts or stops the
 * scheduler, the account row uses the base chooser, the path row opens the folder chooser with
 * request 1, and the sub-folder row opens the directory picker. Between onStart and onStop it
 * listens to BackupScheduler for this type; each callback is posted to the main thread and dropped
 * while the page is not visible. Status, progress and last-backup size are drawn from those
 * callbacks. The account's storage space is queried asynchronously for the path summary and for
 * the state event logged on destroy.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.premium.newui.DebouncedClickListener;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupFolderChooseActivity;
import com.pelvorix.android.ui.view.RollProgressBar;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileObject;

import app.core.CloseDialog;
import app.core.BackupManager;
import app.core.BackupPathInfo;
import app.core.BackupScheduler;
import app.core.ConfigUtil;
import app.core.EventSource;
import app.core.PremiumManager;
import app.core.StateListener;
import app.core.TaskEvent;
import app.core.ThemeListener;
import app.core.ThemeUiHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the backup size, the type codes, and the switch and paused state.
 */
public abstract class CommonBackupSettingFragment extends BaseAutoBackupFragment
        implements StateListener, ThemeListener {
    protected TextView statusText;
    protected TextView pathRow;
    protected CheckBox checkBox;
    private TextView folderCountView;
    protected RollProgressBar progressBar;
    private TextView summaryView;
    private TextView pathSummary;
    private TextView emptyHint;
    private TextView folderNameView;
    /**
     * Last count passed to setFolderCount; reportState logs it as pathCount.
     */
    private int folderCount = 0;
    protected ImageView iconView;
    /**
     * Display name of the chosen sub-folder, set only by showPathText; toggleBackup will not start
     * a backup while it is empty.
     */
    private String folderPath;
    /**
     * Account label from the last onPathChanged; updateSizeInfo does nothing while it is empty.
     */
    private String pathLabel;

    /**
     * Switch on: stop this type. Switch off and premium: start only if an account, at least one
     * registered path and a folder name all exist; then a paused backup is started and any other
     * state is stopped. Switch off without premium does nothing except log. The "swclk" event is
     * logged on every path that does not return early.
     */
    private void toggleBackup() {
        if (isBackupSwitchOn()) {
            isBackupPaused();
            BackupScheduler.getInstance().stopBackup(getBackupType());
        } else if (isCloudEnabled()) {
            FileObject entry = AppSettings.getInstance().getBackupAccount(getActivity());
            if (entry == null) {
                ToastUtils.showWithDuration(getActivity(), R.string.toast_no_backup_path, Toast.LENGTH_LONG);
                return;
            }
            List<BackupPathInfo> paths = BackupManager.getInstance(getActivity()).getBackupPaths(getBackupType());
            if (paths == null || paths.size() == 0) {
                ToastUtils.showWithDuration(getActivity(), R.string.toast_no_backup_path_info, Toast.LENGTH_LONG);
                return;
            }
            if (TextUtils.isEmpty(folderPath)) {
                ToastUtils.show(R.string.auto_backup_no_folder_selected);
                return;
            }
            if (isBackupPaused()) {
                BackupScheduler.getInstance().startBackup(getBackupType(), true);
            } else {
                BackupScheduler.getInstance().stopBackup(getBackupType());
            }
        }
        reportPage(getStatType(), from, "swclk");
    }

    /**
     * Turns the scheduler's last event code into a status line. Codes 9, 12, 15, 17 and 18 get
     * their own message. Code 16, any unknown code, or no event at all shows the backup size
     * instead.
     */
    private void showStatusError() {
        TaskEvent event = BackupScheduler.getInstance().getLastEvent(getBackupType());
        if (event == null) {
            showSizeStatus(getBackupSize());
            return;
        }
        switch (event.code) {
            case 9:
                showStatusText(FexApplication.getInstance().getString(R.string.auto_backup_sdcard_removed));
                break;
            case 17:
                showStatusText(FexApplication.getInstance().getString(R.string.auto_backup_module_not_accessible));
                break;
            case 16:
                showSizeStatus(getBackupSize());
                break;
            case 18:
                showStatusText(FexApplication.getInstance().getString(R.string.auto_backup_storage_capacity));
                break;
            case 15:
                showStatusText(FexApplication.getInstance().getString(R.string.auto_backup_network_unavailable));
                break;
            case 12:
                showStatusText(FexApplication.getInstance().getString(R.string.file_transfer_paste_task_paused));
                break;
            default:
                showSizeStatus(getBackupSize());
                break;
        }
    }

    private void syncBackupState() {
        // Apply the scheduler's current state, then show its progress or the last backup size
        int state = BackupScheduler.getInstance().getState(getBackupType());
        // Feeds the current state through onProgress, with event 9, so the first render uses the
        // same code as live updates.
        onProgress(getBackupType(), 9, state);
        // State 12 is the one for which onProgress shows the progress bar, so the last progress is
        // replayed to fill the text.
        if (state == 12) {
            EventSource.ProgressInfo progress = BackupScheduler.getInstance().getProgress(getBackupType());
            if (progress != null) {
                onResult(progress);
            }
        } else {
            showSizeStatus(getBackupSize());
        }
    }

    /**
     * Error styling: accent colour plus a stop icon. showSizeStatus resets both.
     */
    private void showStatusText(String text) {
        statusText.setText(text);
        statusText.setTextColor(getActivity().getResources().getColor(R.color.unlock_content_color));
        statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_auto_backup_stop), null, null, null);
    }

    /**
     * Shows the account label, then adds free and total space once the asynchronous query answers.
     * The answer is posted to the main thread and dropped if the fragment has been detached or its
     * activity is finishing.
     */
    @SuppressLint("StringFormatMatches")
    private void updateSizeInfo() {
        if (TextUtils.isEmpty(pathLabel)) {
            return;
        }
        FileObject entry = AppSettings.getInstance().getBackupAccount(getActivity());
        if (entry == null) {
            pathSummary.setText(pathLabel);
            return;
        }
        String path = entry.getPath();
        ConfigUtil.queryStorageSpace(getActivity(), path, info -> TaskExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || ESActivity.isActivityFinished(getContext())) {
                    return;
                }
                // An unknown or zero total leaves the plain label.
                if (info == null || info.getTotalSpace() <= 0) {
                    pathSummary.setText(pathLabel);
                } else {
                    // bytes to GB
                    float available = 1.0f * info.getAvailableSpace() / 1024.0f / 1024.0f / 1024.0f;
                    float total = 1.0f * info.getTotalSpace() / 1024.0f / 1024.0f / 1024.0f;
                    String spaceText = getString(R.string.available_space, available, total);
                    SpannableString styled = new SpannableString(pathLabel + " " + spaceText);
                    // Only the appended space text is greyed. With the label "smb:Backup" (10
                    // characters), the span runs from index 10 to the end.
                    styled.setSpan(new ForegroundColorSpan(0x66000000), pathLabel.length(), styled.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pathSummary.setText(styled);
                }
            }
        }), true);
    }

    /**
     * Checks on a pool thread whether this type's backup folder exists. If it exists, it is opened
     * in the explorer. If it is missing, a local or external-storage account gets it created, and
     * any other account gets a toast. A FileSystemException from the check is dropped with no
     * message.
     */
    private void openBackupFolder() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FileObject entry = AppSettings.getInstance().getBackupAccount(activity);
        if (entry == null) {
            // With no account, the message depends on whether anything has been backed up yet.
            ToastUtils.showWithDuration(activity,
                    getBackupSize() > 0 ? R.string.no_storage_device_configured : R.string.no_backup_path_configured,
                    Toast.LENGTH_SHORT);
            return;
        }
        String target = BackupScheduler.getInstance().getBackupFolderPath(activity, getBackupType());
        TaskExecutor.executePooled(() -> {
            try {
                if (!FileSystemManager.getInstance().exists(target)) {
                    if (PathUtils2.isLocalPath(entry.getPath()) || PathUtils2.isExternalStoragePath(entry.getPath())) {
                        createBackupFolder(activity, target);
                    } else {
                        TaskExecutor.postToMain(() -> {
                            if (ESActivity.isActivityFinished(getContext())) {
                                return;
                            }
                            ToastUtils.show(R.string.no_backup_path_configured);
                        });
                    }
                    return;
                }
                TaskExecutor.postToMain(() -> openInExplorer(target));
            } catch (FileSystemException ignored) {
            }
        });
    }

    /**
     * Runs on the pool thread. It makes the backup root directory, not the target itself, and
     * opens the target only if it exists afterwards. Any failure shows the not-configured toast on
     * the main thread.
     */
    private void createBackupFolder(Activity activity, String target) {
        String root = BackupScheduler.getInstance().getBackupRootPath(activity);
        if (TextUtils.isEmpty(root)) {
            ToastUtils.show(R.string.no_backup_path_configured);
            return;
        }
        try {
            FileSystemManager.getInstance().mkdirs(root);
            if (FileSystemManager.getInstance().exists(target)) {
                TaskExecutor.postToMain(() -> openInExplorer(target));
            } else {
                TaskExecutor.postToMain(() -> ToastUtils.showWithDuration(activity,
                        R.string.no_backup_path_configured, Toast.LENGTH_SHORT));
            }
        } catch (FileSystemException e) {
            TaskExecutor.postToMain(() -> ToastUtils.showWithDuration(activity,
                    R.string.no_backup_path_configured, Toast.LENGTH_SHORT));
        }
    }

    /**
     * Builds prefix plus "current/total" and colours the done count, located by its first
     * occurrence in the text. For example, "3" and "12" give prefix + "3/12".
     */
    private CharSequence buildProgressText(String current, String total) {
        String summary = getString(R.string.auto_backup_progress_prefix) + current + "/" + total;
        SpannableString styled = new SpannableString(summary);
        int start = summary.indexOf(current);
        int end = start + current.length();
        styled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.backup_progress_text_color)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * Page name for analytics. An unknown type gives "".
     */
    private String getStatType() {
        switch (getBackupType()) {
            case 2:
                return "AbakVideo";
            case 1:
                return "AbakImg";
            case 3:
                return "AbakAudio";
            case 4:
                return "AbakFolder";
            default:
                return "";
        }
    }

    private void showEmptySummary() {
        if (summaryView != null) {
            summaryView.setText(R.string.auto_backup_cloud_summary_disable);
        }
    }

    /**
     * Pads the summary with two spaces. Without premium, one more space is added and covered by an
     * image span showing the complaint icon, so "Abc" becomes "Abc   " with the icon on the last
     * character.
     */
    private void updateSummaryIcon() {
        String summary = summaryView.getText().toString() + "  ";
        if (isCloudEnabled()) {
            summaryView.setText(summary);
        } else {
            SpannableString styled = new SpannableString(summary + " ");
            styled.setSpan(new ImageSpan(FexApplication.getInstance(), R.drawable.complaint_icon),
                    summary.length(), summary.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            summaryView.setText(styled);
        }
    }

    /**
     * A positive size shows the formatted total. Zero or less shows a type-specific "never backed
     * up" message; type 1 and unknown types use the generic one.
     */
    private void showSizeStatus(long bytes) {
        statusText.setTextColor(getActivity().getResources().getColor(R.color.txt_state_normal_color));
        statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (bytes > 0) {
            statusText.setText(getString(R.string.auto_backup_folder_size_prefix, FileUtils.formatSize(bytes)));
        } else {
            int resId = R.string.autobackup_last_time_none;
            switch (getBackupType()) {
                case 2:
                    resId = R.string.autobackup_last_time_none_video;
                    break;
                case 1:
                    resId = R.string.autobackup_last_time_none;
                    break;
                case 3:
                    resId = R.string.autobackup_last_time_none_music;
                    break;
                case 4:
                    resId = R.string.autobackup_last_time_none_folder;
                    break;
                default:
                    break;
            }
            statusText.setText(getResources().getString(resId));
        }
    }

    /**
     * Reuses the running explorer if there is one. Otherwise it starts a new explorer with
     * CLEAR_TOP and the path as data. Either way the host activity then finishes.
     */
    private void openInExplorer(String path) {
        Activity activity = getActivity();
        if (activity != null && !ESActivity.isActivityFinished(activity)) {
            FileExplorerActivity explorer = FileExplorerActivity.getInstance();
            if (explorer == null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(activity, FileExplorerActivity.class);
                intent.setData(Uri.parse(path));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                explorer.closeDrawer();
                explorer.openPath(path);
            }
            activity.finish();
        }
    }

    /**
     * Zero or negative counts clear the label instead of showing "0".
     */
    public void setFolderCount(int count) {
        folderCount = count;
        if (count > 0) {
            folderCountView.setText(getResources().getString(R.string.folder_count_text, count));
        } else {
            folderCountView.setText("");
        }
    }

    /**
     * Switch state and account are read now, but the event is logged only after the asynchronous
     * space query returns. A null account sends a null path, and a null answer logs capacity 0.
     */
    protected void reportState() {
        String type = getStatType();
        JSONObject obj = new JSONObject();
        final boolean enabled = isBackupSwitchOn();
        final FileObject entry = AppSettings.getInstance().getBackupAccount(getActivity());
        final boolean available = entry != null;
        String name = entry == null ? null : entry.getPath();
        ConfigUtil.queryStorageSpace(getActivity(), name, info -> {
            float gb = 0.0f;
            if (info != null) {
                gb = 1.0f * info.getTotalSpace() / 1024.0f / 1024.0f / 1024.0f;
            }
            try {
                obj.put("page", type);
                obj.put("switchOpen", enabled);
                obj.put("accSled", available);
                obj.put("accCapc", gb);
                obj.put("pathCount", folderCount);
                StatisticsManager.getInstance().logEventSafe("abakState", obj);
            } catch (Exception ignored) {
            }
        }, true);
    }

    protected abstract long getBackupSize();

    /**
     * Passed to the folder chooser activity as its type.
     */
    protected abstract int getFolderTypeCode();

    /**
     * Key for BackupScheduler listeners and states and for BackupManager paths; must be 1 to 4 for
     * disableOtherTypes.
     */
    public abstract int getBackupType();

    protected abstract boolean isBackupSwitchOn();

    protected abstract boolean isBackupPaused();

    /**
     * An empty label resets the summary and hint and passes null to showPathText, which falls back
     * to the default label. A non-empty label starts the space query and shows the scheduler's
     * sub-folder name.
     */
    @Override
    protected void onPathChanged(String path) {
        pathLabel = path;
        if (TextUtils.isEmpty(path)) {
            pathSummary.setText(R.string.path_unset_summary);
            emptyHint.setText(R.string.desc_unset_summary);
            showPathText(null);
        } else {
            pathSummary.setText(path);
            emptyHint.setText(R.string.desc_set_summary);
            updateSizeInfo();
            showPathText(BackupScheduler.getInstance().getSubFolderName());
        }
    }

    /**
     * folderPath changes only when a display name exists, so an empty name keeps the previous
     * value while the view shows the default label.
     */
    @Override
    protected void showPathText(String path) {
        String name = PathUtils2.getDisplayName(path);
        if (!TextUtils.isEmpty(name)) {
            folderNameView.setText(name);
            folderPath = name;
        } else {
            folderNameView.setText(R.string.auto_backup_chosen_folder_label);
        }
    }

    /**
     * Starting a backup from the switch requires premium.
     */
    protected boolean isCloudEnabled() {
        return PremiumManager.getInstance().isPremium();
    }

    /**
     * State 13 shows the size and refreshes the space. State 14 hides the bar and shows the error.
     * Other states leave the view as it is.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        TaskExecutor.postToMain(() -> {
            if (!isVisible()) {
                return;
            }
            int state = BackupScheduler.getInstance().getState(getBackupType());
            if (state == 13) {
                showSizeStatus(getBackupSize());
                updateSizeInfo();
            } else if (state == 14) {
                progressBar.setVisibility(View.INVISIBLE);
                showStatusError();
            }
        });
    }

    /**
     * Only the state decides what is drawn. States -1, 13 and unknown show the size. State 10
     * shows paused. State 12 shows the bar and leaves the text for onResult. State 14 shows the
     * error.
     */
    @Override
    public void onProgress(int type, int event, int state) {
        TaskExecutor.postToMain(() -> {
            if (!isVisible()) {
                return;
            }
            switch (state) {
                case -1:
                    progressBar.setVisibility(View.INVISIBLE);
                    showSizeStatus(getBackupSize());
                    break;
                case 10:
                    progressBar.setVisibility(View.INVISIBLE);
                    statusText.setTextColor(getActivity().getResources().getColor(R.color.txt_state_normal_color));
                    statusText.setText(R.string.auto_backup_paused);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 12:
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setTextColor(getActivity().getResources().getColor(R.color.txt_state_normal_color));
                    statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 13:
                    progressBar.setVisibility(View.INVISIBLE);
                    showSizeStatus(getBackupSize());
                    break;
                case 14:
                    progressBar.setVisibility(View.INVISIBLE);
                    showStatusError();
                    break;
                default:
                    progressBar.setVisibility(View.INVISIBLE);
                    showSizeStatus(getBackupSize());
                    break;
            }
        });
    }

    @Override
    public void onResult(EventSource.ProgressInfo info) {
        if (info == null) {
            return;
        }
        TaskExecutor.postToMain(() -> {
            if (!isVisible()) {
                return;
            }
            // Counts are cast to int. A total of 0 is skipped to avoid dividing by zero. For
            // example, 3 done of 12 gives progress 0.25 and the text "3/12".
            int total = (int) info.doneCount;
            int max = (int) info.totalCount;
            if (max > 0) {
                progressBar.setProgress((1.0f * total) / max);
                statusText.setText(buildProgressText(String.valueOf(total), String.valueOf(max)));
            }
        });
    }

    @Override
    public void onBusyChanged(boolean enabled) {
        // Any busy change resets the summary to the disabled text, whatever the flag is.
        showEmptySummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the path row. The new folder count is shown and this type's backup
        // is restarted. Other codes go to the base class, which handles request 2.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            int count = data.getIntExtra("extra_folder_count", 0);
            setFolderCount(count);
            BackupScheduler.getInstance().restartBackup(getBackupType());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the premium listener added in refreshView; the final state event follows.
        PremiumManager.getInstance().removeListener(this);
        reportState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSizeInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs before registering, so the view shows the current state even if no callback
        // arrives soon. The listener is removed in onStop.
        syncBackupState();
        BackupScheduler.getInstance().addListener(getBackupType(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BackupScheduler.getInstance().removeListener(getBackupType());
    }

    /**
     * Restarts every other type whose state is 12, then always restarts this type. For example,
     * type 2 checks types 1, 3 and 4. The list holds Integer values, so remove(int) deletes by
     * position, which is why the index is looked up first. A type outside 1 to 4 gives index -1
     * and remove throws.
     */
    @Override
    protected void disableOtherTypes() {
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        int type = getBackupType();
        int index = types.indexOf(type);
        types.remove(index);
        for (int i = 0; i < types.size(); i++) {
            int other = types.get(i);
            if (BackupScheduler.getInstance().getState(other) == 12) {
                BackupScheduler.getInstance().restartBackup(other);
            }
        }
        BackupScheduler.getInstance().restartBackup(type);
    }

    /**
     * Runs from onActivityCreated after bindViews. It also shows the backup guide dialog once,
     * guarded by FeatureSettings, registers the premium listener and logs "show".
     */
    @Override
    protected void refreshView() {
        FileObject entry = AppSettings.getInstance().getBackupAccount(getActivity());
        onPathChanged(entry != null ? describeFolder(entry) : "");
        List<BackupPathInfo> paths = BackupManager.getInstance(getActivity()).getBackupPaths(getBackupType());
        setFolderCount(paths != null ? paths.size() : 0);
        if (FeatureSettings.getInstance().needShowBackupGuide()) {
            FeatureSettings.getInstance().setBackupGuideShown();
            new CloseDialog(getActivity()).show();
        }
        updateSummaryIcon();
        PremiumManager.getInstance().addListener(this);
        reportPage(getStatType(), from, "show");
    }

    @Override
    protected void bindViews(View root) {
        iconView = root.findViewById(R.id.iconView);
        statusText = root.findViewById(R.id.status);
        pathRow = root.findViewById(R.id.storage_path_sled);
        checkBox = root.findViewById(R.id.checkbox);
        folderCountView = root.findViewById(R.id.folder_count_text);
        progressBar = root.findViewById(R.id.backup_progress);
        View switchRow = root.findViewById(R.id.switch_btn_sled);
        View pathChooser = root.findViewById(R.id.storage_path_choose);
        View cloudChooser = root.findViewById(R.id.backup_account_choose);
        View subFolderChooser = root.findViewById(R.id.sub_folder_choose);
        summaryView = root.findViewById(R.id.summary);
        pathSummary = root.findViewById(R.id.default_path_summary);
        emptyHint = root.findViewById(R.id.desc_empty_hint);
        folderNameView = root.findViewById(R.id.folder_name_text_view);
        // Debounced so repeated taps do not start several folder checks at once.
        pathRow.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                openBackupFolder();
            }
        });
        cloudChooser.setOnClickListener(v -> {
            chooseBackupFolder();
            reportPage(getStatType(), from, "acclk");
        });
        pathChooser.setOnClickListener(v -> {
            // Request code 1 matches the branch in onActivityResult.
            AutoBackupFolderChooseActivity.startForResult(this, getFolderTypeCode(), 1);
            reportPage(getStatType(), from, "pathclk");
        });
        subFolderChooser.setOnClickListener(v -> showPathPicker());
        switchRow.setOnClickListener(v -> toggleBackup());
    }

    @Override
    public void onStatusChanged(boolean forceUpdate, boolean focus) {
        ThemeUiHelper.notifyStatusChanged(this, forceUpdate, focus);
    }

    @Override
    public void onFinish() {
        ThemeUiHelper.onFinish(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.auto_backup_item_new;
    }
}
