/*
 * Drives the storage permission prompt: a dialog explains the denial, and its buttons either close
 * it or hand off to a headless fragment. Depending on the rationale flag, the fragment either
 * requests the storage permissions or opens the app's settings page. A denied request leads back
 * to the dialog with the flag false, which sends the next attempt to settings. When the fragment
 * resumes with permissions held, it tells the application and removes itself.
 */
package com.pelvorix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.zenberix.runtime.PermissionUtils;

public class ESPermissionHelper {

    private static View createPermissionView(AppCompatActivity activity, boolean rational, Runnable dismiss, Runnable exit) {
        // The no button always runs exit; the yes button shows only when rational is false and
        // then just closes the dialog.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.permission_denied_view, null);
        View noBtn = contentView.findViewById(R.id.permission_no_tv);
        noBtn.setOnClickListener(v -> exit.run());
        View yesBtn = contentView.findViewById(R.id.permission_yes_tv);
        if (rational) {
            yesBtn.setVisibility(View.GONE);
        } else {
            yesBtn.setVisibility(View.VISIBLE);
            yesBtn.setOnClickListener(v -> dismiss.run());
        }
        return contentView;
    }

    private static void requestPermissionFragment(AppCompatActivity activity, boolean rational) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitNow throws once state is saved, so the request is dropped instead of crashing.
        if (fm.isDestroyed() || fm.isStateSaved()) {
            return;
        }
        Fragment existsFragment = fm.findFragmentByTag(PermissionFragment.TAG);
        if (existsFragment instanceof PermissionFragment) {
            // Removing an earlier fragment first keeps a single PermissionFragment under the tag,
            // so only one receives the result.
            fm.beginTransaction().remove(existsFragment).commitNow();
        }
        PermissionFragment permissionFragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("rational", rational);
        permissionFragment.setArguments(bundle);
        // commitNow attaches the fragment synchronously, which requestPermissions needs before it
        // can run on the next line.
        fm.beginTransaction().add(permissionFragment, PermissionFragment.TAG).commitNow();
        permissionFragment.requestPermissionOrOpenSettings(activity);
    }

    public static boolean hasPermission(Activity activity) {
        // Returns whether the platform says a rationale should be shown for the storage
        // permissions; this value becomes the rational flag.
        return PermissionUtils.shouldShowRationale(activity, PermissionUtils.getStoragePermissions());
    }

    public static void showPermissionDialogIfNeeded(AppCompatActivity activity) {
        boolean rational = hasPermission(activity);
        showPermissionDialog(activity, rational);
    }

    private static void showPermissionDialog(AppCompatActivity activity, boolean rational) {
        // The dialog is shown before its window is configured, so the window exists when getWindow
        // is called below.
        AlertDialog dialog = new AlertDialog.Builder(activity).show();
        Runnable dismiss = dialog::dismiss;
        Runnable exit = () -> {
            dialog.dismiss();
            requestPermissionFragment(activity, rational);
        };
        FrameLayout root = new FrameLayout(activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                // Rebuilds the content on a configuration change so resources for the new
                // configuration, such as orientation, are used.
                removeAllViews();
                addView(createPermissionView(activity, rational, dismiss, exit));
            }
        };
        root.addView(createPermissionView(activity, rational, dismiss, exit));

        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // A transparent window background leaves only the inflated view's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setContentView(root);
    }

    public static class PermissionFragment extends Fragment {
        public static final String TAG = PermissionFragment.class.getSimpleName();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Nothing to do when every requested permission was granted; onResume handles the
            // granted case.
            if (PermissionUtils.allGranted(grantResults)) {
                return;
            }
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (ESActivity.isFinishingOrDestroyed(activity)) {
                return;
            }
            // No rationale after a denial leads to the dialog with rational false, whose no button
            // opens settings.
            if (!ESPermissionHelper.hasPermission(activity)) {
                ESPermissionHelper.showPermissionDialog(activity, false);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            Context context = requireContext();
            // Also covers returning from the settings page, where no permission result callback
            // arrives.
            if (PermissionUtils.hasStoragePermissions(context)) {
                FexApplication.getInstance().onPermissionGranted();
                // 已获取权限, 移除fragment
                try {
                    FragmentManager fm = getParentFragmentManager();
                    if (fm.isDestroyed()) {
                        return;
                    }
                    // The removal is guarded by the destroyed check and the catch, so a failed
                    // remove is ignored.
                    fm.beginTransaction().remove(this).commit();
                } catch (Exception ignored) {
                }
            }
        }

        public void requestPermissionOrOpenSettings(AppCompatActivity activity) {
            Bundle arguments = requireArguments();
            boolean rational = arguments.getBoolean("rational");
            if (rational) {
                // Request code 1 is the only code this fragment uses, and
                // onRequestPermissionsResult does not check it.
                requestPermissions(PermissionUtils.getStoragePermissions(), 1);
            } else {
                PermissionUtils.openAppSettings(activity);
            }
        }
    }
}
