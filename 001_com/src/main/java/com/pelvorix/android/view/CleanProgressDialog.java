package com.pelvorix.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.R;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.ConnectionManager;
import app.core.EventSource;
import app.core.Task;

import java.math.BigDecimal;

public class CleanProgressDialog extends BaseViewController {

    /**
     * Stored by setMessages and shown by handler message 5, unless an override message is set.
     */
    private String messageText;
    private String subMessageText;

    /**
     * Name of the item being processed; set by transferListener before a task has started or while
     * several files are processed, and shown by message 5 after " : ".
     */
    private String currentName;
    /**
     * Cancelled by the clean entry click when set through setDialog; may stay null.
     */
    public DialogInterface dialog;

    private TextView messageView;
    private TextView subMessageView;

    private TextView infoView;
    private View hintPanel;
    private View timePanel;

    private ProgressBar progressBar;
    private TextView percentView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;
    private TextView extraView;
    private TextView countView;
    private TextView totalCountView;
    private TextView timeView;
    private TextView speedView;

    private ProgressBar subProgressBar;
    private TextView subPercentView;

    private View waitPanel;

    private View progressContainer;

    private View bottomPanel;

    /**
     * Maximum of the main bar, in bytes or in file counts; also the base of the remaining time and
     * size text when several files are processed.
     */
    private long totalSize = 0;

    private long totalProgress = 0;
    /**
     * Compared with totalCount by message 9 to detect the end of the task.
     */
    private int count;
    /**
     * Maximum of the sub progress bar; read directly by transferListener for the single-file size
     * text and remaining time.
     */
    private long subTotal;
    private long subProgress;

    private int totalCount;

    /**
     * Kept seconds-remaining estimate and the time it was taken; estimateState is -1 until a first
     * estimate exists, and afterwards holds the whole seconds elapsed since estimateStart at the
     * last check.
     */
    private long estimatedUnits;
    private long estimateStart;
    private int estimateState = -1;

    /**
     * Override messages win over messageText and subMessageText in message 5; they are applied
     * only when a later setMessages triggers that message.
     */
    String overrideMessage = null;
    String overrideSubMessage = null;

    /**
     * When true, sizes are formatted by FileUtils.formatSize; when false, they are shown as raw
     * numbers.
     */
    boolean readableSize = true;
    public TextView cleanEntryView;

