package com.zenberix.runtime;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.dialog.AppDialog;

/**
 * An activity that asks for the storage permissions once it starts. The request runs through
 * {@link #runSafely} (a subclass may hold it back, e.g. until the privacy terms are accepted).
 * Already granted: {@link #onPermissionsGranted}. Otherwise a rationale dialog explains the need
 * first when the system says so (or always, with the full-screen rationale), then the system asks;
 * a refusal goes to {@link #handleRationaleReject} and, when that does not handle it, to
 * {@link #onPermissionsDenied}.
 */
public class ESPermissionActivity extends ESActivity {

    private static final int REQUEST_CODE = 4130;
    private static final String KEY_RATIONALE = "es_permission_rationale";

    /** Whether the rationale shown was the full-screen one. */
    protected boolean fullScreenRationaleShown;
    private boolean requestStarted;
    private boolean rationaleShowing;
    private AppDialog rationaleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rationale that was open before the activity was recreated comes back through
        // restoreDialogs, so no second request starts here.
        if (!isPendingRequest() && (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_RATIONALE))) {
            startRequest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!requestStarted) {
            startRequest();
        }
    }

    private void startRequest() {
        requestStarted = true;
        runSafely(this::checkPermissions);
    }

    private void checkPermissions() {
        if (PermissionUtils.hasStoragePermissions(this)) {
            onPermissionsGranted();
        } else if (useFullScreenRationale()
                || PermissionUtils.shouldShowRationale(this, PermissionUtils.getStoragePermissions())) {
            showRationale();
        } else {
            requestPermissions(PermissionUtils.getStoragePermissions(), REQUEST_CODE);
        }
    }

    private void showRationale() {
        rationaleDialog = new AppDialog(this);
        rationaleDialog.setTitle(R.string.permission_rationale_title);
        rationaleDialog.setMessage(getText(R.string.permission_rationale_text));
        rationaleDialog.setCancelable(false);
        rationaleDialog.setConfirmButton(getText(R.string.permission_allow), (d, which) -> {
            rationaleShowing = false;
            requestPermissions(PermissionUtils.getStoragePermissions(), REQUEST_CODE);
        });
        rationaleDialog.setCancelButton(getText(R.string.permission_deny), (d, which) -> {
            rationaleShowing = false;
            if (!handleRationaleReject(true)) {
                onPermissionsDenied();
            }
        });
        rationaleDialog.show();
        rationaleShowing = true;
        fullScreenRationaleShown = useFullScreenRationale();
        onRationaleShown(fullScreenRationaleShown);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = PermissionUtils.allGranted(grantResults);
        onRequestFinished(granted, false);
        if (granted) {
            onPermissionsGranted();
        } else if (!handleRationaleReject(false)) {
            onPermissionsDenied();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_RATIONALE, rationaleShowing);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreDialogs(savedInstanceState.getBoolean(KEY_RATIONALE), false);
    }

    @Override
    protected void onDestroy() {
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Shows again the rationale that was open before the activity was recreated. */
    protected void restoreDialogs(boolean hasRationaleOnRequest, boolean fromAppSettingsPage) {
        if (hasRationaleOnRequest && !PermissionUtils.hasStoragePermissions(this)) {
            requestStarted = true;
            showRationale();
        }
    }

    /** Runs the permission request; a subclass may defer it. */
    protected void runSafely(Runnable action) {
        action.run();
    }

    /** Whether the request waits for the first resume instead of starting in onCreate. */
    protected boolean isPendingRequest() {
        return false;
    }

    /** Whether the rationale is shown before every request, not only when the system asks for it. */
    public boolean useFullScreenRationale() {
        return false;
    }

    protected void onPermissionsGranted() {
    }

    protected void onPermissionsDenied() {
    }

    /**
     * A refusal, on the rationale (userReject) or in the system's dialog. True when the subclass
     * handled it; false sends it on to onPermissionsDenied.
     */
    protected boolean handleRationaleReject(boolean userReject) {
        return false;
    }

    /** The rationale was shown, as the full-screen one (fromPermissionMgr) or the plain one. */
    public void onRationaleShown(boolean fromPermissionMgr) {
    }

    /** The system's request ended. */
    public void onRequestFinished(boolean allPermissionsGranted, boolean fromAppSettingsPage) {
    }
}
