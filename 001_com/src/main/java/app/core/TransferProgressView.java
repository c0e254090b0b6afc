/*
 * Drives a progress panel (status text, bar, processed and total sizes, percent) from progress
 * events that may arrive off the UI thread. The setters store a value in a field and post a
 * message; the handler then applies that field to the views on its own thread. Two pairs of values
 * exist: total and done, and a per-file max and current, each with its own bar and text update. A
 * fixed status message, given to the constructor or set by message 9, stops later status updates
 * from replacing it.
 */
package app.core;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.view.BaseViewController;
import com.pelvorix.fs.util.FileUtils;

import java.math.BigDecimal;

public abstract class TransferProgressView extends BaseViewController {
	private static final int STEP = 3;
	private static final int TOTAL = 1;
	private static final int DONE = 4;
	private static final int STATUS_TEXT = 5;
	private static final int INDETERMINATE = 6;
	private static final int MAX = 7;
	private static final int CURRENT = 8;
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that constructs the
	 * view. Codes 9 (fix and show the status text) and 10 (reset) have no named constants.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 3:
				handleStep();
				break;
			case 1:
				updateTotal();
				break;
			case 4:
				updateDone();
				break;
			case 6:
				progressBar.setIndeterminate(true);
				break;
			case 5:
				// Skipped once the message is fixed, so progress item names cannot overwrite it.
				if (!messageFixed)
					statusView.setText(statusText);
				break;
			case 9:
				messageFixed = true;
				statusView.setText(statusText);
				break;
			case 7:
				updateMax();
				break;
			case 8:
				updateCurrent();
				break;
			case 10:
				reset();
				break;
			}

		}

	};
	/**
	 * True shows sizes through FileUtils.formatSize; false shows raw numbers.
	 */
	boolean formatSizes;
	public TextView statusView;
	public TextView processedView;
	public TextView totalView;
	public TextView percentView;
	private ProgressBar progressBar;
	private String statusText;
	private boolean messageFixed;
	private long totalSize;
	private long doneSize;
	private long maxSize;
	private long currentSize;
	private String percentText;

	/**
	 * Divides sizes before they reach the int-based ProgressBar; it becomes 100 once a max or
	 * total exceeds Integer.MAX_VALUE.
	 */
	private int progressScale = 1;
	public final EventSource progressListener = new EventSource() {
		@Override
		public void onProgress(Task task, EventSource.ProgressInfo info) {
			// States 4 and 1 only change the status text; state 3 shows a fixed text plus count
			// progress; any other state takes the general path below.
			if (info.state == 4) {
				setStatusText(context.getString(2131822951));
			} else if (info.state == 1) {
				setStatusText(context.getString(2131820987));
			} else if (info.state == 3) {
				setStatusText("Deleting the source ...");
				long totalSize = info.totalCount;
				if (totalSize > 0) {
					setTotalSize(totalSize);
				}
				long doneSize = info.processedCount;
				if (doneSize >= 0)
					setDoneSize(doneSize);
			} else {
				// In count mode a positive total count drives the total and done pair; otherwise
				// the current file's size drives max and current, and with no file size either the
				// bar goes indeterminate. Outside count mode, byte sizes drive the total and done
				// pair.
				if (info.countMode) {
					long totalSize = info.totalCount;
					if (totalSize > 0) {
						setTotalSize(totalSize);
						long doneSize = info.processedCount;
						if (doneSize >= 0) {
							setDoneSize(doneSize);
						}
					} else {
						long max = info.currentFileSize;
						if (max > 0) {
							if (max > 0) {
								setMaxSize(max);
							}

							long current = info.currentFileProcessed;

							if (current > 0) {
								setCurrentSize(current);
							}
						} else {
							requestIndeterminate();
						}
					}

				} else {
					long totalSize = info.totalSize;
					if (totalSize > 0) {
						setTotalSize(totalSize);
						long doneSize = info.processedSize;
						if (doneSize >= 0) {
							setDoneSize(doneSize);
						}
					} else {
						requestIndeterminate();
					}
				}

				int step = info.step;
				if (step > 0)
					notifyStep(step);
				// An item name becomes the status only while the message is not fixed and the name
				// is not blank.
				if (!messageFixed)
					if (!CommonUtils.isBlank(info.currentItem)) {
						setStatusText(formatStatus(info));
					}
			}

		}

	};

	public TransferProgressView(Activity activity, ViewGroup group) {
		this(activity, group, null);
	}

	public TransferProgressView(Activity activity, ViewGroup group, String text) {
		super(activity, group, group == null);
		formatSizes = true;
		totalSize = 0;
		doneSize = 0;
		percentText = null;
		statusView = (TextView) findView(R.id.txt_tipmsg);
		progressBar = (ProgressBar) findView(R.id.progress_bar);
		percentView = (TextView) findView(R.id.txt_percent);
		processedView = (TextView) findView(R.id.txt_processed_size);
		totalView = (TextView) findView(R.id.txt_total_size);
		// Caller text becomes a fixed multi-line message that progress updates do not replace
		// until reset.
		if (text != null) {
			messageFixed = true;
			statusView.setText(text);
			statusView.setSingleLine(false);
		}
	}

	protected int getLayoutId() {
		throw new AbstractMethodError();
	}

	protected abstract String formatStatus(EventSource.ProgressInfo info);

	private void handleStep() {

	}

	/**
	 * Percentage with two decimals, rounded half up and computed in float; current at or past max
	 * gives 100. Example: 1 of 3 gives 33.33, which the callers show as 33 after the int cast.
	 */
	private double percentOf(long current, long max) {
		if (max == 0L) {
			return 1.0D;
		} else {
			if (current >= max) {
				return 100.0D;
			} else {
				float current2 = current;
				float max2 = max;

				return (new BigDecimal((current2 / max2) * 100.0F)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
		}
	}

	private void updateMax() {
		String text;
		if (formatSizes)
			text = FileUtils.formatSize(maxSize);
		else
			text = String.valueOf(maxSize);
		if (totalView != null)
			totalView.setText(text);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(false);
		// Example: a 5,000,000,000-byte max exceeds Integer.MAX_VALUE, so the scale becomes 100
		// and the bar max 50,000,000.
		if (maxSize > Integer.MAX_VALUE)
			progressScale = 100;
		progressBar.setMax((int) (maxSize / progressScale));
	}

	private void updateCurrent() {
		// Uses the same progressScale as updateMax, so progress and max stay in the same units.
		progressBar.setProgress((int) (currentSize / progressScale));
		if (processedView != null) {
			String processed;
			if (formatSizes) {
				processed = FileUtils.formatSize(currentSize);
			} else {
				processed = String.valueOf(currentSize);
			}

			processedView.setText(processed);
		}

		percentView.setText(String.valueOf((int) percentOf(currentSize, maxSize)) + "%");
	}

	private void updateTotal() {
		String text;
		if (formatSizes)
			text = FileUtils.formatSize(totalSize);
		else
			text = String.valueOf(totalSize);
		if (totalView != null)
			totalView.setText(text);
		progressBar.setIndeterminate(false);
		if (totalSize > Integer.MAX_VALUE)
			progressScale = 100;
		progressBar.setMax((int) (totalSize / progressScale));
	}

	private void updateDone() {
		progressBar.setProgress((int) (doneSize / progressScale));
		if (processedView != null) {
			String processed;
			if (formatSizes) {
				processed = FileUtils.formatSize(doneSize);
			} else {
				processed = String.valueOf(doneSize);
			}

			processedView.setText(processed);
		}

		// A percent text set through setPercentText overrides the computed percentage.
		if (CommonUtils.isNotBlank(percentText)) {
			percentView.setText(percentText);
		} else {
			percentView.setText(String.valueOf((int) percentOf(doneSize, totalSize)) + "%");
		}
	}

	private void setTextIfPresent(TextView textView, String text) {

		if (textView != null) {
			textView.setText(text);
		}

	}

	public void hideProgress() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void requestIndeterminate() {
		handler.sendEmptyMessage(INDETERMINATE);
	}

	/**
	 * Each setter stores the value before posting, so the handler reads the newest value when it
	 * runs; several quick calls may show only the last one.
	 */
	public void setMaxSize(long max) {
		maxSize = max;
		handler.sendEmptyMessage(MAX);
	}

	public void setCurrentSize(long current) {
		currentSize = current;

		handler.sendEmptyMessage(CURRENT);

	}

	public void setTotalSize(long size) {
		totalSize = size;
		handler.sendEmptyMessage(TOTAL);
	}

	public void setStatusText(String text) {
		statusText = text;
		handler.sendEmptyMessage(STATUS_TEXT);
	}

	public void setDoneSize(long size) {
		doneSize = size;
		handler.sendEmptyMessage(DONE);
	}

	public void notifyStep(int step) {
		handler.sendEmptyMessage(STEP);
	}

	/**
	 * Touches the views directly rather than through the handler, so it must run on the UI thread;
	 * message 10 is the posted form.
	 */
	public void reset() {
		totalSize = 0L;
		doneSize = 0L;
		statusText = null;
		messageFixed = false;
		maxSize = 0L;
		currentSize = 0L;
		percentText = null;
		progressBar.setIndeterminate(true);
		setTextIfPresent(totalView, null);
		setTextIfPresent(processedView, null);
		setTextIfPresent(percentView, null);
		setTextIfPresent(statusView, null);
	}

	public void setIndeterminate() {
		progressBar.setIndeterminate(true);
	}

	public void setPercentText(String text) {
		percentText = text;
	}

	/**
	 * Unlike setTotalSize, this and updateDoneSize update the views at once on the calling thread.
	 */
	public void updateTotalSize(long size) {
		totalSize = size;
		updateTotal();
	}

	public void showStatusText(String text) {
		// Sets the text directly without checking messageFixed, so it replaces even a fixed
		// message.
		statusText = text;
		statusView.setText(statusText);
	}

	public void updateDoneSize(long size) {
		doneSize = size;
		updateDone();
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}
}
