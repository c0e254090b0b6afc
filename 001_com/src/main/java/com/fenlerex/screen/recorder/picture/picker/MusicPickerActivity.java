/*
 * Lets the user choose one audio track from a local-music page and an online-music page, preview
 * it, and return it to the caller. Both fragments send add and play clicks back through
 * AudioClickListener. An add click either checks that a local file can be played or downloads an
 * online one, then the activity finishes with the chosen AudioInfo in a RESULT_OK intent under
 * "SELECTED_MEDIAS". Preview runs through the shared AudioPlayer, whose listener writes the play
 * state into selectedAudio and redraws that item's row using playGroupIndex and playChildIndex.
 * The downloading flag blocks new clicks while a download or its confirmation prompt is open, and
 * the header text arrives through a local broadcast.
 */
package com.fenlerex.screen.recorder.picture.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.util.AudioFileTypes;
import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.AudioClickListener;
import com.fenlerex.screen.recorder.picture.picker.data.AudioInfo;
import com.fenlerex.screen.recorder.picture.picker.fragment.LocalMusicFragment;
import com.fenlerex.screen.recorder.picture.picker.fragment.OnlineMusicFragment;
import com.fenlerex.screen.recorder.picture.picker.widget.AudioPlayer;
import com.fenlerex.screen.recorder.ui.DuTabLayout;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.NetworkUtil;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.EditStateHelper;

import app.core.DownloadListeners;
import app.core.FileDownloadTask;
import app.core.DrawableIds;
import app.core.MediaStoreUtils;
import app.core.OnlineMusicFileManager;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AudioClickListener so both pages send their add and play clicks here; all selection,
 * preview and download state lives in this activity.
 */
public class MusicPickerActivity extends BaseActivity implements AudioClickListener {
    private static final String TAG = "MusicPickerActivity";

    private ViewPager viewPager;
    /**
     * Page 0 of the pager. Its adapter redraws rows with refreshItemAt, while the online adapter
     * uses refreshItem.
     */
    private LocalMusicFragment localFragment;
    /**
     * Page 1, built from the launching intent's extras; every download callback redraws rows
     * through its adapter.
     */
    private OnlineMusicFragment onlineFragment;

    private TextView titleView;
    /**
     * Either "local" or "online", following the selected page; refreshItem and reportPlayFailure
     * use it to pick the adapter and to build the event key.
     */
    private String mode;

    /**
     * Shared instance from AudioPlayer.getInstance(). It is stopped whenever the activity pauses
     * or stops or a tab changes, and released in onDestroy.
     */
    private AudioPlayer audioPlayer;
    /**
     * Item currently being previewed, or null. The player listener clears it on completion, stop
     * or error, and startPlayback compares against it to tell a new item from a repeated click.
     */
    private AudioInfo selectedAudio;

    /**
     * Row of the previewed item as returned by computeIndexes; the player listener redraws this
     * row on every state change.
     */
    private int playGroupIndex;
    private int playChildIndex;

    /**
     * True from the moment an online download is requested until it succeeds, fails or is
     * cancelled, or until its prompt is declined or dismissed; while it is set, add and play
     * clicks only show a toast.
     */
    private boolean downloading = false;

    /**
     * Key 0 is the local page and key 1 the online page. Each value is a {group, child} pair saved
     * when that page is left and consumed when it is shown again.
     */
    private SparseArray<Integer[]> pendingPositions = new SparseArray<>(); // at local and online page for refresh

