/*
 * Runs an archive extraction behind a modal progress dialog and passes password prompts,
 * name-conflict questions and errors between a background worker and the UI thread. The
 * constructor builds the dialog and wires an ArchiveProgressHandler to its views, along with an
 * ExtractOperationHandler that reports progress. startExtraction may first check whether the
 * archive is encrypted, then starts an ExtractThread and shows the dialog. The worker creates an
 * extractor through ArchiveFactory, extracts everything or the listed entries, and reports the
 * outcome as messages to the progress handler, with statistics and extract records. When the
 * worker needs input it waits on the extractTask monitor until a dialog on the UI thread notifies
 * it, so both sides must lock that same object.
 */
package com.pelvorix.android.pop.app.compress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.R;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.utils.MediaErrorHandler;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.PasswordDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.impl.media.MediaStoreUpdater;
import com.pelvorix.io.archive.sevenzip.SevenZipUtils;

import app.core.ArchiveEngines;
import app.core.ChoiceDialog;
import app.core.ConnectionManager;
import app.core.ArchiveExtractor;
import app.core.ExtractRecords;
import app.core.ExtractOperationHandler;
import app.core.ArchiveFactory;
import app.core.ArchiveProgressHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ArchiveExtractDialog {
	
	/**
	 * Progress dialog for the whole extraction; stopExtract dismisses it.
	 */
	private AppDialog dialog;
	private String archivePath;
	private String charset;
	private String outputPath;
	/**
	 * Entries to extract; null or empty means the whole archive is extracted.
	 */
	private List<String> fileList;
	/**
	 * Shared by the worker and the UI: besides tracking cancellation and media files, its monitor
	 * is what the worker waits on for password and conflict answers.
	 */
	private ExtractOperationHandler extractTask;
	private View dialogView;
	private Context context;
	private ProgressBar progressBar = null;
	private AppDialog confirmDialog = null;
	private PasswordDialog passwordDialog = null;
	/**
	 * Password typed into the prompt that appears during extraction; getPassword returns it, and
	 * it is reset to null on cancel or after a wrong-password error.
	 */
	private String enteredPassword;
	/**
	 * Constructor password, kept unchanged so that startExtraction can skip the encryption
	 * pre-check and a relaunched dialog starts with the same value.
	 */
	private String initialPassword;
	/**
	 * Password applied to the extractor before extracting; the pre-check dialog sets it and a
	 * wrong-password error clears it.
	 */
	protected String password;
	@SuppressWarnings("unused")
	private HandlerThread extractThread = null;
	private boolean reload = false;
	private boolean autoClose = false;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Values 1 and 3 make the worker mark the output's parent path for refresh instead of the
	 * output path itself.
	 */
	private int volumeMode = -1;
	/**
	 * Null when the shorter constructor is used; the RAR encryption branch needs it to reload the
	 * archive view and launch a new dialog.
	 */
	private ArchiveFileGridViewWrapper parentWindow;
	
	private ArchiveProgressHandler progressHandler;
	private ArchiveExtractor archive = null;
	private CompressListener callback;
	/**
	 * Taken from the current path only when the context is a FileExplorerActivity; otherwise it
	 * stays null.
	 */
	private String statisticsSource;

	/**
	 * Stores the arguments and builds everything in initViews; nothing is shown or started until
	 * startExtraction is called.
	 */
	public ArchiveExtractDialog(ArchiveFileGridViewWrapper parentWindow, Context context, final String archivePath, final String charset
			, final String outputPath, final String password, final List<String> fileList, final boolean reload, final boolean autoClose,
			final int volumeMode, final DialogInterface.OnDismissListener dismissListener) {
		this.parentWindow = parentWindow;
		this.context = context;
		this.archivePath = archivePath;
		this.charset = charset;
		this.outputPath = outputPath;
		this.fileList = fileList;
		this.reload = reload;
		this.volumeMode = volumeMode;
		this.initialPassword = password;
		this.password = password;
		this.dismissListener = dismissListener;
		this.autoClose = autoClose;
		initViews();
	}

	public ArchiveExtractDialog(Context context, final String archivePath, final String charset
			, final String outputPath, final String password, final List<String> fileList, final boolean reload, final boolean autoClose,
			final int volumeMode, final DialogInterface.OnDismissListener dismissListener) {
		this(null, context, archivePath, charset, outputPath, password, fileList, reload, autoClose, volumeMode, dismissListener);
	}

	/**
	 * Creates the dialog, the progress handler and extractTask, so it must finish before
	 * startExtraction runs. When archivePath is a directory it shows a toast and returns early,
	 * leaving extractTask null, which makes startExtraction return at once.
	 */
	private void initViews() {
		if(context instanceof FileExplorerActivity){
			FileExplorerActivity activity = (FileExplorerActivity)context;
			statisticsSource = EventTracker.getSource(activity.getCurrentPath());
		}
		
		LayoutInflater inflater = ThemedLayoutInflater.from(context);
		dialogView = inflater.inflate(2131492983, null);

		AppDialog.Builder builder = new AppDialog.Builder(context);
		builder.setTitle(2131822955);
		builder.setContentView(dialogView);
		builder.setNegativeButton(2131821184, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// archive is only set once the worker has created an extractor, so it can still be
				// null if the user cancels early.
				if (ArchiveExtractDialog.this.archive != null) {
					ArchiveExtractDialog.this.archive.cancel();
				}
				ArchiveExtractDialog.this.extractTask.cancel();
				ArchiveExtractDialog.this.stopExtract();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					ArchiveExtractDialog.this.extractTask.cancel();
					ArchiveExtractDialog.this.stopExtract();
					return true;
				}
				return false;
			}
		});

		dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
				return true;
			}
		});
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		TextView message = (TextView) dialogView.findViewById(R.id.message);
		message.setText(context.getString(2131823360, PathUtils2.getFileName(archivePath)));
		TextView progressTip = (TextView) dialogView.findViewById(2131297372);
		progressTip.setText(context.getString(2131822956));
		statusText = (TextView) dialogView.findViewById(2131297371);
		pathText = (TextView) dialogView.findViewById(2131298441);
		elapsedText = (TextView) dialogView.findViewById(2131298443);
		remainingText = (TextView) dialogView.findViewById(2131299359);
		speedText = (TextView) dialogView.findViewById(2131299358);
		progressBar = (ProgressBar) dialogView.findViewById(2131296592);
		countText = (TextView) dialogView.findViewById(2131298597);

		File file = new File(archivePath);
		if (file.isDirectory()) {
			ToastUtils.showText(context, archivePath + " " + context.getResources().getString(2131822216), Toast.LENGTH_SHORT);
			stopExtract();
			return;
		}

		// A file conflict builds or updates the shared confirm dialog with the message and shows
		// it; the user's choice travels back through extractTask's monitor in showConfirmDialog.
		progressHandler = new ArchiveProgressHandler(context, this, context.getResources().getText(2131822317).toString()) {
			@Override
			public void onFileConflict(String message) {
				showConfirmDialog(message);
				confirmDialog.show();
			}
		};
		// Gives the handler the views and paths it displays before any worker starts.
		progressHandler.setPathView(pathText);
		progressHandler.setElapsedView(elapsedText);
		progressHandler.setStatusView(statusText);
		progressHandler.setProgressBar(progressBar);
		progressHandler.setCountView(countText);
		progressHandler.setRemainingView(remainingText);
		progressHandler.setSpeedView(speedText);
		progressHandler.setOutputPath(outputPath);
		progressHandler.setArchivePath(archivePath);

		extractTask = new ExtractOperationHandler(progressHandler, outputPath) {

			@Override
			public void onProgress(final String filePath, final long fileCount, final int progress) {
				// The base handling runs first; the override then posts to the handler so that the
				// message line shows the current entry path instead of the archive name. Any
				// exception from the view update is ignored.
				super.onProgress(filePath, fileCount, progress);
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							TextView message = (TextView) dialogView.findViewById(R.id.message);
							message.setText(context.getString(2131823360, filePath));
						} catch (Exception e) {}
					}
				});

			}

			@Override
			public String getPassword() {
				// When the user ticked remember-password, a previously entered value is reused
				// without asking again.
				if (enteredPassword != null && passwordDialog != null && passwordDialog.isRememberPassword()) {
					return enteredPassword;
				}
				handler.post(new Runnable() {

					public void run() {
						try {
							showPasswordDialog();
						} catch (Exception e) {}
					}

				});

				// Block the worker until the password dialog notifies
				try {
					synchronized (extractTask) {
						extractTask.wait();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Null after the user declines, in which case extractTask has also been cancelled.
				return enteredPassword;
			}
		};
	}

	/**
	 * Builds the dialog once and reuses it for later prompts.
	 */
	private void showPasswordDialog() {
		if (passwordDialog == null) {
			createPasswordDialog();
		}
		passwordDialog.show();
	}

	/**
	 * Each call creates a new worker; the wrong-password path calls it from inside a running
	 * worker to retry.
	 */
	private void startExtractThread() {
		extractThread = new ExtractThread("ArchiveExtract", 5);
		extractThread.start();
	}

	/**
	 * Each button stores the outcome before notifying under the extractTask lock, so when
	 * getPassword's wait returns, enteredPassword already holds the answer. Declining and
	 * cancelling both clear the password and cancel the task before waking the worker.
	 */
	protected void createPasswordDialog() {
		if (passwordDialog == null) {
			passwordDialog = new PasswordDialog(context, true, false);
			passwordDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(2131821189),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							enteredPassword = passwordDialog.takePassword();
							synchronized (extractTask) {
								extractTask.notify();
								passwordDialog.dismiss();
							}
						}
					});
			passwordDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(2131821184),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							enteredPassword = null;
							synchronized (extractTask) {
								extractTask.cancel();
								extractTask.notify();
								passwordDialog.dismiss();
							}
						}
					});

			passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					enteredPassword = null;
					synchronized (extractTask) {
						extractTask.cancel();
						extractTask.notify();
						passwordDialog.dismiss();
					}
				}
			});
		}
	}

	private TextView statusText;

	private TextView pathText;

	private TextView elapsedText;

	private TextView remainingText;

	private TextView speedText;

	private TextView countText;

	/**
	 * run is overridden without calling the superclass, so the thread performs one extraction pass
	 * and ends.
	 */
	public class ExtractThread extends HandlerThread {
		/**
		 * Media files reported by extractTask, inserted into MediaStore after extraction.
		 */
		public List<String> mediaPaths = new ArrayList<String>();
		public int status = 1;
		public ExtractThread(String name, int priority) {
			super(name, priority);
		}

		public void run() {
			// When the archive needs 7-Zip and the native support check fails, the worker reports
			// through the handler and stops without extracting.
			if ((MimeUtils.requiresSevenZip(archivePath) || MimeUtils.requiresSevenZipVolume(
					archivePath))
					&& !SevenZipUtils.checkSupport(null, SevenZipUtils.ARCHIVE_CHECK)) {
				progressHandler.sendMessage(progressHandler.obtainMessage(1, 11, 0, null));
				stopExtract();
				return;
			}
			// Parameters for the extractor: reload goes in as the string true or false, and the
			// password value may be null.
			HashMap<String,String> param = new HashMap<String, String>();
			param.put("charset_name", charset);
			param.put("reload", reload ? "true" : "false");
			param.put("password", enteredPassword);

			extract(param, null);
			mediaPaths.addAll(extractTask.getMediaFiles());
			// Volume modes 1 and 3 mark the output's parent path with an asterisk appended; other
			// modes mark only the output path.
			if(volumeMode == 1 || volumeMode == 3){
				ConnectionManager.getInstance().markForRefresh(PathUtils2.getParentPath(outputPath) + "*");//粗暴的强制分卷压缩,解压进入刷新
			}else{
				ConnectionManager.getInstance().markForRefresh(outputPath);//强制进入时刷新
			}
			// A MediaStore insert failure is logged and passed to MediaErrorHandler; it does not
			// change the reported extraction result.
			try {
				if(mediaPaths.size() > 0){
					MediaStoreUpdater.insertFiles(mediaPaths, null);
				}

			} catch (MediaStoreInsertException e) {
				e.printStackTrace();
				MediaErrorHandler.handle();
			}
		}

		/**
		 * type is null on the first attempt and ArchiveEngines.FALLBACK when an error branch
		 * retries, reusing the same param map.
		 */
		private void extract(final HashMap<String,String> param, final String type) {
			JSONObject statInfo = new JSONObject();
			try {
				// The statistics key is the text after the last dot: /sdcard/a.zip gives zip. A
				// path with no dot gives the whole path, because lastIndexOf returns -1 and
				// substring(0) follows. A path ending in a dot gives an empty string, which
				// becomes 5.
				String ext = archivePath.substring(archivePath.lastIndexOf(".") + 1);
				if (TextUtils.isEmpty(ext)) {
					ext = String.valueOf(5);
				}
				statInfo.put(ext, 1);
			}  catch (Exception e1) {
				e1.printStackTrace();
			}

			Message msg;
			try {
				// Records the extraction as unfinished before starting; it is marked finished on
				// success and removed on cancel or error.
				ExtractRecords.record(archivePath, outputPath, false);
				archive = ArchiveFactory.createExtractor(archivePath, param, type);
				if (callback != null) {
					callback.onStop();
				}

				// Uses the constructor or pre-check password; enteredPassword reaches the
				// extractor separately through param.
				if (password != null) {
					archive.setPassword(password);
				}
				if (fileList == null || fileList.size() == 0) {//解压全部
					archive.extractAll(extractTask);
				} else {
					archive.extractFiles(fileList, extractTask);
				}
				if (callback != null) {
					callback.onStart();
				}

				// Completion sends what 1 and arg1 11, the same pair that several failure paths
				// send with a null obj; here obj carries the output path only when the task was
				// not cancelled.
				msg = new Message();
				msg.what = 1;
				msg.arg1 = 11;
				//解压缩成功先记录统计。
				int stastics = 0;
				if (!extractTask.isCancelled()) {
					msg.obj = outputPath;
					ExtractRecords.record(archivePath,
							outputPath, true);
				} else {
					ExtractRecords.remove(archivePath);
					stastics = 9; // 解压操作用户主动取消
				}
				progressHandler.sendMessage(msg);
				FileOperations.reportOperation("extract",
						statisticsSource,
						statInfo.toString(), true, 0, stastics);
			}catch (Throwable e) {
				e.printStackTrace();
				ExtractRecords.remove(archivePath);
				// The branch is chosen from substrings of the exception message, or of the class
				// name when the message is null.
				String errorInfo = null;
				if (e.getMessage() != null) {//error message可能为null
					errorInfo = e.getMessage();
				} else {
					errorInfo = e.getClass().getName();
				}
				// Both passwords are cleared and a fresh worker is started, so the retry begins
				// with no password set; this worker returns immediately after.
				if (errorInfo.contains("WRONG PASSWORD")) {
					enteredPassword = null;
					password = null;
					progressHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showText(context, context.getResources().getString(2131822334), Toast.LENGTH_LONG);
						}
					});
					FileOperations.reportOperation("extract", statisticsSource, statInfo
							.toString(), false, 0,
							1);
					startExtractThread();
					return;
				} else if (errorInfo.contains("NOT_SUPPORTED_ENC_ALG")) {
					if(SevenZipUtils.checkSupport(null, SevenZipUtils.ENC_ALG_CHECK)) {
						extract(param, ArchiveEngines.FALLBACK);
						return;
					} else {
						msg = progressHandler.obtainMessage(1, 11, 0, null);
						progressHandler.sendMessage(msg);
						stopExtract();
						FileOperations.reportOperation("extract", statisticsSource, statInfo
								.toString(), false, 0,
								2);
						return;
					}
				} else if (errorInfo.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
					String hintMsg = errorInfo.replaceAll("NOT_SUPPORTED_ENC_ALG", context.getResources().getString(2131822314));
					FileOperations.reportOperation("extract", "", statInfo
							.toString(), false, 0,
							3);
					errorInfo = hintMsg;
				}else if(errorInfo.contains("not a WinZip AES")) {
					if(SevenZipUtils.checkSupport(null, SevenZipUtils.ENC_ALG_CHECK)) {
						extract(param, ArchiveEngines.FALLBACK);
						return;
					} else {
						msg = progressHandler.obtainMessage(1, 11, 0, null);
						progressHandler.sendMessage(msg);
						stopExtract();
						return;
					}
				} else if (errorInfo.contains("rarEncryptedException")) {
					// checkSupportDetail fills hasEnc[0] through the one-element array. If it is
					// set or the check fails, the worker sends a what 2 message with a dedicated
					// error text and returns.
					boolean[] hasEnc = new boolean[]{false};
					boolean succ = SevenZipUtils.checkSupportDetail(null, SevenZipUtils.ENC_ALG_CHECK, hasEnc);
					if(hasEnc[0] || !succ) {
						errorInfo = context.getResources().getString(2131821353);
						progressHandler.sendMessage(progressHandler.obtainMessage(2, 11, 0, errorInfo));
						FileOperations.reportOperation("extract", statisticsSource, statInfo
								.toString(), false, 0,
								4);
						
						return;
					}else{
						// With an archive view, the worker sends the usual stop message. It then
						// sets a load listener: once the view reloads, the listener points it at
						// the archive file, refreshes it and starts a new dialog with the initial
						// password and the same callback.
						if(parentWindow != null){
							progressHandler.sendMessage(progressHandler.obtainMessage(1, 11, 0, null));
							progressHandler.post(new Runnable() {
								
								@Override
								public void run() {
									final File archiveFile = parentWindow.getArchiveFile();
									parentWindow.setLoadListener(new ArchiveFileGridViewWrapper.ArchiveLoadListener() 
									{
										@Override
										public void onLoaded(
												ArchiveFileGridViewWrapper archiveFileGridViewWrapper) {
											archiveFileGridViewWrapper.setArchivePath(archiveFile.getPath());
											archiveFileGridViewWrapper.refresh();
											ArchiveExtractDialog extractDialog = new ArchiveExtractDialog(archiveFileGridViewWrapper, context, archivePath, charset, outputPath, initialPassword, fileList, reload, autoClose, volumeMode, dismissListener);
											extractDialog.setCallback(callback);
											extractDialog.startExtraction();
										}
									});
								}
							});
							return;
						}else{
							// Without an archive view, the worker retries in place with the
							// fallback engine.
							extract(param, ArchiveEngines.FALLBACK);
							return;
						}
					}
					
				} else if (errorInfo.contains("FILENAME_CONFLICT")) {
					// Known markers in the message are replaced with readable text before the
					// message is shown.
					errorInfo = errorInfo.replaceAll("FILENAME_CONFLICT",context.getResources().getString(2131822300));
					FileOperations.reportOperation("extract", statisticsSource, statInfo
							.toString(), false, 0,
							5);
										
				} else if (errorInfo.contains("path_create_error")) {
					errorInfo = errorInfo.replaceAll("path_create_error", context.getResources().getString(2131822569));
					FileOperations.reportOperation("extract", statisticsSource, statInfo
							.toString(), false, 0,
							6);
				} else if (errorInfo.contains("Permission denied") && !PathUtils2.isInternalStoragePath(archivePath)) {
					errorInfo = context.getResources().getString(2131822677);
						FileOperations.reportOperation("extract", statisticsSource, statInfo
								.toString(), false, 0,
								7);
				} else {
					// Unrecognised errors are also logged as exceptions.
					FileOperations.reportOperation("extract", statisticsSource, statInfo
							.toString(), false, 0,
							8);
					StatisticsManager.getInstance().logException("extract", e);
						
				}
				// Branches that did not return end here, sending what 2 with the failure text
				// followed by errorInfo in parentheses.
				progressHandler.sendMessage(progressHandler.obtainMessage(2, context.getResources()
						.getString(2131822317)
						+ "(" + errorInfo + ")."));
			} finally {
				// 不使用内存缓存
				if (reload && archive != null) {
					// Also runs at the end of each nested fallback call, where archive refers to
					// the latest extractor created.
					archive.clearCache();
				}
			}
		}
	}

	/**
	 * Cancels only what is still active: the task if it is not cancelled yet, and the extractor if
	 * it is running. The dialog is dismissed in either case.
	 */
	public void stopExtract() {
		extractThread = null;
		if (extractTask != null && !extractTask.isCancelled()) {
			extractTask.cancel();
		}
		if (archive != null && archive.isRunning()) {
			archive.cancel();
		}
		dialog.dismiss();
	}

	/**
	 * Must be set before startExtraction so that the worker can call onStop and onStart around the
	 * extraction.
	 */
	public void setCallback(CompressListener callback) {
		this.callback = callback;
	}

	public void startExtraction() {
		if (extractTask == null) {
			return;
		}
		// The pre-check runs only when no password was supplied and the archive type supports it.
		// It opens the archive on a new thread, and context must be an Activity because results
		// are posted with runOnUiThread.
		if(initialPassword == null && MimeUtils.supportsEncryptionCheck(archivePath)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final ArchiveExtractor extractor = ArchiveFactory.openArchive(archivePath, charset, reload);
						if(extractor.isEncrypted()){

							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// This dialog tests the password against the opened archive
									// before any extraction. A wrong password shows a toast and
									// leaves the dialog open for another try.
									final PasswordDialog passwordDialog = new PasswordDialog(context, false, true);
									passwordDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(2131821189), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											String password = passwordDialog.takePassword();
											if(extractor.checkPassword(password)) {
												ArchiveExtractDialog.this.password = password;
												passwordDialog.dismiss();
												ArchiveExtractDialog.this.dialog.show();
												startExtractThread();
											}else{
												ToastUtils.showResource(context, 2131822334, Toast.LENGTH_LONG);
											}
										}
									});
									passwordDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(2131821184), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {passwordDialog.dismiss();
											// Declining or cancelling sends what 7 to the progress
											// handler, and no worker is started.
											progressHandler.sendMessage(progressHandler.obtainMessage(7));
										}
									});

									passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											progressHandler.sendMessage(progressHandler.obtainMessage(7));
										}
									});
									passwordDialog.show();
								}
							});

						}else{
							// Unencrypted archives start at once, and the progress dialog is shown
							// on the UI thread.
							startExtractThread();
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.show();
								}
							});
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}).start();

		}else{
			// With a supplied password, or for a type without the check, extraction starts
			// directly on the calling thread's dialog.
			startExtractThread();
			dialog.show();
		}
	}

	/**
	 * Builds the conflict dialog once; later conflicts only replace its message. The choice sets
	 * apply-to-all and skip-current on extractTask before notifying, so the waiting thread finds
	 * the answer already in place when it wakes.
	 */
	protected void showConfirmDialog(String message) {
		if (confirmDialog == null) {
			confirmDialog = new ChoiceDialog(context, new ChoiceDialog.OnChoiceListener() {

				@Override
				public void onChoice(boolean yes, boolean applyToAll) {
					extractTask.setApplyToAll(applyToAll);
					extractTask.setSkipCurrent(!yes);
					synchronized (extractTask) {
						extractTask.notify();
					}
				}
			}, true);
			confirmDialog.setTitle(context.getResources().getString(2131822221));
			confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back cancels the whole extraction instead of answering the conflict.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						extractTask.cancel();
						stopExtract();
						return true;
					}
					return false;
				}
			});
		}
		confirmDialog.setMessage(context.getResources().getString(2131821286) + "\n" + message);
	}
}
