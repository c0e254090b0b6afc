/*
 * Wires the app into the video editor and its media pickers. init registers the context, premium
 * and event handlers and the file chooser with AppContextHolder, with tracking turned off. The two
 * single-video pickers differ only in request code, and onActivityResult uses that code to send
 * the first pick to either the editor or the GIF converter. The merge picker instead answers
 * through a listener and opens the merge screen directly.
 */
package com.pelvorix.android.pop.app.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.picture.newpicker.MediaPickerBuilder;
import com.fenlerex.screen.recorder.picture.picker.MediaPicker;
import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.videos.merge.MergeVideoAndImageActivity;

import app.core.AppContextHolder;
import app.core.AppNavigator;

import java.util.ArrayList;

public class VideoEditorHelper {

    /**
     * 初始化视频剪辑器配置信息
     */
    public static void init(Context context) {
        AppContextHolder.VideoEditorBuilder builder = new AppContextHolder.VideoEditorBuilder();
        builder.setContext(context);
        builder.setTrackingEnabled(Boolean.FALSE);
        builder.setSupportPremium(true);
        builder.setPaymentProvider(new VideoEditorActionHandler());
        builder.setEventReporter(new VideoEditorDefaultOptions());
        builder.setPaymentUi(new VideoFileChooser());
        AppContextHolder.init(builder);
    }

    /**
     * Only RESULT_OK results are handled; a cancel, an unknown request code, a null intent or an
     * empty SELECTED_MEDIAS list all do nothing. With several items only the first is used, though
     * the pickers cap the count at one.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 4136) {
            if (data != null) {
                ArrayList<VideoItem> videoItems = data
                        .getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (videoItems != null && videoItems.size() > 0) {
                    AppNavigator.openVideoEditWithSource(context, videoItems.get(0).getPath(),"");
                }
            }
        } else if (requestCode == 4137) {
            if (data != null) {
                ArrayList<VideoItem> videoItems = data
                        .getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (videoItems != null && videoItems.size() > 0) {
                    AppNavigator.openGifConvert(context, videoItems.get(0).getPath());
                }
            }
        }
    }

    /**
     * The pick returns to the activity's onActivityResult with code 4136, which must be passed to
     * onActivityResult here for the editor to open.
     */
    public static void pickVideoToEdit(@NonNull final Activity activity) {
        MediaPicker.MediaPickerBuilder builder = MediaPicker.newBuilder();
        builder.setPreviewEnabled(false);
        builder.setMaxCount(1);
        builder.setDataType(0);
        builder.setShowCamera(false);
        builder.start(activity, 4136);
    }

    /**
     * Opens the editor directly on a known path with an empty source string, skipping the picker.
     */
    public static void editVideo(@NonNull final Activity activity, String s) {
        AppNavigator.openVideoEditWithSource(activity, s,"");
    }

    /**
     * A multi-select picker whose result goes to the listener below rather than to
     * onActivityResult.
     */
    public static void pickMediaToMerge(@NonNull final Activity activity) {
        MediaPickerBuilder builder = new MediaPickerBuilder(activity);
        builder.setDataType(2);
        builder.setFunction(2);
        builder.setMultiSelect(true);
        // A newly selected candidate is refused when AppNavigator finds the merge too large for
        // the file size limit or the free space.
        builder.setMultiSelectFilter(AppNavigator::checkMergeSpace);
        // A null result opens nothing.
        builder.setResultListener(result -> {
            if (result != null) {
                MergeVideoAndImageActivity.start(activity, result);
            }
        });
        builder.start();


    }

    /**
     * Same picker setup as pickVideoToEdit; only code 4137 differs, and onActivityResult routes it
     * to the GIF converter.
     */
    public static void pickVideoToOpen(@NonNull final Activity activity) {
        MediaPicker.MediaPickerBuilder builder = MediaPicker.newBuilder();
        builder.setPreviewEnabled(false);
        builder.setMaxCount(1);
        builder.setDataType(0);
        builder.setShowCamera(false);
        builder.start(activity, 4137);
    }

}