    /**
     * mode starts as "local" because the pager opens on page 0. The receiver is registered last,
     * after initViews has assigned titleView, which the receiver writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioPlayer = AudioPlayer.getInstance();
        mode = "local";
        setContentView(ResourceIds.durec_video_edit_music_picker_layout);
        initViews();
        initTabs();
        registerTitleReceiver();
    }

    /**
     * Releases the shared player and removes the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioPlayer.release();
        unregisterTitleReceiver();
    }

    /**
     * Stops any preview as soon as the activity is paused; onStop below stops it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        audioPlayer.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        audioPlayer.stop();
    }

    /**
     * The back button finishes without calling setResult, so the caller receives RESULT_CANCELED
     * and no selection.
     */
    private void initViews() {
        findViewById(ViewIds.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(ViewIds.durec_title);
    }

    /**
     * The order of the fragment list fixes the page indexes: local is 0 and online is 1, which
     * onPageSelected and the pendingPositions keys depend on.
     */
    private void initTabs() {
        viewPager = (ViewPager) findViewById(ViewIds.durec_view_pager);
        DuTabLayout musicTabBar = (DuTabLayout) findViewById(ViewIds.durec_music_tab_bar);
        localFragment = LocalMusicFragment.newInstance(null);
        localFragment.setSelectListener(this);
        onlineFragment = (OnlineMusicFragment) Fragment.instantiate(this, OnlineMusicFragment.class.getName(), getIntent().getExtras());
        onlineFragment.setItemListener(this);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(localFragment);
        fragments.add(onlineFragment);
        MusicPagerAdapter pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy the other page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a switch to the online page, mode changes first. The current play row is then
                // saved under key 0 unless an entry is already pending there, and any row saved
                // for the online page is redrawn and dropped.
                if (position == 1) {
                    mode = "online";
                    onlineFragment.sendTitleBroadcast();

                    // Example: previewing local row {2, 5} and then swiping to online stores {2,
                    // 5} under 0; swiping back redraws local row {2, 5} and removes the entry.
                    if (pendingPositions.get(0) == null) {
                        pendingPositions.put(0, new Integer[]{playGroupIndex, playChildIndex});
                    }
                    Integer[] position1 = pendingPositions.get(1);
                    if (position1 != null) {
                        onlineFragment.getMusicAdapter().refreshItem(position1[0], position1[1]);
                        pendingPositions.remove(1);
                    }

                    reportTabEvent("online_music");
                } else if (position == 0) {
                    // Mirror of the online branch with the keys swapped; the local adapter is
                    // redrawn with refreshItemAt.
                    mode = "local";
                    localFragment.updateTitle();

                    if (pendingPositions.get(1) == null) {
                        pendingPositions.put(1, new Integer[]{playGroupIndex, playChildIndex});
                    }
                    Integer[] position0 = pendingPositions.get(0);
                    if (position0 != null) {
                        localFragment.getMusicAdapter().refreshItemAt(position0[0], position0[1]);
                        pendingPositions.remove(0);
                    }

                    reportTabEvent("local_music");
                }
                // This runs after mode has changed, so any refreshItem the player's stop callback
                // makes targets the newly selected page; the saved pendingPositions entry covers
                // the page just left.
                audioPlayer.stop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        musicTabBar.setupWithViewPager(viewPager);
        // These labels assume the setup produced exactly two tabs, matching the two fragments.
        musicTabBar.getTabAt(0).setText(StringIds.durec_local_music);
        musicTabBar.getTabAt(1).setText(StringIds.durec_online_music);
        reportTabEvent("online_music");
    }

    private void reportTabEvent(String tabName) {
    }

    @Override
    public String getPageName() {
        return "音频选择页面";
    }

    /**
     * Add click from either page. computeIndexes turns the click position into the item's index
     * pair, then online items are downloaded and local items are checked for playback.
     */
    @Override
    public void onAddClick(boolean isOnline, int groupIndex, final int itemIndex, AudioInfo audio) {
        if (downloading) {
            ToastUtils.show(StringIds.durec_download_online_music_toast);
            return;
        }
        prepareRefresh(itemIndex);
        final int[] positions = computeIndexes(isOnline, groupIndex, itemIndex, audio);
        if (isOnline) {
            downloadMusic(positions[0], positions[1], audio);
        } else {
            addLocalMusic(positions[0], positions[1], audio);
        }
    }

    /**
     * Example: online with selectedCategoryId 5 and the name "song" gives "online_5_song"; local
     * with the same name gives "local_song".
     */
    private String buildEventKey(boolean isOnline, String displayName) {
        return (isOnline ? "online" : "local") + (isOnline ? "_" + OnlineMusicFragment.selectedCategoryId : "") + "_" + displayName;
    }

    /**
     * Returns the same pair for an item whichever group it was clicked in. The first slot is its
     * position in group 0's list, the slot that indexInAll or indexInAllFolder report; the second
     * is its position inside its own category or folder. Example: a click in group 0 at index 7
     * with indexInCategory 2 gives {7, 2}, and a click in group 3 at index 2 with indexInAll 7
     * also gives {7, 2}.
     */
    private int[] computeIndexes(boolean isOnline, int groupIndex, int childIndex, AudioInfo audio) {
        int groupIdx;
        int childIdx;
        if (groupIndex == 0) {
            groupIdx = childIndex;
            if (isOnline) {
                childIdx = onlineFragment.getMusicAdapter().indexInCategory(audio);
            } else {
                childIdx = localFragment.getMusicAdapter().indexInFolder(audio);
            }
        } else {
            groupIdx = isOnline ? onlineFragment.getMusicAdapter().indexInAll(audio) : localFragment.getMusicAdapter().indexInAllFolder(audio);
            childIdx = childIndex;
        }
        RecorderLog.logInfo(TAG, "dirIndex=" + groupIndex + ", " + groupIdx + ", " + childIdx);
        return new int[]{groupIdx, childIdx};
    }

    private void prepareRefresh(int targetIndex) {
    }

    /**
     * Uses prepareWithResult to test whether the file plays before returning it. An unplayable
     * file shows a toast and gets a format report, and the picker stays open.
     */
    private void addLocalMusic(int groupIndex, int childIndex, final AudioInfo audio) {
        audioPlayer.stop();
        audioPlayer.prepareWithResult(audio.getPath(), new AudioPlayer.ResultCallback() {
            @Override
            public void onResult(boolean success, String errorMsg) {
                if (success) {
                    // A zero duration is replaced by the one FileUtils reads from the file before
                    // the audio is returned.
                    if (audio.getAudioDuration() == 0L) {
                        audio.setAudioDuration(FileUtils.getVideoDuration(audio.getPath()));
                    }
                    finishWithSelection(audio);
                } else {
                    RecorderLog.logInfo(TAG, "add music,type is not supported.");
                    ToastUtils.show(StringIds.durec_nonsupport_music);
                    reportPlayError(audio.getPath(), errorMsg);
                }
            }
        });
    }

    /**
     * The result list is empty when audio is null and otherwise holds one item. finish() only
     * schedules the close, so the event log after it still runs.
     */
    private void finishWithSelection(AudioInfo audio) {
        ArrayList<AudioInfo> mediaModels = new ArrayList<>();
        if (audio != null) {
            mediaModels.add(audio);
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("SELECTED_MEDIAS", mediaModels);
        setResult(RESULT_OK, intent);
        finish();

        logEvent("music_select_suc", mode);
    }

    /**
     * onDownloadSuccess sets the valid flag together with the local path, so an audio already
     * marked valid goes straight to the success path without any network access.
     */
    private void downloadMusic(final int groupIndex, final int childIndex, final AudioInfo audio) {
        if (audio.isValid()) {
            onDownloadSuccess(groupIndex, childIndex, audio, audio.getPath());
            return;
        }
        if (NetworkUtil.isNetworkConnected(this)) {
            // The flag is set before the dialog is shown, so that further clicks are blocked while
            // it is open. The cancel button clears it again, and so does dismissing the dialog with
            // Back or an outside tap.
            downloading = true;
            // The prompt appears only for network type 4 and only until the user has confirmed
            // once. That confirmation is kept in the static OnlineMusicFragment.isMusicActive,
            // which the play prompt shares, so one confirmation skips both prompts afterwards.
            if (NetworkUtil.getNetworkType(this) == 4
                    && !OnlineMusicFragment.isMusicActive) {
                showConfirmDialog(this, getString(StringIds.durec_mobile_network_download_prompt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnlineMusicFragment.isMusicActive = true;
                        dialog.dismiss();
                        startDownload(groupIndex, childIndex, audio);
                        logEvent("musicdown_nowifi_ok", null);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloading = false;
                        dialog.dismiss();
                        ToastUtils.show(StringIds.durec_download_music_cancel);
                    }
                });
                logEvent("musicdown_nowifi", null);
            } else {
                startDownload(groupIndex, childIndex, audio);
            }
        } else {
            // Without a network the flag is never set, so only a toast and a failure report
            // follow.
            ToastUtils.show(StringIds.durec_fail_download_music);
            reportDownloadFailure(audio.getDisplayName(), "error no network");
        }
    }

    /**
     * Marks the row PREPARED, then tests the audio's current remote path with the player; the
     * download task is built and started only if that test succeeds. On a failed test the state
     * goes back to COMPLETED and the flag is cleared here, because no task will clear it.
     */
    private void startDownload(final int groupIndex, final int childIndex, final AudioInfo audio) {
        audio.setDownloadState(AudioInfo.DownloadState.PREPARED);
        onlineFragment.getMusicAdapter().refreshItem(groupIndex, childIndex);
        audioPlayer.stop();
        audioPlayer.prepareWithResult(audio.getPath(), new AudioPlayer.ResultCallback() {
            @Override
            public void onResult(boolean success, String errorMsg) {
                RecorderLog.logInfo(TAG, audio.getPath() + " isSupport:" + success);
                if (success) {
                    createDownloadTask(groupIndex, childIndex, audio).start();
                } else {
                    ToastUtils.show(StringIds.durec_nonsupport_music);
                    audio.setDownloadState(AudioInfo.DownloadState.COMPLETED);
                    onlineFragment.getMusicAdapter().refreshItem(groupIndex, childIndex);
                    downloading = false;
                }
            }
        });
    }

    /**
     * Builds a task from the save path that OnlineMusicFileManager derives from the display name
     * and from the audio's current path. Every final callback clears downloading, and failure and
     * cancel also reset rank and state so the item can be tried again.
     */
    private FileDownloadTask createDownloadTask(final int groupIndex, final int childIndex, final AudioInfo audio) {
        String targetPath = OnlineMusicFileManager.getInstance().buildSavePath(audio.getDisplayName());
        RecorderLog.logInfo(TAG, "saved file path:" + targetPath);
        return new FileDownloadTask(targetPath, audio.getPath(), TAG, new DownloadListeners.DownloadCallback() {

            @Override
            public void onStart() {

            }

            // Progress is stored in the audio's rank field along with the DOWNLOADING state, and
            // the row at the captured indexes is redrawn on each update.
            @Override
            public void onProgress(int progress) {
                RecorderLog.logInfo(TAG, "download update progress:" + progress
                        + ", pos=" + childIndex + ", " + groupIndex);
                audio.setDownloadState(AudioInfo.DownloadState.DOWNLOADING);
                audio.setRank(progress);
                onlineFragment.getMusicAdapter().refreshItem(groupIndex, childIndex);
            }

            @Override
            public void onSuccess(String filePath) {
                // onDownloadSuccess finishes the activity; the flag is cleared after it returns.
                onDownloadSuccess(groupIndex, childIndex, audio, filePath);
                downloading = false;
            }

            @Override
            public void onFailure(String message) {
                RecorderLog.logInfo(TAG, "download failed.");
                audio.setRank(0);
                audio.setDownloadState(AudioInfo.DownloadState.COMPLETED);
                onlineFragment.getMusicAdapter().refreshItem(groupIndex, childIndex);
                downloading = false;
                ToastUtils.show(StringIds.durec_fail_download_music);
                reportDownloadFailure(audio.getDisplayName(), message);
            }

            @Override
            public void onCancel() {
                RecorderLog.logInfo(TAG, "download cancel");
                audio.setRank(0);
                audio.setDownloadState(AudioInfo.DownloadState.COMPLETED);
                onlineFragment.getMusicAdapter().refreshItem(groupIndex, childIndex);
                downloading = false;
            }
        });
    }

    /**
     * Shared by fresh downloads and by already-valid items, where path is the audio's own path.
     * The audio is switched to the local file, marked valid and given that file's duration before
     * it is returned, and the file is then handed off for a media-store record.
     */
    private void onDownloadSuccess(int groupIndex, int childIndex, AudioInfo audio, String path
    ) {
        RecorderLog.logInfo(TAG, "downlaod success, position = " + childIndex + "," + path);
        audio.setDownloadState(AudioInfo.DownloadState.COMPLETED);
        audio.setPath(path);
        audio.setValid(true);
        audio.setAudioDuration(FileUtils.getVideoDuration(path));
        onlineFragment.getMusicAdapter().refreshItem(groupIndex, childIndex);
        finishWithSelection(audio);
        logEvent("music_select_suc", mode);
        logEvent("musicdown_success", "online");

        reportMusicUsage(path);
    }

    /**
     * The parameter is copied to a final local because older Java lets an anonymous Runnable
     * capture only final variables; the insert itself is handed to ThreadHelper.execute.
     */
    private void reportMusicUsage(String path) {
        final String tempPath = path;
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                MediaStoreUtils.insertAudioRecord(tempPath);
            }
        });
    }

    /**
     * Reuses the emoji dialog layout with its title hidden, showing only the icon and the message.
     * The caller supplies both button handlers, and each handler dismisses the dialog itself.
     */
    private void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener onPositiveClicked, DialogInterface.OnClickListener onNegativeClicked) {
        View customView = LayoutInflater.from(context).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        customView.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        ((ImageView) customView.findViewById(ViewIds.emoji_icon)).setImageResource(DrawableIds.durec_delete_dialog_icon);
        ((TextView) customView.findViewById(ViewIds.emoji_message)).setText(message);

        DurecDialog.Builder builder = new DurecDialog.Builder(context);
        builder.setCustomView(customView);
        builder.setPositiveButton(StringIds.durec_common_confirm, onPositiveClicked);
        builder.setNegativeButton(StringIds.durec_common_cancel, onNegativeClicked);
        // Only the positive handler grants mobile-data consent. Back or an outside tap cancels the
        // dialog without calling either listener, but clears the busy flag a download has set.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloading = false;
            }
        });
        builder.show();
    }

    /**
     * Preview click. It uses the same guard and the same index pair as onAddClick; online items go
     * through the network check and local ones play directly.
     */
    @Override
    public void onPlayClick(boolean isOnline, int groupIndex, int childIndex, AudioInfo audio) {
        if (downloading) {
            ToastUtils.show(StringIds.durec_download_online_music_toast);
            return;
        }
        if (audioPlayer.isCurrentSource(audio.getPath())) {
            onAlreadyPlaying();
        } else {
            showPendingState(isOnline, childIndex);
        }

        int[] positions = computeIndexes(isOnline, groupIndex, childIndex, audio);
        if (isOnline) {
            playWithNetworkCheck(positions[0], positions[1], audio);
        } else {
            playMusic(positions[0], positions[1], audio);
        }
    }

    private void onAlreadyPlaying() {
    }

    private void showPendingState(boolean isOnline, int childIndex) {
    }

    /**
     * Follows the same prompt rule as downloadMusic, but playing never sets downloading, so the
     * cancel handler has nothing to clear. With no connection, a toast is shown and the failure is
     * reported with code 3.
     */
    private void playWithNetworkCheck(final int groupIndex, final int childIndex, final AudioInfo audio) {
        if (NetworkUtil.isNetworkConnected(this)) {
            if (NetworkUtil.getNetworkType(this) == 4
                    && !OnlineMusicFragment.isMusicActive) {
                // show a confirm dialog
                showConfirmDialog(this, getString(StringIds.durec_mobile_network_play_prompt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnlineMusicFragment.isMusicActive = true;
                        startPlayback(groupIndex, childIndex, audio);
                        dialog.dismiss();
                        logEvent("musicplay_nowifi_ok", null);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.show(StringIds.durec_play_music_cancel);
                    }
                });
                logEvent("musicplay_nowifi", null);
            } else {
                startPlayback(groupIndex, childIndex, audio);
            }
        } else {
            ToastUtils.show(StringIds.durec_fail_play_music);
            reportPlayFailure(audio.getDisplayName(), String.valueOf(3));
        }

    }

    /**
     * Local files need no network check and go straight to startPlayback.
     */
    private void playMusic(int groupIndex, int childIndex, AudioInfo audio) {
        startPlayback(groupIndex, childIndex, audio);
    }

    /**
     * Acts as a toggle. A click on the item already selected, matched by display name, only stops
     * it, and the stop callback then clears selectedAudio. Example: tapping "a" plays it, tapping
     * "a" again stops it, and tapping "b" stops "a" and plays "b".
     */
    private void startPlayback(int groupIndex, int childIndex, AudioInfo audio) {
        if (selectedAudio == null || !(TextUtils.equals(audio.getDisplayName(), selectedAudio.getDisplayName()))) {
            // stop() runs before the fields are replaced, so a stop callback delivered during it
            // redraws and clears the previous item rather than the new one.
            audioPlayer.stop();
            this.playGroupIndex = groupIndex;
            this.playChildIndex = childIndex;
            selectedAudio = audio;
            audioPlayer.play(audio.getPath(), playerListener);
        } else {
            audioPlayer.stop();
        }
    }

    /**
     * Maps each player event to an AudioInfo state on selectedAudio and redraws the row at
     * playGroupIndex and playChildIndex. The null checks ignore any event that arrives after
     * selectedAudio has been cleared.
     */
    private AudioPlayer.PlaybackListener playerListener = new AudioPlayer.PlaybackListener() {
        @Override
        public void onPreparing() {
            // prepared to play
            if (selectedAudio != null) {
                RecorderLog.logInfo(TAG, "prepared to play : " + selectedAudio.getPath());
                selectedAudio.setState(AudioInfo.State.PREPARED);
                refreshItem(playGroupIndex, playChildIndex);
            }
        }

        @Override
        public void onStart() {
            if (selectedAudio != null) {
                selectedAudio.setState(AudioInfo.State.PLAYING);
                refreshItem(playGroupIndex, playChildIndex);
            }
        }

        @Override
        public void onCompletion() {
            if (selectedAudio != null) {
                selectedAudio.setState(AudioInfo.State.STOPPED);
                refreshItem(playGroupIndex, playChildIndex);
                selectedAudio = null;
            }
        }

        @Override
        public void onStop() {
            if (selectedAudio != null) {
                selectedAudio.setState(AudioInfo.State.STOPPED);
                refreshItem(playGroupIndex, playChildIndex);
                selectedAudio = null;
            }
        }

        // Types 2, 7 and 8 skip the unsupported-format toast, and type 8 shows the
        // download-failure toast instead. All other types show that toast, and type 10 also sends
        // a format report. Every type is reported with its number before the selection is cleared.
        @Override
        public void onError(String errorMessage, int type) {
            // an error occurred while playing
            if (selectedAudio != null) {
                selectedAudio.setState(AudioInfo.State.ERROR);
                refreshItem(playGroupIndex, playChildIndex);
                if (type == 2
                        || type == 7
                        || type == 8
                ) {
                    if (type == 8) {
                        ToastUtils.show(StringIds.durec_fail_download_music);
                    }
                } else {
                    ToastUtils.show(StringIds.durec_nonsupport_music);
                    if (type == 10) {
                        reportPlayError(selectedAudio.getPath(), errorMessage);
                    }
                }
                reportPlayFailure(selectedAudio.getDisplayName(), String.valueOf(type));
                logError("pick music error:" + type + "_" + selectedAudio.getPath());
                selectedAudio = null;
            }
        }
    };

    /**
     * Collects the first track's MIME (empty if that slot is null), the format that AudioFileTypes
     * detects from the file and the file name, then logs them and passes them with the message to
     * EditStateHelper.
     */
    private void reportPlayError(String filPath, String message) {
        MediaFormat[] formats = VideoCodecUtils.extractTrackFormats(filPath);
        String mime = "";
        if (formats[0] != null) {
            mime = formats[0].getString(MediaFormat.KEY_MIME);
        }
        String format = AudioFileTypes.detectFormat(filPath);
        String name = FileUtils.getFileName(filPath);
        RecorderLog.logInfo(TAG, "name = " + name + ", mime = " + mime + " , type = " + format + ", msg = " + message);
        EditStateHelper.reportUnsupportedMusic(name, mime, format, message);
    }

    /**
     * Example: the name "song" with category 5 and the message "error no network" gives the tag
     * "online_5_song_error no network".
     */
    private void reportDownloadFailure(String name, String message) {
        String key = buildEventKey(true, name);
        logEvent("musicdown_fail", key + "_" + message);
    }

    /**
     * Unlike the download key, this one uses mode and no category: an online failure with code 3
     * for "song" gives "online_song_3".
     */
    private void reportPlayFailure(String name, String error) {
        String key = mode + "_" + name;
        logEvent("musicplay_fail", key + "_" + error);
    }

    /**
     * Targets the adapter of the page named by mode, not of the page that started playback; any
     * value other than "local" goes to the online adapter.
     */
    private void refreshItem(int group, int position) {
        if (mode == "local") {
            localFragment.getMusicAdapter().refreshItemAt(group, position);
        } else {
            onlineFragment.getMusicAdapter().refreshItem(group, position);
        }
    }

    private void logEvent(String event, String tag) {
    }

    private void logError(String errorInfo) {
    }

    /**
     * Sets the header text from EXTRA_TITLE when the action is SET_TITLE; intents with any other
     * action are only logged.
     */
    private BroadcastReceiver titleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                RecorderLog.logInfo(TAG, "action:" + intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.duapps.recorder.action.SET_TITLE")) {
                    String title = intent.getStringExtra(Intent.EXTRA_TITLE);
                    titleView.setText(title);
                }
            }
        }
    };

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process; the matching
     * unregister runs in onDestroy.
     */
    private void registerTitleReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.duapps.recorder.action.SET_TITLE");
        LocalBroadcastManager.getInstance(this).registerReceiver(titleReceiver, filter);
    }

    private void unregisterTitleReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(titleReceiver);
    }

    /**
     * Serves the fixed fragment list, so the page count and order are exactly the list's and
     * position n is fragments.get(n).
     */
    private class MusicPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MusicPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
