/*
 * Requests Android runtime permissions in up to three rounds and reports the outcome through
 * PermissionCallback on the UI thread. requestPermission checks the current state on a background
 * thread and then asks the system. A first denial shows a rationale dialog whose confirm button
 * retries via ensurePermission, which either asks the system once more or, for permissions marked
 * always denied, opens the settings page and rechecks on return. Apart from the already-granted
 * shortcut, each outcome ends in onPermissionGranted or onPermissionDenied, which run the finish
 * hook, notify the callback, send a toast or storage broadcast, and report stats. Only the first
 * permission in the array chooses the message, toast and stats type.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerex.screen.recorder.andpermission.PermissionChecker;
import com.fenlerex.screen.recorder.andpermission.SettingRequest;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.ui.RecorderDialog;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.DialogActivity;
import com.pelvorix.android.pop.R;

import java.util.Arrays;

public class PermissionRequester {

    /**
     * Second round, run after the user confirms the rationale dialog. On a background thread it
     * asks PermissionChecker whether the permissions are always denied; if so the user is sent to
     * the settings page, otherwise the system dialog is shown again with shouldRemind false, so a
     * further denial ends the flow instead of reopening the rationale dialog.
     */
    private static void ensurePermission(@NonNull final Context context,
                                         @Nullable final PermissionCallback callback,
                                         @NonNull final String source, final String... permissions) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean isNeverAskAgain = PermissionChecker.hasAlwaysDeniedPermission(context, permissions);
                if (isNeverAskAgain) {
                    RecorderLog.logInfo("dypm", "The permission:" + Arrays.toString(permissions) + " goToSettingPage");
                    requestInSettings(context, callback, source, permissions);
                } else {
                    RecorderLog.logInfo("dypm", "The permission:" + Arrays.toString(permissions) + " request again");
                    requestSystemPermissions(context, false, callback, source, permissions);
                }
            }
        });
    }

    /**
     * Final failure path. The UI runnable calls the finish hook, reports false to the callback and
     * shows the toast chosen from the first permission and source, while the stats report below
     * runs at once on the calling thread, so it may be sent before the callback fires.
     */
    private static void onPermissionDenied(final Context context,  @Nullable final PermissionCallback callback, @NonNull final String source, final String... permissions) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecorderLog.logInfo("dypm", "The permission:" + Arrays.toString(permissions) + " final denied");
                onRequestFinished(context);

                if (callback != null) {
                    callback.onResult(false);
                }
                ToastUtils.show(getFailToastRes(permissions[0], source));
            }
        });
        PermissionStats.reportDenied(getPermissionType(permissions[0]), source);
    }

    /**
     * Final success path, where scene records how the grant was reached: system_dialog,
     * guide_dialog or system_setting. The UI runnable runs the finish hook, sends the storage
     * broadcast only when the first permission is read or write external storage, then reports
     * true; stats go out immediately on the calling thread.
     */
    private static void onPermissionGranted(@NonNull final Context context, @Nullable final PermissionCallback callback,
                                            @NonNull final String source, @NonNull final String scene,
                                            final String... permissions) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRequestFinished(context);

                if (TextUtils.equals(permissions[0], Manifest.permission.READ_EXTERNAL_STORAGE)
                        || TextUtils.equals(permissions[0], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    sendStoragePermissionGrantedBroadcast(context);
                }

                RecorderLog.logInfo("dypm", "The permission:" + Arrays.toString(permissions) + " final granted");
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        PermissionStats.reportGranted(getPermissionType(permissions[0]), source, scene);
    }


    /**
     * 最基础的权限申请接口
     *
     * @param context      上下文
     * @param callback     回调通知
     * @param source       来源位置，用于用户行为分析
     * @param checkGranted 为true时若已拥有权限则直接回调成功，不再申请
     * @param permissions  权限
     */
    public static void requestPermission(@NonNull final Context context,
                                         @Nullable final PermissionCallback callback,
                                         @NonNull final String source, final boolean checkGranted, final String... permissions) {
        // Validated on the caller's thread before any background work, so a null or empty array
        // throws straight to the caller; all later code reads permissions[0] without checking.
        requireNonEmpty(permissions);

        RecorderLog.logInfo("dypm", "requestPermission:" + Arrays.toString(permissions));
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // With checkGranted false the current state is ignored and the system request
                // always runs. When the permissions are already held, only the callback fires: no
                // hooks, stats or storage broadcast.
                if (checkGranted && PermissionChecker.hasPermissions(context, permissions)) {
                    RecorderLog.logInfo("dypm", "hasPermission:" + Arrays.toString(permissions));
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
                } else {
                    RecorderLog.logInfo("dypm", "startRequestPermission:" + Arrays.toString(permissions));
                    // shouldRemind true marks the first round, so a denial here leads to the
                    // rationale dialog rather than a final denial; the start hook runs after the
                    // request has been launched.
                    requestSystemPermissions(context, true, callback, source, permissions);
                    //统一hook
                    onRequestStarted(context);
                }
            }
        });
    }

    /**
     * Shorthand for requestPermission with checkGranted true, so callers that already hold the
     * permissions get an immediate true result.
     */
    public static void requestPermissions(@NonNull final Context context,
                                          @Nullable final PermissionCallback callback,
                                          @NonNull final String source, final String... permissions) {
        requestPermission(context, callback, source, true, permissions);
    }


    /**
     * Chooses a host for the rationale dialog on the UI thread: an Activity context shows it
     * directly; otherwise a window dialog is used when the channel reports overlay permission, and
     * failing that DialogActivity hosts it.
     */
    private static void showPermissionDialog(@NonNull final Context context, @Nullable final PermissionCallback callback,
                                             @NonNull final String source, final String... permissions) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    showDialogInActivity(context, callback, source, permissions);
                } else if (VendorChannelProvider.getChannel().canDrawOverlays(context)){
                    showDialogInWindow(context, callback, source, permissions);
                } else {
                    showDialogInDialogActivity(context, callback, source, permissions);
                }
            }
        });
    }

    /**
     * All three rationale dialogs are wired alike: confirm starts ensurePermission and then
     * dismisses, while the cancel button calls cancel(), which reaches the cancel listener and so
     * onPermissionDenied.
     */
    private static void showDialogInActivity(@NonNull final Context context, @Nullable final PermissionCallback callback,
                                             @NonNull final String source, final String... permissions) {
        DurecDialog.Builder builder = new DurecDialog.Builder(context);
        builder.setCustomView(createRationaleView(context, source, permissions));
        builder.setShowCloseButton(false);
        builder.setCancelable(true);
        builder.setPositiveButton(StringIds.durec_turn_it_on,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ensurePermission(context, callback, source, permissions);
                        // dismiss rather than cancel, so confirming does not also trigger the
                        // cancel listener and report a denial while the retry runs.
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(StringIds.durec_common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPermissionDenied(context, callback, source, permissions);
            }
        });
        builder.show();
    }

    /**
     * Same dialog as showDialogInActivity, handed to DialogActivity for the case where the context
     * is not an Activity and overlays are not allowed.
     */
    private static void showDialogInDialogActivity(@NonNull final Context context, @Nullable final PermissionCallback callback,
                                             @NonNull final String source, final String... permissions) {
        DurecDialog.Builder builder = new DurecDialog.Builder(context);
        builder.setCustomView(createRationaleView(context, source, permissions));
        builder.setShowCloseButton(false);
        builder.setCancelable(true);
        builder.setPositiveButton(StringIds.durec_turn_it_on,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ensurePermission(context, callback, source, permissions);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(StringIds.durec_common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPermissionDenied(context, callback, source, permissions);
            }
        });
        DialogActivity.showDialog(context, builder, true, true, null, null);
    }

    /**
     * Window dialog used when overlays are allowed; its builder sets outside touches and the home
     * key to cancel it, and any cancel is reported as a denial.
     */
    private static void showDialogInWindow(@NonNull final Context context, @Nullable final PermissionCallback callback,
                                           @NonNull final String source, final String... permissions) {
        RecorderDialog.Builder builder = new RecorderDialog.Builder(context);
        builder.setView(createRationaleView(context, source, permissions));
        builder.setCloseButtonVisible(false);
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelWhenHomeKeyDown(true);
        builder.setPositiveButton(StringIds.durec_turn_it_on,
                new RecorderDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(RecorderDialog dialog, int which) {
                        ensurePermission(context, callback, source, permissions);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(StringIds.durec_common_cancel,
                new RecorderDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(RecorderDialog dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setOnCancelListener(new RecorderDialog.OnCancelListener() {
            @Override
            public void onCancel(RecorderDialog dialog) {
                onPermissionDenied(context, callback, source, permissions);
            }
        });
        builder.show();
    }

    /**
     * Runs one system permission request. shouldRemind separates the first round (true) from the
     * retry after the rationale dialog (false): on a grant it picks the stats scene, on a denial
     * it chooses between showing the rationale dialog and ending in onPermissionDenied. Example:
     * deny, confirm the dialog, and if the permission is not marked always denied the system asks
     * again; a second deny stops at onPermissionDenied instead of looping.
     */
    private static void requestSystemPermissions(@NonNull final Context context, final boolean shouldRemind,
                                                 @Nullable final PermissionCallback callback,
                                                 @NonNull final String source, final String... permissions) {
        PermissionChecker.with(context).request().permission(permissions).onGranted(granted -> {
            RecorderLog.logInfo("dypm", "The permission:" + Arrays.toString(permissions) + " is granted");
            if (shouldRemind) {
                onPermissionGranted(context, callback, source, "system_dialog", permissions);
            } else {
                onPermissionGranted(context, callback, source, "guide_dialog", permissions);
            }
        }).onDenied(denied -> {
            RecorderLog.logInfo("dypm", "The permission:" + Arrays.toString(permissions) + " is denied; shouldRemind" + shouldRemind);
            if (shouldRemind) {
                showPermissionDialog(context, callback, source, permissions);
            } else {
                onPermissionDenied(context, callback, source, permissions);
            }
        }).start();
    }

    private static void requireNonEmpty(String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("Please enter at least one permission.");
        }
    }

    /**
     * Rationale text for the first permission; storage has a launch variant carrying the app name
     * when source is splash, and any permission other than storage, camera or audio gets an empty
     * string, leaving the message blank.
     */
    private static String getRationaleMessage(Context context, String permission, String source) {
        String message = "";
        if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                || TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (TextUtils.equals(source, "splash")) {
                String appName = context.getString(StringIds.app_name);
                message = context.getString(StringIds.durec_launch_access_storage_permission_message, appName);
            } else {
                message = context.getString(StringIds.durec_access_storage_permission_message);
            }
        } else if (TextUtils.equals(Manifest.permission.CAMERA + "", permission)) {
            message = context.getString(StringIds.durec_access_camera_permission_message);
        } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
            message = context.getString(R.string.durec_access_record_audio_permission_message);
        }
        return message;
    }

    /**
     * Toast string for a final denial, keyed like getRationaleMessage, returning 0 when the
     * permission matches none of the four cases.
     */
    private static int getFailToastRes(String permission, String source) {
        int toastRes = 0;
        if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                || TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (TextUtils.equals(source, "splash")) {
                toastRes = StringIds.durec_launch_access_storage_permission_fail_toast;
            } else {
                toastRes = StringIds.durec_access_storage_permission_fail_toast;
            }
        } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
            toastRes = StringIds.durec_access_camera_permission_fail_toast;
        } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
            toastRes = StringIds.durec_access_record_audio_permission_fail_toast;
        }
        return toastRes;
    }

    /**
     * Inflates the shared emoji dialog layout, sets the warning icon, hides its title and fills
     * the message from the first permission.
     */
    private static View createRationaleView(Context context, String source, String... permissions) {
        View layout = LayoutInflater.from(context).inflate(
                ResourceIds.durec_emoji_dialog_layout, null);
        ImageView imageView = layout.findViewById(ViewIds.emoji_icon);
        imageView.setImageResource(DrawableIds.durec_system_lacked_dialog_warn);

        layout.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);

        TextView tv = layout.findViewById(ViewIds.emoji_message);
        tv.setText(getRationaleMessage(context, permissions[0], source));
        return layout;
    }

    /**
     * Stats label for the first permission; the initial value makes storage the fallback for
     * anything that is not camera or audio.
     */
    private static String getPermissionType(String permission) {
        String type = "storage";
        if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                || TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            type = "storage";
        } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
            type = "camera";
        } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
            type = "record_audio";
        }
        return type;
    }

    /**
     * Used once the permissions are marked always denied: opens the permission settings page and,
     * when the user comes back, rechecks the real state rather than trusting the page, reporting
     * system_setting on success or a final denial otherwise.
     */
    private static void requestInSettings(@NonNull final Context context, @Nullable final PermissionCallback callback,
                                          @NonNull final String source, final String... permissions) {
        SettingRequest settingRequest = PermissionChecker.with(context).request().setting();
        settingRequest.permission(permissions);
        settingRequest.onComeback(() -> {
            boolean backResult = PermissionChecker.hasPermissions(context, permissions);
            RecorderLog.logInfo("dypm", "The permission:" + Arrays.toString(permissions) + " goToSettingPage back:" + backResult);
            if (backResult) {
                onPermissionGranted(context, callback, source, "system_setting", permissions);
            } else {
                onPermissionDenied(context, callback, source, permissions);
            }
        });
        settingRequest.start();
    }


    /**
     * Empty hooks around a request: the start hook runs only when requestPermission launches a
     * system request, the finish hook at the top of both final outcomes.
     */
    private static void onRequestStarted(Context context) {

    }

    private static void onRequestFinished(Context context) {

    }

    /**
     * Public so other code can announce a storage grant; it updates StorageHelper first, then
     * sends a local broadcast with action action_storage_permission_granted, which reaches only
     * receivers registered through LocalBroadcastManager in this process.
     */
    public static void sendStoragePermissionGrantedBroadcast(Context context) {
        StorageHelper.onStoragePermissionGranted();

        Intent intent = new Intent("action_storage_permission_granted");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Receives the outcome; every call in this class posts it to the UI thread, with true on a
     * grant or when already held and false on a final denial.
     */
    public interface PermissionCallback {
        void onResult(boolean hasPermission);
    }
}
