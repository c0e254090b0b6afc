/*
 * Creates an archive on a background thread and reports the outcome through a ProgressHandler. The
 * constructor builds the handler. start() calls prepare() to point the handler at the output path
 * and wrap it in a ProgressMonitor. It then picks a compressor by params.archiveType and adds
 * params.fileList to it. The running flag, the chosen archive and the monitor are shared between
 * the worker thread and callers of cancel(), getStatus() and isRunning(), while the view setters
 * attach widgets to the handler for display.
 */
package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.view.CompressGridViewWrapper;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.io.archive.aeszip.AesZipCompressor;
import com.pelvorix.io.archive.sevenzip.SevenZipCompressor;
import com.pelvorix.io.archive.sevenzip.SevenZipUtils;

import app.core.Archive;
import app.core.ArchiveFileSystem;
import app.core.ConnectionManager;
import app.core.ProgressHandler;
import app.core.ProgressMonitor;

import java.io.File;
import java.io.IOException;

public class ArchiveCompressTask {
	private CompressBean params;
	/**
	 * Set true in start() and cleared by the worker on the early return, after completion and in
	 * each catch branch.
	 */
	private boolean running = false;
	/**
	 * Stays null until the worker picks a compressor; cancel() reads it to forward cancellation to
	 * a 7z compressor.
	 */
	Archive arch;
	private ProgressHandler handler;
	private ProgressMonitor monitor;

	private Context context;
	public ArchiveCompressTask(Context context, CompressBean params){
	    this.context = context;
		this.params = params;
		handler = new ProgressHandler(this.context, null, "", true);
	}

	/**
	 * Both the source and destination paths are the output path; this must run before the worker
	 * starts, because the compressor and cancel() use the monitor it creates.
	 */
	private void prepare(){
		handler.setSourcePath(params.outputFullPath);
		handler.setDestinationPath(params.outputFullPath);
		monitor = new ProgressMonitor(handler);
	}

	public void start() {
		running = true;
		prepare();

		new Thread("ArchiveCompress") {
			public void run() {
				try {
					// If the 7z library is unavailable, the worker sends what=1, arg1=10 with a
					// null object, the same message as a cancelled run, and returns without
					// creating an archive.
					if ("7z".equalsIgnoreCase(params.archiveType)) {
						boolean isSevenZipEnable = SevenZipUtils.isAvailable(null,
								SevenZipUtils.sevenZipLibrary);
						if (!isSevenZipEnable) {
							handler.sendMessage(handler.obtainMessage(1, 10, 0, null));
							running = false;
							return;
						}
					}
					
					String destPath = params.outputFullPath;
					handler.setArchivePath(destPath);
					String password = params.password;

					// A zip with a non-empty password gets AesZipCompressor, and 7z passes null
					// for an empty password; for example, type "ZIP" with password "" leaves arch
					// null, so the fallback below builds a plain Archive.
					if ("zip".equalsIgnoreCase(params.archiveType)) {
						if (password.length() > 0) {
							arch = new AesZipCompressor(destPath, monitor, params.level, password);
						}
					} else if ("7z".equalsIgnoreCase(params.archiveType)) {
						arch = new SevenZipCompressor(destPath, monitor, password.length() == 0 ? null : password);
					}
					if (arch == null) {
						arch = new Archive(destPath, monitor, params.level);
					}
					arch.addFiles(params.fileList);

					// Cancellation is checked only after addFiles returns; a null message object
					// means cancelled, destPath means success, and only success triggers the
					// refresh.
					if (monitor.isCancelled()) {
						running = false;
						handler.sendMessage(handler.obtainMessage(1, 10, 0, null));
					} else {
						running = false;
						handler.sendMessage(handler.obtainMessage(1, 10, 0, destPath));
						// refresh
						ConnectionManager.getInstance().refresh(destPath);
					}
				} catch (IOException e) {
					running = false;
					// Failures are sent as what=2 with the exception message as the object.
					handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
					e.printStackTrace();
				} catch (NullPointerException e) {
					running = false;
					handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
					e.printStackTrace();
				} catch (FileSystemException e) {
					running = false;
					handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Calling this before start() throws NullPointerException, because the monitor is only
	 * created in prepare().
	 */
	public void cancel(){
		// The monitor is cancelled first, then a 7z compressor gets its own cancel, and finally
		// the grid wrapper is told which output path was abandoned.
		monitor.cancel();
		if(arch instanceof SevenZipCompressor){
			((SevenZipCompressor)arch).cancel();
		}
		CompressGridViewWrapper.onCompressCancelled(params.outputFullPath);
	}
	
	public FileObject getFileSystem(){
		// Builds the view from the output path alone, whether or not compression has finished.
		File file = new File(params.outputFullPath);
		
		
		LocalFileObject f = new LocalFileObject(file);
		return new ArchiveFileSystem(f);
	}
	
	public int getStatus(){
		return handler.getProgress();
	}
	
	public boolean isRunning(){
		return running;
	}
	
	//绑定进度条窗口时调用
	public void setInfoView(TextView textView) {
		handler.bindInfoView(textView);
	}
	public void setIconView(ImageView imageView) {
		handler.bindIconView(imageView);
	}
	public void setPercentView(TextView textView) {
		handler.bindPercentView(textView);
	}
	public void setSizeView(TextView textView) {
		handler.bindSizeView(textView);
	}
	public void setTimeView(TextView textView) {
		handler.bindTimeView(textView);
	}
	public void setProgressBar(ProgressBar progressBar) {
		handler.bindProgressBar(progressBar);
	}
}
