package app.core;

/**
 * Reports a compression's start, files and bytes to its ProgressHandler, and carries the user's
 * cancel to the compressor.
 */
public class ProgressMonitor implements CancelToken {
	private final ProgressHandler handler;
	private volatile boolean cancelled;

	public ProgressMonitor(ProgressHandler handler) {
		this.handler = handler;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isValid() {
		return !cancelled;
	}

	public void onStart(String name, long totalSize, long count) {
		if (handler != null) {
			handler.totalSize = totalSize;
			handler.fileCount = (int) count;
			handler.sendMessage(handler.obtainMessage(4, name));
		}
	}

	public void onFileStart(String name, long size) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(5, name));
		}
	}

	@Override
	public void onProgress(long processed) {
		if (handler != null) {
			handler.processedSize = processed;
			handler.sendMessage(handler.obtainMessage(6));
		}
	}

	@Override
	public void onItemStart(String tag, long size) {
		onFileStart(tag, size);
	}

	@Override
	public void onItemDone(String tag, long size, int error) {
	}
}
