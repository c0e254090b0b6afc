/*
 * Counts named user actions and, for most of them, offers a rating dialog under the same key.
 * countAction bumps the RateTrigger that ActionFactory returns for the key. showRateScene asks
 * that trigger whether to show, then shows RateDialog and records the show, the click and
 * statistics events. trackSender only shows and trackSenderStart only counts, so the sender key is
 * counted and prompted at separate moments.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.ViewUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.CommonUtils;

import java.util.List;

public class ResourceCleaner {

    public static void trackCompress(final Context context) {
        countAction("compress");
        showRateScene(context, "compress");
    }

    public static void trackDeleteFile(Context context, String path) {
        countAction("delete_file");
        showRateScene(context, "delete_file");
    }

    public static void trackEncrypt(final Context context) {
        countAction("encrypt");
        showRateScene(context, "encrypt");
    }

    /** Leaving the transfer page. */
    public static void release(final Context context) {
        countAction("exit_file_transfer");
        showRateScene(context, "exit_file_transfer");
    }

    public static void trackExitCompress(final Context context) {
        countAction("exit_compress");
        showRateScene(context, "exit_compress");
    }

    public static void trackExitDownload(final Context context) {
        countAction("exit_download");
        showRateScene(context, "exit_download");
    }

    public static void trackExitLogger(final Context context) {
        countAction("exit_logger");
        showRateScene(context, "exit_logger");
    }

    public static void trackExitMusic(final Context context) {
        // The dialog appears only while more than one activity is listed, is attached to the first
        // activity in that list, and waits 500 ms on the main handler; the count is taken at once
        // regardless.
        countAction("exit_music");
        List<Activity> activityList = ESActivity.getActivityList();
        if (activityList != null && activityList.size() > 1) {
            final Activity activity = activityList.get(0);
            CommonUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateScene(activity, "exit_music");
                }
            }, 500L);
        }
    }

    public static void trackExitMusicWindow(final Context context) {
        countAction("exit_music_window");
        showRateScene(context, "exit_music_window");
    }

    public static void trackExitMynetwork(final Context context) {
        countAction("exit_mynetwork");
        showRateScene(context, "exit_mynetwork");
    }

    public static void trackSender(final Context context) {
        showRateScene(context, "sender");
    }

    public static void showRateCard(final Context context, final String where) {
        // No RateTrigger is consulted, so this dialog ignores any shown or clicked history; a
        // click just stores rate_dialog_clicked in FeatureSettings.
        if (ViewUtils.hideRateEntry || ViewUtils.hideRateDialog) {
            return;
        }

        final RateDialog dialog = new RateDialog(context);
        dialog.setOnRateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureSettings.getInstance().putBoolean("rate_dialog_clicked", true);
            }
        });
        dialog.show();
        StatisticsManager.getInstance().logEventValue("feedback_rate_card_click", where);
    }

    public static void showRateScene(final Context context, final String where) {
        // A null context or either hide flag ends here; counting happens separately, so a
        // suppressed prompt still has its action counted when the caller also used countAction.
        if (context == null || ViewUtils.hideRateEntry || ViewUtils.hideRateDialog) {
            return;
        }

        final RateTrigger rateTrigger = ActionFactory.createAction(where);
        // markShown follows show, and markClicked runs only from the click listener, so an ignored
        // dialog is recorded as shown but not clicked.
        if (rateTrigger.shouldShow()) {
            final RateDialog dialog = new RateDialog(context);
            dialog.setOnRateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateTrigger.markClicked();
                    StatisticsManager.getInstance().logEventValue("feedback_rate_scene_click", where);
                }
            });
            dialog.show();
            rateTrigger.markShown();
            StatisticsManager.getInstance().logEventValue("feedback_rate_scene_show", where);
        }
    }

    public static void countAction(String action) {
        // Only counts; a prompt needs a separate showRateScene call.
        ActionFactory.createAction(action).incrementTriggerCount();
    }

    public static void trackSenderStart() {
        countAction("sender");
    }
}
