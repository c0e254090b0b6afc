/*
 * Plays a video while it is still being copied into a local cache file, using the launching
 * intent's data as the source path. onCreate looks up the source size on a worker thread, then a
 * second thread streams the source into the cache file in large chunks. After each chunk it
 * updates progress and decides whether to start or reload playback. All view and dialog work is
 * posted to the main-thread handler, while counters such as downloadedBytes and bytesSinceStart
 * are written by the download thread and read by other threads. The video view reopens the growing
 * file whenever it reaches the end of what it had loaded.
 */
package com.pelvorix.android.pop.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ESVideoController;
import com.pelvorix.android.ui.view.ESVideoView;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamingMediaPlayer extends ESActivity implements
		ESVideoController.ControllerListener {

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog; the first four are error dialogs
	 * whose only button finishes the activity.
	 */
	private static final int DIALOG_BAD_URL = 1;
	private static final int DIALOG_FILE_ERROR = 2;
	private static final int DIALOG_DOWNLOAD_ERROR = 3;
	private static final int DIALOG_UNSUPPORTED_FORMAT = 4;
	private static final int DIALOG_DOWNLOAD_PROGRESS = 5;
	private static final int DIALOG_BUFFER = 6;

	/**
	 * Orientation at creation, compared in onBackPressed with the one last reported by
	 * onConfigurationChanged.
	 */
	private int initialOrientation;
	private int currentOrientation;
	/**
	 * Cache file in the app's cache directory, created by downloadMedia and deleted in onDestroy;
	 * null until the download thread reaches it.
	 */
	private File cacheFile;
	private ESVideoView videoView;
	private ESVideoController controller;
	private FileSystemManager fileSystem = FileSystemManager.getInstance(this);
	private String mediaPath;
	/**
	 * Source size from FileInfo; the download loop stops once downloadedBytes reaches it, and
	 * isDownloadFinished compares against it.
	 */
	private long contentLength;
	/**
	 * Playback position in milliseconds, captured in onPause and restored in onResume; it is also
	 * kept in instance state under playback_position.
	 */
	private int savedPosition = 0;
	private int savedOrientation;
	private boolean playbackStarted = false;
	/**
	 * Set by the back key, the cancel button or onDestroy, and polled by the download loop and the
	 * buffering waiter thread.
	 */
	private boolean cancelled;
	private long downloadedBytes = 0;
	/**
	 * Bytes written since playback was last started; zeroed at each start. The completion listener
	 * uses it to judge whether enough new data has arrived to reopen the file.
	 */
	private long bytesSinceStart = 0;
	private Thread downloadThread;
	private final Handler handler = new Handler();
	private boolean activityFinishing = false;
	private ProgressDialog progressDialog = null;
	private ProgressDialog bufferingDialog = null;
	private boolean hasError = false;
	private boolean downloadComplete = false;

	/**
	 * Sets the flag the download loop checks after each chunk, then interrupts the thread if it is
	 * still running.
	 */
	private void cancelDownload() {
		cancelled = true;

		if (this.downloadThread != null && this.downloadThread.isAlive()) {
			this.downloadThread.interrupt();
		}
	}

	/**
	 * Called on the download thread after a full, uncancelled copy; passing hasError forces a
	 * reload when a player error occurred earlier, so the finished file is read again.
	 */
	private void onDownloadComplete() {
		downloadComplete = true;
		resumePlayback(hasError);

	}

	/**
	 * Runs on the download thread and touches the dialog only when it exists and is showing; the
	 * count is cast to int, matching the max set as (int) contentLength.
	 */
	private void updateProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setProgress((int) downloadedBytes);
		}
	}

	/**
	 * Marks playback as started, which switches checkBufferedStart from its start rule to its
	 * near-end rule.
	 */
	private void restartPlayback() {
		videoView.seekTo(0);
		videoView.start();
		bytesSinceStart = 0;
		playbackStarted = true;
	}

	/**
	 * Posted to the main thread because the download thread calls it; the view opens the cache
	 * file as it stands at that moment.
	 */
	private void startPlayback() {
		Runnable restart = new Runnable() {
			@Override
			public void run() {
				if (bufferingDialog != null && bufferingDialog.isShowing()) {
					dismissDialog(DIALOG_BUFFER);
				}
				videoView.setVideoPath(cacheFile.getAbsolutePath());
				restartPlayback();
			}
		};
		handler.post(restart);
	}

	/**
	 * Runs downloadMedia on a new thread kept in downloadThread so cancelDownload can interrupt
	 * it. The buffering dialog is shown first, and an IOException shows the network error unless
	 * the user has cancelled.
	 */
	private void startDownload(final String url, final long total) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showDialogSafe(DIALOG_BUFFER);
						}
					});
					downloadMedia(url);
				} catch (IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!cancelled) {
								showDialogSafe(DIALOG_DOWNLOAD_ERROR);
							}
						}
					});
				}
			}
		};
		this.downloadThread = new Thread(r);
		this.downloadThread.start();
	}

	/**
	 * Called after every chunk. Example: with full 262144-byte chunks, four chunks make exactly
	 * 1048576, which is not over the limit, so playback starts after the fifth, at 1310720 bytes.
	 * Once playing, a position within 1000 ms of the loaded duration triggers a reload so the view
	 * picks up newly written data.
	 */
	private void checkBufferedStart() {
		try {
			// start playing once more than 1 MB is cached
			if (!playbackStarted && downloadedBytes > 1048576L) {
				startPlayback();
			} else if (playbackStarted && videoView.isPlaying()) {
				if (videoView.getDuration() - videoView.getCurrentPosition() <= 1000) {
					resumePlayback(false);
				}
			}
		} catch (IllegalStateException ise) {
		} catch (NullPointerException npe) {
		}
	}

	/**
	 * Reopens the cache file at the current position so the view sees bytes written since it last
	 * opened it. Nothing happens while an error is pending and the download is unfinished.
	 * Playback restarts when forced, when it was already playing, or when the seek lands at or
	 * past the duration.
	 */
	private void resumePlayback(final boolean force) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (hasError && !isDownloadFinished()) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				}
				if (bufferingDialog != null && bufferingDialog.isShowing()) {
					dismissDialog(DIALOG_BUFFER);
				}
				boolean wasPlaying = videoView.isPlaying();
				// The position is read before the file is reopened and restored with seekTo
				// afterwards.
				int lastPosition = videoView.getCurrentPosition();
				if (wasPlaying) {
					videoView.pause();
				}
				// Only a forced reload after the full download releases the player, so the
				// finished file gets a fresh player.
				if (force && downloadComplete) {
					videoView.releasePlayer();
				}
				videoView.setVideoPath(cacheFile.getAbsolutePath());
				videoView.seekTo(lastPosition);
				boolean atEndOfFile = videoView.getDuration()
						- videoView.getCurrentPosition() <= 0;
				if (force || wasPlaying || atEndOfFile) {
					videoView.start();
					bytesSinceStart = 0;
				}
			}
		});
	}

	/**
	 * True only when the byte count equals contentLength exactly.
	 */
	private boolean isDownloadFinished() {
		return downloadedBytes == contentLength;
	}

	private boolean isNotCancelled() {
		return !cancelled;
	}

	/**
	 * Shows a dialog unless onPause has already seen the activity finishing; exceptions from
	 * showDialog are printed and dropped.
	 */
	public void showDialogSafe(int id) {
		try {
			if (!activityFinishing) {
				showDialog(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the source into the cache file on the calling thread. A missing stream shows the
	 * bad-URL dialog and a failed file creation shows the file error, both posted to the main
	 * thread; read and write errors propagate as IOException to startDownload.
	 */
	public void downloadMedia(String url) throws IOException {
		InputStream stream = null;
		try {
			stream = fileSystem.getInputStream(url);
		} catch (FileSystemException e2) {
			e2.printStackTrace();
		} // end try-catch
		if (stream == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!activityFinishing) {
						showDialogSafe(DIALOG_BAD_URL);
					}
				}
			});

			return;
		}

		// A leftover file from an earlier run is deleted so the copy starts empty.
		cacheFile = new File(getCacheDir(), "downloadingMedia.dat");

		if (cacheFile.exists()) {
			cacheFile.delete();
		}

		try {
			File downloads = cacheFile.getParentFile();
			if (!downloads.exists()) {
				downloads.mkdirs();
			}
			cacheFile.createNewFile();
		} catch (IOException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showDialogSafe(DIALOG_FILE_ERROR);
				}
			});

			return;
		}

		FileOutputStream out = new FileOutputStream(cacheFile);

		// Each chunk is filled completely before it is written unless the stream ends, so progress
		// and the start threshold move in whole buffers.
		byte buf[] = new byte[262144];
		long totalBytesRead = 0;

		do {
			int numread = stream.read(buf, 0, buf.length);
			if (numread < 0) {
				break;
			}
			// Further reads fill the rest of the buffer; a negative result means end of stream,
			// and the partial chunk is still written.
			while (numread < buf.length) {
				int diff = stream.read(buf, numread, buf.length - numread);
				if (diff >= 0) {
					numread += diff;
				} else {
					break;
				}
			}

			out.write(buf, 0, numread);
			totalBytesRead += numread;
			// downloadedBytes is updated before checkBufferedStart and updateProgress read it.
			downloadedBytes = totalBytesRead;
			bytesSinceStart += numread;
			checkBufferedStart();
			updateProgress();

		} while (downloadedBytes < contentLength && isNotCancelled());
		stream.close();
		out.close();

		// A cancelled copy never triggers the completion reload.
		if (isNotCancelled()) {
			onDownloadComplete();
		}

	}

	@Override
	public void setSpeed(float speed) {
		if (this.videoView != null) {
			this.videoView.setSpeed(speed);
		}
	}

	/**
	 * Only sets the flag; unlike cancelDownload, it does not interrupt the thread.
	 */
	public void markCancelled() {
		cancelled = true;
		isNotCancelled();
	}

	@Override
	public void onLockChanged(boolean lock) {
		if (lock) {
			savedOrientation = this.getRequestedOrientation();
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		} else {
			this.setRequestedOrientation(savedOrientation);
		}
	}

	@Override
	public boolean onOverlayClick() {
		if (videoView != null) {
			videoView.setVideoPath(cacheFile.getAbsolutePath());
			videoView.start();
			bytesSinceStart = 0;
			playbackStarted = true;
			return true;
		}

		return false;
	}

	@Override
	public void onMoreClick() {
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onInfo(String info) {
	}

	@Override
	protected void configureWindowFeatures() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onNext() {

	}

	@Override
	public void onPrevious() {
		onBackPressed();
	}

	@Override
	public void onRotate() {
	}

	@Override
	public void onBackPressed() {
		// If the orientation changed since creation, it is flipped before leaving.
		if (initialOrientation != currentOrientation) {
			onMoreClick();
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// let the media controller pick up the new configuration immediately
		if (controller != null) {
			controller.show();
		}

		// currentOrientation is updated here; onMoreClick and onBackPressed read it.
		currentOrientation = newConfig.orientation;
	}

	@Override
	public void onCreate(Bundle icicle) {

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		super.onCreate(icicle);

		this.getWindow().setFlags(2000,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.surface_view);

		// The intent must carry data; its string form is the path used for both the size lookup
		// and the download.
		mediaPath = getIntent().getData().toString();
		String from = getIntent().getStringExtra("es_from");

		controller = (ESVideoController) findViewById(R.id.media_controller);

		// Any non-empty es_from extra sets the controller's source to the fixed value bluet, not
		// to the extra itself.
		if (!TextUtils.isEmpty(from)) {
			controller.setFrom("bluet");
		}
		videoView = (ESVideoView) findViewById(R.id.surface);

		videoView.setMediaController(controller);

		controller.requestFocus();

		// Runs when the view reaches the end of what it had loaded. With no new bytes since the
		// last start it does nothing. With fewer new bytes than one download buffer while the
		// download is unfinished, it shows buffering unless an error is pending, and a worker
		// waits in 200 ms steps until a full buffer has arrived, the download ends, or the user
		// cancels, then reloads. Otherwise it reloads at once.
		videoView.setCompletionListener(() -> {
			long bytesBehind = bytesSinceStart;
			if (bytesBehind == 0) {
				return;
			} else if (bytesBehind < 262144L
					&& (!(bytesBehind > 0) || !isDownloadFinished())) {

				if (!hasError) {
					showDialogSafe(DIALOG_BUFFER);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (isNotCancelled() && !isDownloadFinished()
								&& bytesSinceStart < 262144L) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
						}

						if (isNotCancelled()) {
							resumePlayback(false);
						}
					}
				}).start();
			} else {
				resumePlayback(false);
			}

		});

		// Sets the error state, which holds back resumePlayback until the download finishes. On
		// the main thread it then reports an unsupported format if the file was complete, or
		// otherwise switches to the determinate progress dialog.
		videoView.setErrorListener(what -> {
			hasError = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// an error after the complete download means the
					// format is not supported
					if (downloadComplete) {
						videoView.stopPlayer();
						showDialogSafe(DIALOG_UNSUPPORTED_FORMAT);
					} else {
						showDialogSafe(DIALOG_DOWNLOAD_PROGRESS);
						// Max and progress are filled in only while the bar is still at zero, so a
						// repeated error does not add downloadedBytes twice.
						if (progressDialog != null
								&& progressDialog.getProgress() == 0) {
							progressDialog.setMax((int) contentLength);
							progressDialog
									.incrementProgressBy((int) downloadedBytes);
						}
					}
				}
			});
		});

		// Extensions listed as unsupported skip the download entirely.
		String ext = PathUtils2.getExtension(mediaPath);
		if (MimeUtils.isUnsupportedVideo(ext)) {
			showDialogSafe(DIALOG_UNSUPPORTED_FORMAT);
		} else {
			// The size lookup runs off the main thread; a failed lookup leaves fi null and shows
			// the bad-URL dialog.
			new Thread() {
				@Override
				public void run() {

					FileInfo fi = null;
					long total = -1;
					try {
						fi = fileSystem.getFileInfo(mediaPath);
						total = fi.size;
					} catch (Exception e) {
						e.printStackTrace();
					} // end try-catch
					if (fi == null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showDialogSafe(DIALOG_BAD_URL);
							}
						});

						return;
					}
					// contentLength is set before the download starts, so the loop and
					// isDownloadFinished compare against the real size.
					contentLength = total;
					startDownload(mediaPath, total);
				}
			}.start();
		}

		int orientation = getResources().getConfiguration().orientation;
		initialOrientation = orientation;
		currentOrientation = orientation;

		controller.setControllerListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case DIALOG_BAD_URL:
			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_error_title)
					.setCancelable(false)
					.setMessage(R.string.dialog_unsupported_message)
					.setPositiveButton(R.string.dialog_error_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();

		case DIALOG_FILE_ERROR:

			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_error_title)
					.setCancelable(false)
					.setMessage(R.string.dialog_invalid_link_message)
					.setPositiveButton(R.string.dialog_error_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();
		case DIALOG_DOWNLOAD_ERROR:

			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_error_title)
					.setMessage(R.string.dialog_network_connection_message)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_error_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();

		case DIALOG_UNSUPPORTED_FORMAT:

			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_error_title)
					.setCancelable(false)
					.setMessage(R.string.view_externally)
					.setPositiveButton(R.string.dialog_error_confirm,
							(dialog, whichButton) -> finish()).create();

		case DIALOG_DOWNLOAD_PROGRESS:

			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
			progressDialog.setTitle(R.string.preparing_for_playback);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getText(R.string.fill_write_cache));
			progressDialog.setButton2(getText(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling stops the copy and then leaves the activity.
							cancelDownload();
							finish();
						}
					});
			return progressDialog;

		case DIALOG_BUFFER:
			bufferingDialog = new ProgressDialog(this);
			bufferingDialog.setMessage(getText(R.string.buffering));
			bufferingDialog.setIndeterminate(true);
			// This is the only dialog that the back key can dismiss.
			bufferingDialog.setCancelable(true);
			return bufferingDialog;

		}
		return null;
	}

	@Override
	public void onDestroy() {
		// Cancels the copy, then deletes the partial or complete cache file.
		cancelDownload();
		if (cacheFile != null && cacheFile.exists()) {
			cacheFile.delete();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Sets the cancel flag before the default back handling, so the loop and the waiter thread
		// stop.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			markCancelled();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// A position is only worth keeping once playback has started.
		if (playbackStarted) {
			/* Pause the VideoView */
			if (videoView.isPlaying()) {
				videoView.pause();
			}

			/*
			 * Capture the current playback position, so we can resume
			 * correctly in onResume()
			 */
			savedPosition = videoView.getCurrentPosition();
		}
		// activityFinishing stops showDialogSafe from opening dialogs once the activity is going
		// away.
		if (isFinishing()) {
			activityFinishing = true;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		// Restores the position saved by onSaveInstanceState under the same key, defaulting to 0.
		savedPosition = state.getInt("playback_position", 0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Playback resumes at the saved position only if it had started before the pause.
		if (playbackStarted) {
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("playback_position", savedPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
