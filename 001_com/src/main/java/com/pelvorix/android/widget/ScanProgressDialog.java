package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.util.FileUtils;

/**
 * A progress dialog: a spinning wheel (style roll) or a bar with "done / max" (style 1), a
 * message line and an optional cancel button.
 */
public class ScanProgressDialog extends Dialog {
    private final TextView messageView;
    private final TextView progressText;
    private final ProgressBar wheel;
    private final ProgressBar bar;
    private final TextView cancelButton;
    private ProgressStyle progressStyle = new ProgressStyle();
    private DoneListener cancelListener;
    private long max;
    private long progress;

    /** Formats the progress numbers; the default shows sizes. */
    public static class ProgressStyle {
        public static final int roll = 0;

        public String format(long progress, long max) {
            return FileUtils.formatSize(progress) + " / " + FileUtils.formatSize(max);
        }
    }

    /** Called by the cancel button; returning true keeps the dialog open. */
    public interface DoneListener {
        boolean onDone();
    }

    public ScanProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.scan_progress_dialog);
        messageView = findViewById(R.id.progress_message);
        progressText = findViewById(R.id.progress_text);
        wheel = findViewById(R.id.progress_wheel);
        bar = findViewById(R.id.progress_bar);
        cancelButton = findViewById(R.id.progress_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener == null || !cancelListener.onDone()) {
                    dismiss();
                }
            }
        });
        setStyle(ProgressStyle.roll);
    }

    public void setProgressStyle(ProgressStyle style) {
        this.progressStyle = style;
    }

    /** roll: an endless wheel; 1: a bar with the progress numbers. */
    public void setStyle(int style) {
        boolean roll = style == ProgressStyle.roll;
        wheel.setVisibility(roll ? View.VISIBLE : View.GONE);
        bar.setVisibility(roll ? View.GONE : View.VISIBLE);
        progressText.setVisibility(roll ? View.GONE : View.VISIBLE);
    }

    public void setCancelListener(DoneListener listener) {
        this.cancelListener = listener;
        cancelButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(final String message) {
        messageView.post(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
            }
        });
    }

    public void setMax(long max) {
        this.max = max;
        update();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        update();
    }

    public void reset() {
        max = 0;
        progress = 0;
        update();
    }

    private void update() {
        final long done = progress;
        final long total = Math.max(max, progress);
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(total == 0 ? 0 : (int) (done * 1000 / total));
                progressText.setText(progressStyle.format(done, total));
            }
        });
    }

    public long getProgress() {
        return progress;
    }
}
