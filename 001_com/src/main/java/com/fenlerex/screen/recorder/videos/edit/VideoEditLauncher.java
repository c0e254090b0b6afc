/*
 * Runs one video edit from the UI thread and routes its outcome to the progress view, toasts,
 * follow-up screens and an optional callback. startEdit builds a cut listener, asks VideoEditTask
 * to start, and passes the task's integer result to handleEditError. handleEditError maps that
 * code to a toast and failure report, or to one rerun after the save location changes. When the
 * listener gets an output path, attach metadata moves from the source entry to the output, the new
 * file is recorded, and the next page is opened only for a live Activity.
 */
package com.fenlerex.screen.recorder.videos.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerex.screen.recorder.media.VideoCutter;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil;
import com.fenlerex.screen.recorder.utils.MediaNotifier;
import com.fenlerex.screen.recorder.videos.edit.ui.VideoEditProgressView;

import app.core.ConfigStore;
import app.core.VideoFileInfo;
import app.core.MediaIndexer;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.VideoDao;
import app.core.VideoEditPlayerInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoEditLauncher {

    /**
     * Optional observer of one edit; every notify helper at the end of the class skips it when it
     * is null, so callers may pass null.
     */
    public interface EditCallback {
        void onComplete();
        void onFailure();
        void onProgress(int progress);
        void onStart();
    }

    /**
     * Must be called on the main thread. The listener built here captures context, path,
     * playerInfo, progressView and editCallback, so its callbacks use them after this method has
     * returned.
     */
    public static void startEdit(@NonNull final Context context, @NonNull final String path, @NonNull final VideoEditPlayerInfo playerInfo,
                                 @NonNull final VideoEditTask task, @Nullable final VideoEditProgressView progressView,
                                 @Nullable final EditCallback editCallback) {

        // A thread with no looper gets null from myLooper, which also differs from the main looper
        // and throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Please call me in UI thread!");
        }

        if (progressView != null) {
            progressView.show();
        }

        VideoCutter.CutListener cutListener = new VideoCutter.CutListener() {
            @Override
            public void onStart() {
                long saveStart = System.currentTimeMillis();
                notifyStart(editCallback);
            }

            @Override
            public void onProgress(int progress) {
                if (progressView != null) {
                    progressView.setProgress(progress);
                }
                notifyProgress(editCallback, progress);
            }

            @Override
            public void onSuccess() {
                if (progressView != null) {
                    progressView.hide();
                }
                notifyFailed(editCallback);
            }

            @Override
            public void onOutputReady(String scaledOutputPath, long saveFileStartTime) {
                if (progressView != null) {
                    progressView.hide();
                }

                saveAttachStats(context, path, scaledOutputPath);

                // The output counts as watermarked if the edit showed the watermark or the source
                // was already marked; e.g. show false but VideoDao reports a watermark on the
                // source gives true. VideoEditTask.shouldUseEditor may already have set show to
                // false during runEdit.
                boolean containsWaterMark = (playerInfo.waterMarkInfo != null && playerInfo.waterMarkInfo.show) || VideoDao.hasWatermark(path);

                // Runs before the Activity checks, so the new file is recorded even when the
                // screen is gone.
                shareEditedVideo(context, scaledOutputPath, playerInfo, containsWaterMark);

                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isDestroyed()) {
                        ToastUtils.showShort(context, activity.getString(StringIds.sender_default_path) + scaledOutputPath);

                        boolean preview = playerInfo.adsInfo != null && playerInfo.adsInfo.isEnable;
                        boolean export = playerInfo.adsInfo != null && playerInfo.adsInfo.isEnable;
                        // With ads enabled the preview branch is taken; with ads absent or
                        // disabled the result activity is launched with the output path and
                        // watermark flag.
                        if (preview) {
                            openPreviewPage(activity, scaledOutputPath, playerInfo, containsWaterMark);
                        } else if (export) {
                            openExportPage(activity, scaledOutputPath, playerInfo, containsWaterMark);
                        } else {
                            DuVideoEditResultActivity.launch(context, scaledOutputPath, containsWaterMark);
                        }
                        notifyComplete(editCallback);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (progressView != null) {
                    progressView.hide();
                }

                // Only an OutOfSpaceException gets the no-space message; any other exception gets
                // the generic failure message, and failure is reported in both cases.
                if (e instanceof ExceptionUtil.OutOfSpaceException) {
                    ToastUtils.show(StringIds.durec_cut_video_no_space);
                } else {
                    ToastUtils.show(StringIds.durec_common_video_fail);
                }

                if (playerInfo.adsInfo != null && playerInfo.adsInfo.isEnable
                        && playerInfo.adsInfo.adId > 0
                        && !TextUtils.isEmpty(playerInfo.adsInfo.adSetName)
                        && !TextUtils.isEmpty(playerInfo.adsInfo.adDesc)) {
                }

                notifyFailed(editCallback);
            }
        };

        // handleEditError receives the code with retry allowed, so a result of 3 can run the same
        // task again with this same listener.
        int result = task.runEdit(playerInfo, cutListener);
        handleEditError(context, playerInfo, task, progressView, editCallback, cutListener, result, true);
    }

    private static void openPreviewPage(Activity activity, String scaledOutputPath, VideoEditPlayerInfo playerInfo, boolean containsWaterMark) {
    }

    private static void openExportPage(Activity activity, String scaledOutputPath, VideoEditPlayerInfo playerInfo, boolean containsWaterMark) {
    }

    /**
     * Collects ids of the enabled ad parts in a fixed order: intro/outro, logo, video, banner. For
     * example, with only logo and banner enabled the result is [logoId, bannerId]. When none are
     * enabled it returns null rather than an empty array.
     */
    private static long[] getTrackIds(@NonNull VideoEditPlayerInfo.AdsInfo adsInfo) {
        long[] trackIds = null;
        List<Long> ids = new ArrayList<>();
        if (adsInfo.introOutroAdsInfo != null && adsInfo.introOutroAdsInfo.isEnable) {
            ids.add(adsInfo.introOutroAdsInfo.id);
        }
        if (adsInfo.logoAdsInfo != null && adsInfo.logoAdsInfo.isEnable) {
            ids.add(adsInfo.logoAdsInfo.id);
        }
        if (adsInfo.videoAdsInfo != null && adsInfo.videoAdsInfo.isEnable) {
            ids.add(adsInfo.videoAdsInfo.id);
        }
        if (adsInfo.bannerAdsInfo != null && adsInfo.bannerAdsInfo.isEnable) {
            ids.add(adsInfo.bannerAdsInfo.id);
        }
        if (!ids.isEmpty()) {
            trackIds = new long[ids.size()];
            for (int i = 0; i < trackIds.length; i++) {
                trackIds[i] = ids.get(i);
            }
        }
        return trackIds;
    }

    /**
     * With ads enabled, the saved record carries the ad set id, the track ids (possibly null), and
     * the ad set name, description and type; otherwise only the path and watermark flag are
     * announced.
     */
    private static void shareEditedVideo(Context context, String scaledOutputPath, @NonNull VideoEditPlayerInfo playerInfo, boolean containsWaterMark) {
        if (playerInfo.adsInfo != null && playerInfo.adsInfo.isEnable) {
            long adSetId = playerInfo.adsInfo.adId;
            long[] trackIds = getTrackIds(playerInfo.adsInfo);
            MediaNotifier.saveVideoRecord(context, scaledOutputPath, containsWaterMark, adSetId, trackIds,
                    playerInfo.adsInfo.adSetName, playerInfo.adsInfo.adDesc, playerInfo.adsInfo.adSetType);
        } else {
            MediaNotifier.notifyVideoCreated(context, scaledOutputPath, containsWaterMark);
        }
    }

    /**
     * Result 0 returns without touching the UI. Result 3, with retry allowed and storage mode 1,
     * sets save location 0, broadcasts the change and reruns the task; the nested call passes
     * false, so there is at most one rerun, and 3 followed by 3 ends in the no-space toast. Result
     * 5, or 3 without a rerun, shows no-space; 4 shows the size tip; anything else shows the
     * generic failure. Each non-zero result that does not rerun hides the progress view and
     * reports failure exactly once.
     */
    private static void handleEditError(final Context context, final VideoEditPlayerInfo playerInfo, final VideoEditTask task,
                                        @Nullable final VideoEditProgressView progressView,
                                        @Nullable final EditCallback editCallback,
                                        final VideoCutter.CutListener cutListener,
                                        int result, boolean tryWriteToSdCardOnFailure) {
        switch (result) {
            case 0:
                return;
            case 3:
                // Output path unusable: switch the save location once and retry.
                if (tryWriteToSdCardOnFailure && StoragePaths.getStorageMode() == 1) {
                    // The setting changes before the rerun because runEdit asks StoragePaths for
                    // the output directory again on every call.
                    ConfigStore.getInstance(context).setSaveLocation(0);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.fenlerex.screen.recorder.action.SAVE_LOCATION_CHANGED"));

                    int retryResult = task.runEdit(playerInfo, cutListener);
                    // The rerun result goes through this same switch, but with retry turned off.
                    handleEditError(context, playerInfo, task, progressView, editCallback, cutListener, retryResult, false);
                    return;
                }
                ToastUtils.show(StringIds.durec_cut_video_no_space);
                break;
            case 5:
                ToastUtils.show(StringIds.durec_cut_video_no_space);
                break;
            case 4:
                ToastUtils.show(StringIds.durec_cut_video_max_file_size_tip);
                break;
            default:
                ToastUtils.show(StringIds.durec_common_video_fail);
                break;
        }
        if (progressView != null) {
            progressView.hide();
        }
        notifyFailed(editCallback);
    }

    /**
     * Copies file info from source to output. Between beginEdit and commitEdit it then drops three
     * attach keys from the source entry and copies the first and last attach app values to the
     * output entry.
     */
    private static void saveAttachStats(Context context, String srcPath, String dstPath) {
        VideoFileInfo.copyInfoPaths(srcPath, dstPath);
        MediaIndexer.getInstance(context).beginEdit();
        MediaIndexer.getInstance(context).removeValue(srcPath, "attach_classname_");
        MediaIndexer.getInstance(context).removeValue(srcPath, "attach_pkgname_");
        MediaIndexer.getInstance(context).removeValue(srcPath, "attach_appname_");
        MediaIndexer.getInstance(context).copyValue(srcPath, dstPath, "attach_app_first");
        MediaIndexer.getInstance(context).copyValue(srcPath, dstPath, "attach_app_last");
        MediaIndexer.getInstance(context).commitEdit();
    }

    /**
     * Each notify helper below forwards to the callback only when it is non-null.
     */
    private static void notifyStart(EditCallback editCallback) {
        if (editCallback != null) {
            editCallback.onStart();
        }
    }

    private static void notifyFailed(EditCallback editCallback) {
        if (editCallback != null) {
            editCallback.onFailure();
        }
    }

    private static void notifyComplete(EditCallback editCallback) {
        if (editCallback != null) {
            editCallback.onComplete();
        }
    }

    private static void notifyProgress(EditCallback editCallback, int percent) {
        if (editCallback != null) {
            editCallback.onProgress(percent);
        }
    }
}
