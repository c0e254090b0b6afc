/*
 * Turns messages from an archive job into updates of an ongoing notification and of optional
 * views. The constructor builds the notification, chooses extract or compress wording by whether a
 * dialog is given, and points its tap intent at a dialog activity. handleMessage dispatches on
 * msg.what (2 error, 1 end, 7 cancel, 3 result, 4 totals, 6 progress, 5 status) and reads the
 * public counters, which are set from outside. Message 4 has to come before 6, since only it sets
 * maxProgress; each message code needs its views to have been attached through the setters.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.app.compress.ArchiveExtractDialog;
import com.pelvorix.android.ui.notification.ProgressNotification;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.fs.util.FileUtils;

import java.math.BigDecimal;
import java.text.MessageFormat;

public class ArchiveProgressHandler extends Handler {

    private ProgressNotification notification;
    private TextView sizeView;
    private TextView percentView;
    private TextView speedView;
    private TextView statusView;
    private TextView countView;
    private TextView errorCountView;
    /**
     * Starts at 1 so a percentage can be computed before message 4 supplies the real total.
     */
    public long totalSize = 1;
    public long processedSize = 0;
    public int fileCount = 0;
    public int errorCount = 0;
    public String summary;
    public String statusText;
    private Context context;
    /**
     * Null means extraction. Non-null means a compress dialog: it picks the icon and title,
     * decides which path the notification text shows, and is stopped on an error or an incomplete
     * end.
     */
    private ArchiveExtractDialog compressTask;
    /**
     * Pattern for error text; only used when it contains {0}, otherwise the message object is
     * shown as is.
     */
    private String messageTemplate;
    /**
     * unitSize and unitLabel are recomputed from totalSize on each message 4.
     */
    private long unitSize = 0;
    private String unitLabel = "";
    /**
     * Stays 0 until message 4, so progress messages before it move the bar to 0.
     */
    private int maxProgress = 0;
    private ProgressBar progressBar = null;
    private String outputPath;
    private TextView pathView;

    public ArchiveProgressHandler() {
        super();
    }

    public ArchiveProgressHandler(Context context, ArchiveExtractDialog compressTask, String messageTemplate) {
        super();
        this.context = context;
        this.compressTask = compressTask;
        this.messageTemplate = messageTemplate;
        this.notification = new ProgressNotification(context);
        if (this.compressTask == null) {
            notification.setSmallIcon(R.drawable.noti_extract);
            notification.setContentTitle(context.getResources().getString(R.string.extract_process_title2));
        } else {
            notification.setSmallIcon(R.drawable.noti_compress);
            notification.setContentTitle(context.getResources().getString(R.string.compress_process_title2));
        }
        notification.setOngoing(true);
        // The tap intent opens ShowDialogActivity and carries the notification id and the
        // application object's text.
        Intent intent = new Intent();
        intent.setClassName(FexApplication.getInstance().getPackageName(), ShowDialogActivity.class.getName());
        intent.putExtra("compress", true);
        intent.putExtra("application", FexApplication.getInstance().toString());
        intent.putExtra("notification_id", notification.getId());
        notification.setContentIntent(intent, true);
        notification.update();
    }

    public void onResult(String path) {

    }

    /**
     * Called on the main thread when a file to extract already exists; the extraction waits for
     * the user's choice.
     */
    public void onFileConflict(String message) {
    }

    /**
     * During extraction the notification text shows this path, and message 1 puts the same path in
     * its done broadcast.
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        if (compressTask == null) {
            notification.setText(this.outputPath);
        }
        if (pathView != null) {
            pathView.setText(outputPath);
        }
    }

    /** The view that shows the output folder. */
    public void setPathView(TextView pathView) {
        this.pathView = pathView;
    }

    /** The view of the size done so far (message 6). */
    public void setElapsedView(TextView elapsedView) {
        // Writes the same field as setSizeView, so whichever is called later wins.
        this.sizeView = elapsedView;
    }

    /** The view of the percentage done (message 6). */
    public void setRemainingView(TextView remainingView) {
        // Writes the same field as setPercentView, so whichever is called later wins.
        this.percentView = remainingView;
    }

    /** The archive worked on; a dialog's notification names it. */
    public void setArchivePath(String archivePath) {
        if (compressTask != null) {
            notification.setText(archivePath);
        }
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public void setErrorCountView(TextView errorCountView) {
        this.errorCountView = errorCountView;
    }

    public void setCountView(TextView countView) {
        this.countView = countView;
    }

    public void setSizeView(TextView sizeView) {
        this.sizeView = sizeView;
    }

    public void setProgressBar(ProgressBar value) {
        this.progressBar = value;
    }

    public void setPercentView(TextView percentView) {
        this.percentView = percentView;
    }

    public void setSpeedView(TextView speedView) {
        this.speedView = speedView;
    }

    public void setNotificationTitle(String title) {
        // Sets the notification's text line, the same line setOutputPath and setArchivePath write.
        notification.setText(title);
    }

    /**
     * Returns processed/total as a percentage rounded half-up to two places, e.g. 1536 of 4096
     * gives 37.5. A zero total gives 1. The division is done in float, so very large sizes lose
     * precision before rounding.
     */
    private static double calcuPercent(long processedSize, long totalProcess) {
        if (totalProcess == 0) {
            return 1;
        }
        return new BigDecimal(((float) processedSize / (float) totalProcess) * 100f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void handleMessage(Message msg) {
        String message;
        // Error: e.g. template "Failed: {0}" with object "a.zip" gives "Failed: a.zip". The text
        // is logged and toasted, a dialog's extraction is stopped and the notification removed.
        if (2 == msg.what) {
            if (messageTemplate != null) {
                if (messageTemplate.indexOf("{0}") < 0) {
                    message = "" + msg.obj;
                } else {
                    message = MessageFormat.format(messageTemplate, new Object[]{msg.obj});
                }
            } else {
                message = "" + msg.obj;
            }

            Logger.e("ArchiveHandler", message);
            ToastUtils.show(context, message, Toast.LENGTH_LONG);
            if (compressTask != null)
                compressTask.stopExtract();
            notification.cancel();
        }

        if (1 == msg.what) {
            // End: fills the bar and notification to maxProgress; progressBar must be set. A
            // non-null object is shown in the done toast.
            progressBar.setProgress(maxProgress);
            notification.setProgress(maxProgress);
            if (msg.obj != null) {
                message = MessageFormat.format(context.getString(R.string.compress_done_fmt), msg.obj.toString());
                ToastUtils.show(context, message, Toast.LENGTH_LONG);
            }
            // arg1 10 counts as complete and broadcasts the output path; this requires context to
            // be an Activity, or the cast throws. Any other arg1 stops a dialog's extraction.
            boolean completed = 10 == msg.arg1;
            if (completed) {
                final Intent intent = new Intent("com.pelvorix.fenlerex.intent.action.ARCHIVE_DONE");
                intent.putExtra("output_path", outputPath);
                ((Activity) context).sendBroadcast(intent);
            } else {
                if (null != compressTask)
                    compressTask.stopExtract();
            }
            notification.cancel();

            // arg1 11 with a non-null object also calls ResourceCleaner.trackCompress.
            if (11 == msg.arg1) {
                if (msg.obj != null) {
                    ResourceCleaner.trackCompress(context);
                }
            }
        }
        // Unlike the two blocks above, these codes are exclusive; codes 2 and 1 pass through the
        // chain without a match.
        if (7 == msg.what) {
            notification.cancel();
        } else if (3 == msg.what) {
            // msg.obj must be non-null here; onResult does nothing in this class.
            onResult(msg.obj.toString());
        } else if (4 == msg.what) {
            // Totals: shows fileCount, then the total size in a readable unit in speedView. For
            // example, if getUnitSize returned 1024 for a total of 3072, "3.0" plus the label is
            // shown.
            countView.setText("" + fileCount);
            unitLabel = FileUtils.getUnitName(unitSize = FileUtils.getUnitSize(totalSize));
            // Guards the division below against a unit of 0.
            if (unitSize == 0) {
                unitSize = 1;
            }
            double allSize = new BigDecimal((double) totalSize / (double) unitSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            speedView.setText(allSize + unitLabel);
            // Integer.MAX_VALUE as maximum gives the bar fine steps. Message 6 scales percentages
            // to it.
            maxProgress = Integer.MAX_VALUE;
            progressBar.setMax(Integer.MAX_VALUE);
            notification.setMaxProgress(maxProgress);
        } else if (6 == msg.what) {
            // Progress: shows processedSize in its own unit in sizeView and the percentage in
            // percentView.
            long unit = FileUtils.getUnitSize(processedSize);
            double currentSize = new BigDecimal((double) processedSize / (double) unit).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            sizeView.setText(currentSize + FileUtils.getUnitName(unit));
            double percent = calcuPercent(processedSize, totalSize);
            // A processed size past the total is shown as 98 percent.
            if (processedSize > totalSize) {
                percent = 98;
            }
            // E.g. 50 percent of 2147483647 gives 1073741823.
            int progress = (int) (maxProgress * (percent / 100));
            percentView.setText(percent + "%");
            // Below 100 percent, a product that still reaches maxProgress is held at nine tenths
            // of it. At 100 or more the bar is filled.
            if (percent < 100) {
                if (progress >= maxProgress) {
                    progress = maxProgress - (maxProgress / 10);
                }
                progressBar.setProgress(progress);
                notification.setProgress(progress);
            } else {
                progressBar.setProgress(maxProgress);
                notification.setProgress(maxProgress);
            }
        } else if (5 == msg.what) {
            // Status: statusView and errorCountView must both be set.
            statusView.setText(statusText);
            errorCountView.setText(errorCount + "");
        }
    }
}
