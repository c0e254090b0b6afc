/*
 * Shows the web page named by the "url" intent extra, with a title, a progress bar, and back and
 * refresh buttons. onCreate attaches MessageBoxJavaScriptInterface as "messagebox", installs both
 * clients and loads the page. WebClient keeps same-host links inside the view and sends other
 * hosts and mailto links to outside apps. MessageBoxWebChromeClient drives the progress bar and
 * the image picker, whose result comes back through onActivityResult with request code 1.
 * pageLoaded and loadFailed are shared by both clients and the refresh button.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ESWebView;
import com.pelvorix.android.pop.utils.StatusBarUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.WebUtils;

import app.core.SignatureHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends ESActivity {
	private ESWebView webView;
	private String url;
	private TextView titleView;
	private ProgressBar progressBar;
	private boolean pageLoaded = false;
	private boolean loadFailed = false;
	private long lastLoadTime;
	private boolean backToHome;
	/**
	 * The pending upload callback. While it is non-null, new chooser requests are ignored;
	 * onActivityResult clears it.
	 */
	private ValueCallback<Uri> fileChooserCallback;
	/**
	 * The file path the camera was told to write to. It is used when the result carries no URI.
	 */
	private String photoPath;

	/**
	 * For request 1, a successful result with no data URI means the camera wrote to photoPath. If
	 * that file exists, its URI is passed to the page and announced to the media scanner. On
	 * cancel, null is delivered. The callback is always cleared afterwards, so the next chooser
	 * request is accepted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
		if (requestCode == 1) {
			if (result == null && resultCode == Activity.RESULT_OK && photoPath != null) {
				File file = new File(photoPath);
				if (file.exists()) {
					result = Uri.fromFile(file);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}

			if (fileChooserCallback != null) {
				fileChooserCallback.onReceiveValue(result);
				fileChooserCallback = null;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemClock.currentThreadTimeMillis();
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// With no url there is nothing to show, so the activity finishes before inflating its
		// layout.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}

		backToHome = intent.getBooleanExtra("back_home", false);

		setContentView(R.layout.web_browser_main);

		StatusBarUtils.setupStatusBar(this);
		titleView = (TextView) findViewById(R.id.web_title);
		webView = (ESWebView) findViewById(R.id.web_content);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// When back_home is set, leaving opens FileExplorerActivity before finishing, instead of
		// returning to the previous screen.
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backToHome) {
					startActivity(new Intent(WebActivity.this, FileExplorerActivity.class));
				}
				finish();
			}
		});

		findViewById(R.id.web_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the failure flag before reloading, so a reload after an error is not
				// treated as failed.
				loadFailed = false;
				lastLoadTime = SystemClock.currentThreadTimeMillis();
				webView.reload();
			}
		});

		// Removes these named interfaces from the WebView before the app's own bridge is added, so
		// page script cannot reach them.
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");

		webView.addJavascriptInterface(new MessageBoxJavaScriptInterface(this), "messagebox");

		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new MessageBoxWebChromeClient());
		// Scripts are enabled for the bridge. Form data and passwords are not saved, and with no
		// cache mode plus clearCache every visit fetches fresh content.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webView.clearView();
		webView.clearCache(true);
		// URLs for two particular hosts are loaded with a Referer header that carries the token
		// and query string from SignatureHelper and WebUtils. All other URLs load without extra
		// headers.
		if (!url.contains("wenjuan.baidu.com") && !url.contains("dosurvey.baidu.com")) {
			webView.loadUrl(url);
		} else {
			String token = SignatureHelper.getToken(this);
			String urlQuery = WebUtils.getQueryString(this);
			Map<String, String> header = new HashMap<>();
			header.put("Referer", "http://www.baidu.com/jump.html&_token=" + token + "&" + urlQuery);
			webView.loadUrl(url, header);
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy, so the view tree no longer holds
		// it.
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history. Only at the first page does back_home send
		// the user to FileExplorerActivity; otherwise default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}

			if (backToHome) {
				startActivity(new Intent(this, FileExplorerActivity.class));
				finish();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Builds a chooser that offers the camera as an initial option and uses an openable-image
	 * picker as its main intent, so the user can either take a photo or pick one.
	 */
	private Intent createImageChooserIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		Intent intents = createChooserIntent(createCameraIntent());
		intents.putExtra(Intent.EXTRA_INTENT, intent);

		return intents;
	}

	/**
	 * Each call creates a new timestamped path under DCIM/messagebox-photos and saves it in
	 * photoPath for onActivityResult. mkdirs does nothing if the folder already exists.
	 */
	private Intent createCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File newDir = new File(picDir.getAbsolutePath() + File.separator + "messagebox-photos");
		newDir.mkdirs();

		photoPath = newDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));

		return intent;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.msg_box_pick_image));
		return chooser;
	}

	private class MessageBoxWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}

			// Progress below 10 still fills a tenth of the bar. For example, with max 100, a
			// progress of 5 shows 10 and a progress of 55 shows 55. At 100 the bar is hidden, and
			// pageLoaded is set once unless an error was already reported.
			if (newProgress < 10) {
				progressBar.setProgress(progressBar.getMax() / 10);
			} else if (newProgress < 100) {
				progressBar.setProgress(progressBar.getMax() * newProgress / 100);
			} else {
				progressBar.setVisibility(View.GONE);
				if (loadFailed || pageLoaded) {
					return;
				}
				pageLoaded = true;
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView webView, String s) {
			super.onReceivedTitle(webView, s);
			titleView.setText(s);
		}

		public void openFileChooser(ValueCallback<Uri> cb) {
			if (fileChooserCallback != null) {
				return;
			}
			fileChooserCallback = cb;
			startActivityForResult(createImageChooserIntent(), 1);
		}

		/**
		 * The type and capture arguments are ignored; every overload ends in the single-argument
		 * version.
		 */
		public void openFileChooser(ValueCallback<Uri> cb, String type) {
			openFileChooser(cb);
		}

		public void openFileChooser(ValueCallback<Uri> cb, String type, String capture) {
			openFileChooser(cb, type);
		}
	}

	private class WebClient extends WebViewClient {
		private Intent createMailIntent(String address, String subject, String body, String cc) {
			Intent intent = new Intent(Intent.ACTION_SEND);

			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// cc is passed as a single string, not as an array.
			intent.putExtra(Intent.EXTRA_CC, cc);
			intent.setType("message/rfc822");

			return intent;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Every finished load counts as loaded and clears any earlier failure flag.
			pageLoaded = true;
			loadFailed = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			lastLoadTime = SystemClock.currentThreadTimeMillis();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Marks the load as failed, so the 100% progress callback does not set pageLoaded.
			// Then stops loading through the activity's webView field; any exception from
			// stopLoading is ignored.
			loadFailed = true;
			if (webView != null) {
				try {
					webView.stopLoading();
				} catch (Exception ignored) {
				}
			}
		}

		/**
		 * Returns true in every branch, so the WebView never navigates on its own. A link whose
		 * host differs from the host of the start URL opens in an outside app. A same-host link is
		 * loaded here, with the start URL as its Referer. Hosts are compared ignoring case, and
		 * two null hosts count as equal. A mailto link becomes an ACTION_SEND email intent and the
		 * page then reloads. Failures to start outside activities are ignored.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith("mailto:")) {
				String host = Uri.parse(url).getHost();
				String pageHost = Uri.parse(WebActivity.this.url).getHost();
				if (host == null ? pageHost != null : !host.equalsIgnoreCase(pageHost)) {
					try {
						WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception ignored) {}
					return true;
				}
				Map<String, String> header = new HashMap<>();
				header.put("Referer", WebActivity.this.url);
				view.loadUrl(url, header);
			} else {
				MailTo mt = MailTo.parse(url);
				Intent i = createMailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
				try {
					WebActivity.this.startActivity(i);
				} catch (Exception ignored) {}
				view.reload();
			}
			return true;
		}
	}
}