    /**
     * Looks up all views by resource id from the layout given by getLayoutId; a null or empty
     * title or subtitle hides both its text view and a second view found by id.
     */
    public CleanProgressDialog(Activity activity, String title, String subtitle) {

        super(activity);

        messageView = (TextView) findView(R.id.message);
        subMessageView = (TextView) findView(2131298220);
        infoView = (TextView) findView(2131296904);
        hintPanel = findView(2131297477);
        timePanel = findView(2131299278);

        titleView = (TextView) findView(2131297471);
        subtitleView = (TextView) findView(2131299298);
        statusView = (TextView) findView(2131297734);
        extraView = (TextView) findView(2131299357);
        percentView = (TextView) findView(2131299354);
        progressBar = (ProgressBar) findView(2131299355);
        progressContainer = findView(2131297733);
        waitPanel = findView(2131299356);
        subPercentView = (TextView) findView(2131297731);
        countView = (TextView) findView(2131298434);
        totalCountView = (TextView) findView(2131298437);
        timeView = (TextView) findView(2131299277);
        speedView = (TextView) findView(2131299095);
        subProgressBar = (ProgressBar) findView(2131297732);
        bottomPanel = findView(2131298641);
        if (title == null || "".equals(title)) {
            titleView.setVisibility(View.GONE);
            findView(2131297472).setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (subtitle == null || "".equals(subtitle)) {
            subtitleView.setVisibility(View.GONE);
            findView(2131299302).setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
        }

        cleanEntryView = (TextView) findView(2131298642);
        // Cancels the dialog before navigating, so it does not stay above the explorer.
        cleanEntryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }

                if (!(context instanceof FileExplorerActivity)) {
                    Intent intent = new Intent(context, FileExplorerActivity.class);
                    intent.setData(Uri.parse("clean://"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // CLEAR_TOP reuses an explorer already in the task and removes the activities
                    // above it, rather than stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    ((FileExplorerActivity) context).openPath("clean://");
                }
            }
        });

    }

    /**
     * Returns total / sub * 100, rounded to two decimals with HALF_UP; callers pass the progress
     * first and the maximum second. Either argument being zero gives 0. Example: calcPercent(250,
     * 1000) gives 25.0, and 1 of 3 gives 33.33 after the float 33.333332 is rounded. If the
     * rounding throws, 0 is returned.
     */
    private double calcPercent(long total, long sub) {
        if (total == 0 || sub == 0)
            return 0;
        double result = 0;
        float percent = (float) total / (float) sub * (float) 100;
        try {
            BigDecimal b = new BigDecimal(percent);
            result = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Turns a remaining amount and a speed in the same units per second into "HH:MM:SS". A
     * remaining amount of zero or less gives "00:00:00", which the stage 1 and 4 branch uses by
     * passing zeros. A speed of zero or less gives a resource string in place of a time. Example:
     * 7,500,000 remaining at 100,000 per second is 75 seconds.
     */
    private String formatRemaining(long remaining, long speed) {
        if (remaining <= 0) {
            return "00:00:00";
        }

        if (speed <= 0) {
            return context.getString(2131822282);
        }

        long seconds = remaining / speed;

        // Estimates above 15 seconds count down from a kept estimate,
        // which is refreshed once 5 seconds have passed.
        if (seconds > 15) {
            // A first estimate, for example 75 seconds, is kept with the current time, and
            // 00:01:15 is shown.
            if (estimateState == -1) {
                estimatedUnits = seconds;
                estimateStart = System.currentTimeMillis();
                estimateState = 0;
            } else if (estimateState < 5) {
                int elapseSecond = (int) Math
                        .round((System.currentTimeMillis() - estimateStart) / 1000.);
                int m = (int) (estimatedUnits - elapseSecond);

                seconds = m > 0 ? m : seconds;
                estimateState = elapseSecond;
            } else {
                estimatedUnits = seconds;
                estimateStart = System.currentTimeMillis();
                estimateState = 0;
            }
        }

        int hours, minutes;

        // Get hours
        hours = (int) (seconds / 3600);
        // Example: 3725 seconds gives 1 hour, leaving 125, then 2 minutes, leaving 5, so
        // "01:02:05" is shown; 100 hours or more show without padding.
        seconds -= hours * 3600;

        // Get minutes
        minutes = (int) (seconds / 60);
        seconds -= minutes * 60;

        return (hours < 10 ? "0" + hours : hours) + ":" +
                (minutes < 10 ? "0" + minutes : minutes) + ":" +
                (seconds < 10 ? "0" + seconds : seconds);

    }

    public void clearIndeterminate() {
        // Message 13 takes both progress bars out of indeterminate mode.
        uiHandler.sendEmptyMessage(13);
    }

    public void setBottomText(String text) {
        // The text travels in the message; message 12 hides the bottom panel when the text is null
        // or blank.
        uiHandler.sendMessage(uiHandler.obtainMessage(12, text));
    }

    public void setSubTotal(long value) {
        // Each setter stores the value before sending its message, so the handler always reads the
        // latest value; several calls before the handler runs show only the last one.
        subTotal = value;
        uiHandler.sendEmptyMessage(7);
    }

    public void setSubProgress(long value) {
        subProgress = value;
        uiHandler.sendEmptyMessage(8);
    }

    public void setTotalSize(long value) {
        // Message 1 also takes the main bar out of indeterminate mode and may switch the shared
        // scale factor to 100.
        totalSize = value;
        uiHandler.sendEmptyMessage(1);
    }

    public void setMessages(String message, String subMessage) {
        messageText = message;
        subMessageText = subMessage;

        // Message 5 redraws both message lines and the current name together.
        uiHandler.sendEmptyMessage(5);
    }

    public void setCount(int value) {
        count = value;
        // Message 9 updates the count and, once count equals totalCount, shows the finished text.
        uiHandler.sendEmptyMessage(9);
    }

    public void setTotalCount(int value) {
        totalCount = value;
        uiHandler.sendEmptyMessage(10);
    }

    public void setTotalProgress(long value) {
        totalProgress = value;
        uiHandler.sendEmptyMessage(4);
    }

    /**
     * Unlike the setters, this and the visibility setters below change views directly, so they
     * must run on the thread that owns the views.
     */
    public void clearSpeedAndTime() {
        timeView.setText("");
        speedView.setText("");
    }

    public void setDialog(DialogInterface dialog) {
        this.dialog = dialog;
    }

    /**
     * Only stores the overrides; nothing is redrawn until the next setMessages.
     */
    public void setOverrideMessages(String message, String submsg) {
        overrideMessage = message;
        overrideSubMessage = submsg;
    }

    public void setReadableSize(boolean readableSize) {
        this.readableSize = readableSize;
    }

    public void setProgressVisibility(int visible) {
        progressContainer.setVisibility(visible);
    }

    public void setTimePanelVisibility(int visible) {
        timePanel.setVisibility(visible);
    }

    public void setWaitPanelVisibility(int visible) {
        waitPanel.setVisibility(visible);
    }

    /** Shows the bottom message as an error, in red. */
    public void markPasswordError() {
        ((TextView) bottomPanel.findViewById(2131298643)).setTextColor(android.graphics.Color.RED);
    }

    /**
     * Makes the clean entry view visible; the constructor only attaches its click listener.
     */
    public void showCancelButton() {
        cleanEntryView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return 2131493140;
    }

    /**
     * Handler made during construction, so it runs on the constructing thread's looper; message
     * codes select which stored field is written to which views.
     */
    public final Handler uiHandler = new Handler() {
        // Scales values down when they exceed the int range of a progress bar
        private int divide = 1;

        // Skips views that are null.
        private void setTextSafe(TextView textView, String text) {
            if (textView != null) {
                textView.setText(text);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setIndeterminate(false);
                    if (totalSize > Integer.MAX_VALUE) {
                        divide = 100;
                    }
                    progressBar.setMax((int) (totalSize / divide));
                    break;

                // The bar uses the scaled value, but the percent is derived from the unscaled
                // totalProgress and totalSize and then truncated, so 25.67 shows as "25%".
                case 4:
                    progressBar.setProgress((int) (totalProgress / divide));
                    percentView.setText(String.valueOf((int) calcPercent(totalProgress, totalSize))
                            + "%");
                    break;

                case 5:
                    if (overrideMessage != null) {
                        messageView.setText(overrideMessage);
                    } else {
                        messageView.setText(messageText);
                    }

                    // The sub message line is shown for an override, or for a non-empty sub
                    // message, and is hidden otherwise.
                    if (overrideSubMessage != null) {
                        subMessageView.setVisibility(View.VISIBLE);
                        subMessageView.setText(overrideSubMessage);
                    } else if (subMessageText != null && !"".equals(subMessageText)) {
                        subMessageView.setVisibility(View.VISIBLE);
                        subMessageView.setText(subMessageText);
                    } else {
                        subMessageView.setVisibility(View.GONE);
                    }

                    // A null current name clears the info view rather than leaving an old name.
                    infoView.setText(currentName != null ? " : " + currentName : null);

                    break;
                // Hides the whole progress area.
                case 6:
                    progressContainer.setVisibility(View.GONE);
                    break;

                // Shares the divide factor with the main bar, so a large sub total also scales the
                // main bar's later progress values.
                case 7:
                    if (subTotal > Integer.MAX_VALUE) {
                        divide = 100;
                    }
                    subProgressBar.setMax((int) (subTotal / divide));
                    break;

                // As with message 4, the percent uses the unscaled subProgress and subTotal.
                case 8:
                    subProgressBar.setProgress((int) (subProgress / divide));
                    String tempCountAvail = String.valueOf((int) calcPercent(subProgress, subTotal))
                            + "%";
                    subPercentView.setText(tempCountAvail);
                    break;

                case 9:
                    setTextSafe(countView, String.valueOf(count));
                    // At completion a resource string replaces the percent: on the sub percent
                    // view when there is one item, on the main percent view when there are
                    // several, and the main percent is hidden when totalCount is zero or less.
                    if (count == totalCount) {

                        if (totalCount == 1) {
                            subPercentView.setVisibility(View.VISIBLE);
                            subPercentView.setText(2131823366);
                        } else if (totalCount > 1) {
                            percentView.setVisibility(View.VISIBLE);
                            percentView.setText(2131823366);
                        } else if (totalCount <= 0) {
                            percentView.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 10:
                    setTextSafe(totalCountView, String.valueOf(totalCount));
                    break;

                // Resets the dialog to an indeterminate state and clears all texts, skipping any
                // view that is null.
                case 11:
                    progressBar.setIndeterminate(true);
                    subProgressBar.setIndeterminate(true);

                    setTextSafe(messageView, null);
                    setTextSafe(infoView, null);
                    setTextSafe(titleView, null);
                    setTextSafe(subtitleView, null);
                    setTextSafe(percentView, null);
                    setTextSafe(subPercentView, null);
                    setTextSafe(countView, null);
                    setTextSafe(totalCountView, null);
                    break;

                case 12:
                    // Any object is turned into text with String.valueOf; null or blank text hides
                    // the bottom panel.
                    String text = msg.obj == null ? null : String.valueOf(msg.obj);
                    if (CommonUtils.isBlank(text)) {
                        bottomPanel.setVisibility(View.GONE);
                    } else {
                        bottomPanel.setVisibility(View.VISIBLE);
                        ((TextView) bottomPanel.findViewById(2131298643))
                                .setText(text);
                    }
                    break;

                case 13:
                    progressBar.setIndeterminate(false);
                    subProgressBar.setIndeterminate(false);
                    break;

            }
        }
    };

    /**
     * Dispatches each event by stage: stage 3 is ignored, stages 1 and 4 show a summary with
     * indeterminate bars, and any other stage updates the bars, counts, names, messages, time and
     * speed.
     */
    public final EventSource transferListener = new EventSource() {

        @Override
        public void onProgress(Task task, final EventSource.ProgressInfo info2) {
            switch (info2.stage) {
                case 3:
                    break;
                case 1:
                case 4: {
                    String completeSize = readableSize ? FileUtils.formatSize(info2.processedSize)
                            : String.valueOf(info2.processedSize);
                    String sizeHint = "";
                    // Without size information the hint stays empty, so only the count appears in
                    // the message.
                    if (info2.hasSize) {
                        sizeHint = context.getString(2131823362,
                                completeSize);
                    }

                    if (info2.stage == 4) {
                        long totalSize = info2.totalSize;
                        // A total below 1 byte shows a resource string instead of a formatted
                        // size.
                        String totalSizeStr = totalSize < 1 ? context
                                .getString(2131822963)
                                : FileUtils.formatSize(totalSize);
                        CleanProgressDialog.this.setMessages(
                                context.getString(2131822951),
                                context.getString(2131823363, totalSizeStr));
                    } else {
                        CleanProgressDialog.this
                                .setMessages(
                                        context.getString(2131820987),
                                        context.getString(2131823361,
                                                info2.processedCount,
                                                sizeHint));
                    }

                    // The long processed count is cast to int for totalCount.
                    CleanProgressDialog.this.setTotalCount((int) info2.processedCount);
                    // Runs after the messages sent by setMessages and setTotalCount above, since
                    // the handler handles them in order.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressContainer.setVisibility(View.VISIBLE);
                            subPercentView.setVisibility(View.GONE);
                            subProgressBar.setIndeterminate(true);
                            progressBar.setIndeterminate(true);

                            // With size, progress and speed known, the time shows "00:00:00",
                            // because formatRemaining returns that for zero remaining.
                            if (info2.hasSize && info2.hasProgress && info2.hasSpeed) {
                                timeView.setText(formatRemaining(0L, 0));
                                timePanel.setVisibility(View.VISIBLE);
                            } else {
                                timePanel.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                }
                default:
                    // The hint panel is only ever hidden here, never shown again.
                    if (!info2.showHint) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hintPanel.setVisibility(View.GONE);
                            }
                        });
                    }

                    // The main bar measures bytes when size is known and files otherwise. Example:
                    // no size, fileCount 40 and processedCount 10 give max 40 and progress 10, so
                    // 25%. Values of zero or less for the maximum, or negative progress, are
                    // skipped and the previous values stay.
                    if (info2.hasSize) {
                        if (info2.totalSize > 0) {
                            CleanProgressDialog.this.setTotalSize(info2.totalSize);
                        }
                        if (info2.processedSize >= 0) {
                            CleanProgressDialog.this.setTotalProgress(info2.processedSize);
                        }
                    } else {
                        if (info2.fileCount > 0) {
                            CleanProgressDialog.this.setTotalSize(info2.fileCount);
                        }
                        if (info2.processedCount >= 0) {
                            CleanProgressDialog.this.setTotalProgress(info2.processedCount);
                        }
                    }

                    // The sub bar maximum is only set from a positive file size with size
                    // information.
                    if (info2.fileSize > 0) {
                        if (info2.hasSize) {
                            CleanProgressDialog.this.setSubTotal(info2.fileSize);
                        }
                    }

                    if (info2.fileProgress > 0) {
                        CleanProgressDialog.this.setSubProgress(info2.fileProgress);
                    }

                    // Non-positive counts are skipped, so the last shown counts remain.
                    if (info2.fileCount > 0) {
                        CleanProgressDialog.this.setTotalCount(info2.fileCount);
                    }
                    if (info2.processedCount > 0) {
                        CleanProgressDialog.this.setCount((int) info2.processedCount);
                    }

                    // The name comes from the path, is replaced by ConnectionManager's file name
                    // for content or document paths when one is found, and the display name wins
                    // over both.
                    String name = PathUtils2.getFileName(info2.path);
                    if (PathUtils2.isContentPath(info2.path) || PathUtils2.isDocumentPath(info2.path)) {
                        FileObject fileInfo = ConnectionManager.getInstance().getFileInfo(info2.path);
                        if (fileInfo != null) {
                            name = fileInfo.getName();
                        }
                    }
                    if (info2.displayName != null) {
                        name = info2.displayName;
                    }

                    // Before the task starts, the dialog shows a waiting state: the sub bar is
                    // indeterminate, its percent is hidden, and the message names the task with no
                    // sub message.
                    if (!info2.started) {
                        CleanProgressDialog.this.currentName = name;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitPanel.setVisibility(View.GONE);
                                progressContainer.setVisibility(View.VISIBLE);
                                subProgressBar.setVisibility(View.VISIBLE);
                                subProgressBar.setIndeterminate(true);
                                subPercentView.setVisibility(View.GONE);
                                statusView.setText(2131823364);
                            }
                        });
                        CleanProgressDialog.this.setMessages(context.getString(
                                2131823360, info2.taskName), null);
                    } else {
                        // With one file, the size text falls back from subTotal to the event's
                        // total size, and to a resource string when neither is positive; subTotal
                        // is read directly, so a value set just above is already visible here.
                        if (info2.fileCount == 1) {
                            String completeSize = CleanProgressDialog.this.getString(2131822963);
                            if (info2.totalSize > 0 && subTotal <= 0) {
                                CleanProgressDialog.this.setSubTotal(info2.totalSize);
                            }
                            if (subTotal > 0) {
                                completeSize = readableSize ? FileUtils.formatSize(subTotal)
                                        : String.valueOf(subTotal);
                            }

                            String sizeHint = info2.hasSize ? context.getString(
                                    2131823363, completeSize) : null;
                            CleanProgressDialog.this.setMessages(
                                    context.getString(2131823360, info2.taskName),
                                    sizeHint);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    waitPanel.setVisibility(View.GONE);
                                    progressContainer.setVisibility(View.VISIBLE);
                                    subProgressBar.setVisibility(View.VISIBLE);
                                    subProgressBar.setIndeterminate(false);
                                    statusView.setText(2131823364);
                                    // Remaining time is the single file's subTotal minus the
                                    // processed bytes, divided by the speed.
                                    if (info2.hasSize && info2.hasProgress && info2.hasSpeed) {
                                        timeView.setText(formatRemaining(subTotal - info2.processedSize,
                                                info2.speed));
                                        timePanel.setVisibility(View.VISIBLE);
                                        speedView.setText(FileUtils.formatSize(info2.speed) + "/s");
                                    }

                                    subPercentView.setVisibility(View.VISIBLE);
                                    // Without progress information the sub percent is hidden and
                                    // the sub bar turns indeterminate.
                                    if (!info2.hasProgress) {
                                        subPercentView.setVisibility(View.GONE);
                                        subProgressBar.setIndeterminate(true);
                                    }

                                    // When exactly one item has been counted, the sub percent is
                                    // shown even without progress information.
                                    if (count == 1) {
                                        subPercentView.setVisibility(View.VISIBLE);
                                    }

                                    // The time panel's final visibility depends only on whether a
                                    // speed is known, overriding the earlier setting.
                                    if (info2.hasSpeed) {
                                        timePanel.setVisibility(View.VISIBLE);
                                    } else {
                                        timePanel.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else if (info2.fileCount > 1) {
                            CleanProgressDialog.this.currentName = name;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressContainer.setVisibility(View.VISIBLE);
                                    subProgressBar.setVisibility(View.VISIBLE);
                                    subProgressBar.setIndeterminate(false);
                                    subPercentView.setVisibility(View.VISIBLE);
                                    if (!info2.hasProgress) {
                                        subPercentView.setVisibility(View.GONE);
                                        subProgressBar.setIndeterminate(true);
                                    }
                                    if (info2.hasSize && info2.hasProgress && info2.hasSpeed) {
                                        timeView.setText(formatRemaining(totalSize - info2.processedSize,
                                                info2.speed));
                                        timePanel.setVisibility(View.VISIBLE);
                                        speedView.setText(FileUtils.formatSize(info2.speed) + "/s");
                                    }
                                }
                            });
                            // The size hint uses the stored totalSize, which is the file count
                            // when the event has no size; the hint is then empty anyway.
                            String completeSize = readableSize ? FileUtils.formatSize(totalSize) : String
                                    .valueOf(totalSize);
                            String sizeHint = info2.hasSize ? context.getString(
                                    2131823362, completeSize) : "";
                            // The sub message combines the file count with the size hint, which is
                            // empty when no size is known.
                            CleanProgressDialog.this.setMessages(
                                    context.getString(2131823360, info2.taskName),
                                    context.getString(2131823361, info2.fileCount,
                                            sizeHint));
                        }
                    }
                    break;
            }
        }
    };
}
