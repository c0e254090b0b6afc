package app.core;

import com.pelvorix.android.util.MimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries one extraction's progress to its ArchiveProgressHandler (4 start, 6 bytes) and, on a
 * file that exists, shows the conflict choice there and waits on this object until the choice is
 * made (setApplyToAll, setSkipCurrent, then notify). It keeps the media files written.
 */
public class ExtractOperationHandler implements ArchiveExtractCallback {
	protected final ArchiveProgressHandler handler;
	private final String outputPath;
	private volatile boolean cancelled;
	private volatile boolean applyToAll;
	private volatile boolean skipCurrent;
	private long fileIndex;
	private final List<String> mediaFiles = new ArrayList<String>();

	public ExtractOperationHandler(ArchiveProgressHandler handler, String outputPath) {
		this.handler = handler;
		this.outputPath = outputPath;
	}

	@Override
	public String getOutputDir() {
		return outputPath;
	}

	@Override
	public String getPassword() {
		return null;
	}

	/** The pictures, videos and music written so far, for the media store. */
	public List<String> getMediaFiles() {
		return mediaFiles;
	}

	@Override
	public void onFileWritten(String path) {
		if (MimeUtils.isMediaType(MimeUtils.getFileType(path))) {
			mediaFiles.add(path);
		}
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	public void setApplyToAll(boolean applyToAll) {
		this.applyToAll = applyToAll;
	}

	public void setSkipCurrent(boolean skipCurrent) {
		this.skipCurrent = skipCurrent;
	}

	@Override
	public void onStart(String archiveName, long totalSize, long count) {
		fileIndex = 0;
		handler.totalSize = totalSize;
		handler.fileCount = (int) count;
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onFileStart(String name, long size) {
		fileIndex++;
		int percent = handler.totalSize <= 0 ? 0 : (int) (handler.processedSize * 100 / handler.totalSize);
		onProgress(name, fileIndex, percent);
	}

	/**
	 * A file starts: its name, its number in this run and the percent done so far.
	 */
	public void onProgress(String filePath, long fileCount, int progress) {
		handler.statusText = filePath;
	}

	@Override
	public void onProgress(long processed) {
		handler.processedSize = processed;
		handler.sendEmptyMessage(6);
	}

	@Override
	public boolean confirmOverwrite(final String path) {
		if (!applyToAll) {
			synchronized (this) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.onFileConflict(path);
					}
				});
				try {
					wait();
				} catch (InterruptedException e) {
					cancelled = true;
				}
			}
		}
		return !skipCurrent && !cancelled;
	}
}
