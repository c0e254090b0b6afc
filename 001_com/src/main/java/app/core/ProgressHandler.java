package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;

import java.text.MessageFormat;

/**
 * Shows one compression on the views bound to it. Messages: 4 start (obj archive name), 5 file
 * (obj file name), 6 bytes, 1 finished (obj the archive path, null when cancelled; arg1 10
 * broadcasts ARCHIVE_DONE), 2 failed (obj the message).
 */
public class ProgressHandler extends Handler {
	public long totalSize;
	public long processedSize;
	public int fileCount;
	private final Context context;
	private final boolean showToast;
	private String sourcePath;
	private String destinationPath;
	private String archivePath;
	private int progress;
	private long startTime;
	private TextView infoView;
	private ImageView iconView;
	private TextView percentView;
	private TextView sizeView;
	private TextView timeView;
	private ProgressBar progressBar;

	public ProgressHandler(Context context, String sourcePath, String destinationPath, boolean showToast) {
		super(Looper.getMainLooper());
		this.context = context;
		this.sourcePath = sourcePath;
		this.destinationPath = destinationPath;
		this.showToast = showToast;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public void setArchivePath(String archivePath) {
		this.archivePath = archivePath;
	}

	/**
	 * Percent done, 0 to 100.
	 */
	public int getProgress() {
		return progress;
	}

	public void bindInfoView(TextView view) {
		infoView = view;
	}

	public void bindIconView(ImageView view) {
		iconView = view;
	}

	public void bindPercentView(TextView view) {
		percentView = view;
	}

	public void bindSizeView(TextView view) {
		sizeView = view;
	}

	public void bindTimeView(TextView view) {
		timeView = view;
	}

	public void bindProgressBar(ProgressBar bar) {
		progressBar = bar;
		if (bar != null) {
			bar.setMax(100);
		}
	}

	private void showProgress() {
		if (percentView != null) {
			percentView.setText(progress + "%");
		}
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
		if (sizeView != null) {
			sizeView.setText(Formatter.formatFileSize(context, processedSize) + "/" + Formatter.formatFileSize(context, totalSize));
		}
		if (timeView != null && startTime > 0) {
			timeView.setText(DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - startTime) / 1000));
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 4:
				startTime = SystemClock.elapsedRealtime();
				progress = 0;
				if (infoView != null) {
					infoView.setText(String.valueOf(msg.obj));
				}
				showProgress();
				break;
			case 5:
				if (infoView != null) {
					infoView.setText(String.valueOf(msg.obj));
				}
				break;
			case 6:
				progress = totalSize <= 0 ? 0 : (int) Math.min(99, processedSize * 100 / totalSize);
				showProgress();
				break;
			case 1:
				if (msg.obj != null) {
					progress = 100;
					showProgress();
					if (showToast) {
						ToastUtils.show(context, MessageFormat.format(context.getString(R.string.compress_done_fmt), msg.obj.toString()), Toast.LENGTH_LONG);
					}
					if (msg.arg1 == 10) {
						Intent intent = new Intent("com.pelvorix.fenlerex.intent.action.ARCHIVE_DONE");
						intent.putExtra("output_path", archivePath != null ? archivePath : destinationPath);
						context.sendBroadcast(intent);
					}
				} else if (infoView != null) {
					infoView.setText(R.string.task_cancelled);
				}
				break;
			case 2:
				if (infoView != null) {
					infoView.setText(String.valueOf(msg.obj));
				}
				if (showToast) {
					ToastUtils.show(context, context.getString(R.string.compress_failed) + ": " + msg.obj, Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
		}
	}
}
