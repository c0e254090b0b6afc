/*
 * Shows the progress of a file task. Each setter stores a count, size, speed or message in a field
 * and posts a numbered message to progressHandler, whose handleMessage then updates the bar and
 * text views. Item counts use total and done (messages 1 and 4), and byte sizes use totalSize and
 * totalProgressSize (messages 7 and 8); both drive the same bar and percentage text. taskListener
 * turns each task progress event into these setter calls. Once finished is set, by a constructor
 * message or by message 9, ordinary message updates no longer replace the text.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

import app.core.EventSource;
import app.core.Task;

import java.math.BigDecimal;

public class TransferProgressView extends BaseViewController {

    /**
     * A non-null message marks the view finished at once and shows the message over several lines,
     * so later setMessage calls leave it in place.
     */
    public TransferProgressView(Context context, ViewGroup root, String message) {
        super(context, root, root == null);
        if (message != null) {
            finished = true;
            messageView.setText(message);
            messageView.setSingleLine(false);
        }
    }

    /**
     * When true, counts, sizes and speed are formatted with FileUtils.formatSize; when false, they
     * are shown as plain numbers.
     */
    boolean showBytes = true;
    /**
     * A total of 0 gives 1. Otherwise the float ratio times 100 is rounded half-up to two places;
     * for example done 1 of total 3 gives 33.33, which the handler shows as 33%.
     */
    private double percentOf(long done, long total) {
        if (total == 0) {
            return 1;
        }
        BigDecimal bigDecimal = new BigDecimal((float) done
                / (float) total * 100);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.progress_view;
    }

    /**
     * Each setter writes its field before posting, so the handler reads whatever value is current
     * when the message runs.
     */
    private int speed;
    private int total = 0;
    private int done = 0;

    private int totalSize;
    private String message;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this view.
     */
    public final Handler progressHandler = new Handler() {
        // The bar's max and progress are both divided by it, so their ratio stays the same.
        private int divisor = 1;

        private void setTextSafe(TextView view, String text) {
            if(view != null )
                view.setText(text);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Item-count mode: shows the total and switches the bar from indeterminate to a
                // range of 0 to total.
                case 1:
                    String totalText = showBytes ? FileUtils.formatSize(total)
                            : String.valueOf(total);
                    if (progressContainer != null)
                        progressContainer.setVisibility(View.VISIBLE);
                    if (totalView != null)
                        totalView.setText(totalText);
                    progressBar.setIndeterminate(false);
                    if (total > Integer.MAX_VALUE)
                        divisor = 100;
                    progressBar.setMax(total / divisor);
                    break;
                case 3:
                    if (speedContainer != null)
                        speedContainer.setVisibility(View.VISIBLE);
                    if (speedTextView != null) {
                        String speedText = (showBytes ? FileUtils.formatSize(speed)
                                : String.valueOf(speed))
                                + "/s";
                        speedTextView.setText(speedText);
                    }
                    break;
                // The percentage goes into speedView, while the rate goes into speedTextView in
                // case 3.
                case 4:
                    progressBar.setProgress(done / divisor);
                    if (sizeView != null)
                        sizeView.setText(showBytes ? FileUtils.formatSize(done)
                                : String.valueOf(done));
                    speedView.setText(String
                            .valueOf((int) percentOf(done, total)) + "%");
                    break;
                // Ignored once finished is set, so a final message is not overwritten.
                case 5:
                    if (!finished)
                        messageView.setText(message);
                    break;
                case 6:
                    progressBar.setIndeterminate(true);
                    break;
                // Byte mode, which also makes the bar visible.
                case 7:
                    String tSSizeText = showBytes ? FileUtils
                            .formatSize(totalSize) : String.valueOf(totalSize);
                    if (progressContainer != null)
                        progressContainer.setVisibility(View.VISIBLE);
                    if (totalView != null)
                        totalView.setText(tSSizeText);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(false);
                    if (totalSize > Integer.MAX_VALUE)
                        divisor = 100;
                    progressBar.setMax(totalSize / divisor);
                    break;
                // For example totalSize 2048 and progress 512 set the bar to 512 of 2048 and show
                // 25%.
                case 8:
                    progressBar.setProgress(totalProgressSize / divisor);
                    if (sizeView != null)
                        sizeView.setText(showBytes ? FileUtils
                                .formatSize(totalProgressSize)
                                : String.valueOf(totalProgressSize));
                    String percentText = String
                            .valueOf((int) percentOf(totalProgressSize,
                                    totalSize)) + "%";
                    speedView.setText(percentText);
                    break;
                // Shows the message and locks it against later case 5 updates.
                case 9:
                    finished = true;
                    messageView.setText(message);
                    break;
                    // Returns the bar to indeterminate and clears every text view that exists.
                    case 10:
                        progressBar.setIndeterminate(true);
                        setTextSafe(totalView ,null);
                        setTextSafe(sizeView ,null);
                        setTextSafe(speedView ,null);
                        setTextSafe(messageView ,null);
                        setTextSafe(speedTextView ,null);
                        break;
                    default:
                        break;
            }
        }

    };

    private int totalProgressSize;

    public void showIndeterminate() {
        progressHandler.sendEmptyMessage(6);
    }

    public void setTotalSize(long totalSize) {
        // The long is narrowed to int before it is stored.
        this.totalSize = (int) totalSize;
        progressHandler.sendEmptyMessage(7);
    }

    public void setTotalProgress(long progress) {
        this.totalProgressSize = (int) progress;
        progressHandler.sendEmptyMessage(8);
    }

    public void setSourceCount(long value) {
        this.total = (int) value;
        progressHandler.sendEmptyMessage(1);
    }

    public void setMessage(String msg) {
        this.message = msg;
        progressHandler.sendEmptyMessage(5);
    }

    public void setProgress(long value) {
        this.done = (int) value;
        progressHandler.sendEmptyMessage(4);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        progressHandler.sendEmptyMessage(3);
    }

    /**
     * Despite its name, this gives the display form of the event's path for the message line, and
     * null when the path is blank.
     */
    protected String errorText(EventSource.ProgressInfo pi) {
        if (!CommonUtils.isBlank(pi.path)) {
            return PathUtils2.toDisplayPath(pi.path);
        }
        return null;
    }

    public final EventSource taskListener = new EventSource() {

        @Override
        public void onProgress(Task task, EventSource.ProgressInfo pi) {
            // States 4 and 1 only change the message; the bar and numbers stay as they are.
            if (pi.state == 4) {
                setMessage(context.getString(R.string.transfer_initializing));
            } else if (pi.state == 1) {
                setMessage(context
                        .getString(R.string.transfer_remaining_size));
            } else if (pi.state == 3) {
                setMessage("Deleting the source ...");
                if (pi.itemTotal > 0) {
                    setSourceCount(pi.itemTotal);
                }
                if (pi.itemDone >= 0) {
                    setProgress(pi.itemDone);
                }
            } else {
                // Item counts take priority; if there are none, byte sizes are used; with neither,
                // the bar becomes indeterminate.
                if (pi.hasItems) {
                    if (pi.itemTotal > 0) {
                        setSourceCount(pi.itemTotal);
                        if (pi.itemDone >= 0) {
                            setProgress(pi.itemDone);
                        }
                    } else {
                        if (pi.sizeTotal > 0) {
                            if (pi.sizeTotal > 0) {
                                setTotalSize(pi.sizeTotal);
                            }
                            // Byte progress is posted only above 0, while item progress is posted
                            // from 0.
                            if (pi.sizeDone > 0) {
                                setTotalProgress(pi.sizeDone);
                            }
                        } else {
                            showIndeterminate();
                        }

                    }
                } else {
                    if (pi.total > 0) {
                        setSourceCount(pi.total);
                        if (pi.done >= 0) {
                            setProgress(pi.done);
                        }
                    } else {
                        showIndeterminate();
                    }
                }
                if (pi.speed > 0) {
                    setSpeed((int) pi.speed);
                }
                // While not finished, the current path replaces the message text.
                if (!finished) {
                    if (!CommonUtils.isBlank(pi.path)) {
                        setMessage(errorText(pi));
                    }
                }
            }
        }
    };
    /**
     * These initializers run right after the superclass constructor and before this constructor's
     * body, so the body can already use messageView.
     */
    public TextView messageView= (TextView) findView(androidx.preference.R.id.message);
    private ProgressBar progressBar = (ProgressBar) findView(R.id.progress);
    public TextView speedView = (TextView) findView(R.id.speed);
    public TextView sizeView = (TextView) findView(R.id.size);
    public TextView totalView = (TextView) findView(R.id.total);
    public TextView speedTextView = (TextView) findView(R.id.speed_1);
    private View progressContainer = findView(R.id.view_1);
    private View speedContainer = findView(R.id.speed_container);
    /**
     * Set by a constructor message or by message 9; once set, case 5 no longer changes
     * messageView.
     */
    private boolean finished;
}
