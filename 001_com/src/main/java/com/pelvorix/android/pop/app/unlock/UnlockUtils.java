/*
 * Static helpers for the unlock flow: lock lookup through LockRepository, three state checks, and
 * the prompt shown after a lock opens. checkLocal is true for an enabled, still locked item,
 * checkRemote for an enabled, unlocked one, and checkUnlockable for any enabled one. With
 * includeAbTest, each also requires the lock named by getAbId, if non-empty, to pass checkRemote.
 * showUnlockPrompt marks a pending setting and, when an activity is on top, asks the user whether
 * to enable it.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.Logger;

import app.core.LockItem;
import app.core.LockRepository;

public class UnlockUtils {

    public static LockItem findLock(String lockId) {
        return LockRepository.getInstance().findLock(lockId);
    }

    /**
     * False for null or empty before touching the file system; otherwise true only if the file
     * exists.
     */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return AppUtils.fileExists(path);
    }

    /**
     * Example: enabled, locked, includeAbTest true, and abId naming an enabled, unlocked lock with
     * no abId of its own gives true; if that lock is still locked, false.
     */
    public static boolean checkLocal(LockItem lock, boolean includeAbTest) {
        if (lock == null || !lock.isEnabled()) return false;

        if (lock.isLocked()) {
            if (!includeAbTest) return true;

            String abId = lock.getAbId();
            if (TextUtils.isEmpty(abId)) return true;

            return checkRemoteById(abId, includeAbTest);
        }
        return false;
    }

    public static boolean checkLocalById(String lockId, boolean includeAbTest) {
        LockItem lock = findLock(lockId);
        return checkLocal(lock, includeAbTest);
    }

    public static boolean isAppReady() {
        return FexApplication.getInstance().isReady();
    }

    /**
     * Ignores the locked state; only enablement and the optional abId check decide.
     */
    public static boolean checkUnlockable(LockItem lock, boolean includeAbTest) {
        if (lock == null || !lock.isEnabled()) return false;

        if (!includeAbTest) return true;

        String abId = lock.getAbId();
        if (TextUtils.isEmpty(abId)) return true;

        return checkRemoteById(abId, includeAbTest);
    }

    public static boolean checkUnlockableById(String lockId, boolean includeAbTest) {
        LockItem lock = findLock(lockId);
        return checkUnlockable(lock, includeAbTest);
    }

    /**
     * The abId check recurses through checkRemoteById, so every lock along a chain of abIds must
     * be enabled and unlocked.
     */
    public static boolean checkRemote(LockItem lock, boolean includeAbTest) {
        if (lock == null || !lock.isEnabled()) return false;

        if (lock.isLocked()) return false;

        if (!includeAbTest) return true;

        String abId = lock.getAbId();
        if (TextUtils.isEmpty(abId)) return true;

        return checkRemoteById(abId, includeAbTest);
    }

    public static boolean checkRemoteById(String lockId, boolean includeAbTest) {
        LockItem lock = findLock(lockId);
        return checkRemote(lock, includeAbTest);
    }

    /**
     * The pending flag is set before the top activity check so it survives when no screen can show
     * the dialog; UnlockManager.refreshLockSetting later turns it into the enabled setting.
     */
    public static void showUnlockPrompt(LockItem lock) {
        if (lock == null) return;

        if (lock.getId().equals("lock_realtimemonitor")) {
            AppSettings.getInstance().setRealtimeMonitorPending(true);
        } else if (lock.getId().equals("lock_nomedia")) {
            AppSettings.getInstance().setNoMediaPending(true);
        }

        if (ESActivity.getTopActivity() == null) return;
        Logger.d(ESActivity.getTopActivity().toString());

        if (lock.getId().equals("lock_realtimemonitor")) {
            AppDialog.Builder builder = new AppDialog.Builder(ESActivity.getTopActivity());
            builder.setTitle(R.string.dialog_upgrade_title);
            builder.setMessage(R.string.dialog_upgrade_real_time_message);
            builder.setPositiveButton(R.string.confirm_set_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Enables the feature now, then resets activities and refreshes the explorer;
                    // a failure there is only printed.
                    AppSettings.getInstance().setRealtimeMonitorEnabled(true);
                    dialog.dismiss();
                    try {
                        ESActivity.resetActivities();
                        FileExplorerActivity.getInstance().refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(R.string.confirm_set_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaves the feature off with the pending flag set, so a later refresh enables
                    // it.
                    AppSettings.getInstance().setRealtimeMonitorPending(true);
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.show();
        } else if (lock.getId().equals("lock_nomedia")) {
            AppDialog.Builder builder = new AppDialog.Builder(ESActivity.getTopActivity());
            builder.setTitle(R.string.dialog_upgrade_title);
            builder.setMessage(R.string.dialog_upgrade_no_media_message);
            builder.setPositiveButton(R.string.confirm_set_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same as the real-time branch but without resetting activities.
                    AppSettings.getInstance().setNoMediaEnabled(true);
                    dialog.dismiss();
                    try {
                        FileExplorerActivity.getInstance().refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(R.string.confirm_set_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSettings.getInstance().setNoMediaPending(true);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.show();
        }
    }
}
