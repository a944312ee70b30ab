/*
 * Hosts the app's web client in one WebView and links it to native Android features. onCreate
 * sends the user to IntroActivity when the intro has not been shown, or to QRActivity in the
 * business version when no base address is saved. Otherwise it starts a connectivity check through
 * UrlController, which swaps the WebView for an InternetErrorPage on failure, and loads the login
 * page. The chrome and view clients share the pending file-chooser callback and the
 * _ExtraActivityResult hook with onActivityResult and onRequestPermissionsResult, so a chooser or
 * download that waits on a permission carries on there. onPause schedules a timer that resets the
 * page's socket after the sleep timeout, and onResume cancels it or reloads the page if the socket
 * was reset.
 */
package org.belriria.pages;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.belriria.BelririaApplication;
import org.belriria.components.InternetErrorPage;
import org.belriria.components.TakePhotoDialog;
import org.belriria.fcm.ServerUtilities;
import org.belriria.jsc.NativeAppJavascriptInterface;
import org.belriria.library.R;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.Convertor;
import org.belriria.utils.FileUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.belriria.utils.Utils;
import org.belriria.web.UrlController;

public class MainActivity extends FragmentActivity {
	/**
	 * Request code whose result onActivityResult reads as one or more picked files, from the
	 * intent's clip data or else its data.
	 */
	static public final int REQUEST_CODE_File = 33;

	/**
	 * Request code whose result goes to the single-Uri mUploadMessage callback rather than the
	 * array callback.
	 */
	static private final int RESULT_CODE_ICE_CREAM = 2;
	/**
	 * Request code for a camera capture; on API 23 and later the result is the URI in
	 * takePhotoURI, otherwise the path saved under IMAGE_CAPTURE_SAVED.
	 */
	static public final int SELECT_CAMERA = 3;
	/**
	 * Request code whose result comes either as one data string, kept only for RESULT_OK, or as
	 * clip data items.
	 */
	public static final int REQUEST_CODE_LOLIPOP = 1;
	/**
	 * When true, onPause skips scheduling the socket reset; onActivityResult clears it.
	 */
	public boolean _noPause = false;
	/**
	 * Set by stopSocket, so the next startSocket reloads the page and then clears it.
	 */
	private boolean _socketStoped = false;
	/**
	 * Socket-reset timer pending from onPause, which onResume cancels and clears.
	 */
	private volatile Timer stopSocketTimer;
	private WebView _webView;
	/**
	 * True for two seconds after a first back press; a second press within that window exits.
	 */
	private boolean doubleBackToExitPressedOnce;
	private InternetErrorPage _internalError;
	/**
	 * Address of the last page that finished loading; back navigation stops at a page ending in
	 * /ws/home.
	 */
	private String _lastOpenedUrl;
	/**
	 * Single-Uri upload callback, answered by the RESULT_CODE_ICE_CREAM branch.
	 */
	private ValueCallback<Uri> mUploadMessage;
    public Uri takePhotoURI;
    /**
     * Pending callback of the current file chooser; each branch that answers it sets it to null
     * afterwards, so a page gets one answer per chooser.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
	private RelativeLayout rlMain;
	/**
	 * One-shot hook run by onRequestPermissionsResult for the shared permission request code; a
	 * download or file chooser that waits on a permission sets it, and it clears itself when it
	 * runs.
	 */
	public ExtraActivityResult _ExtraActivityResult;
	/**
	 * Set in onCreate to the latest instance so callbacks and other classes can reach it through
	 * getInstance.
	 */
	public static MainActivity _instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		_instance = this;
		Utils.createNotificationSimpleChannel(this);
		setContentView(R.layout.activity_main);
		// A missing or empty fromIntro value means the intro has not been shown yet.
		String fromIntro = SettingsManager.getInstance(this).getString("fromIntro");
		if(fromIntro == null || fromIntro.length() <= 0){
			startActivity(new Intent(this, IntroActivity.class));

			// Finishes a second after IntroActivity is started; the return below skips all WebView
			// setup.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			return;
		}
		// The business build needs a saved base address; without one the QR set-up flow replaces
		// this activity.
		int baseUrlLength = ConfigurationUtils.getSharedPreferenceValue(this, NameStrings.baseUrl).length();
		if (BelririaApplication._isBusinessVersion && baseUrlLength == 0) {
			startActivity(new Intent(this, QRActivity.class));
			finish();
			return;
		}
		if(BelririaApplication._isBusinessVersion) {
			ServerUtilities.register(this, ConfigurationUtils.getSharedPreferenceValue(this, "regId"), false);
		}

		new UrlController(this, null);
		// The check runs before the page loads; the WebView stays invisible until a successful
		// result shows it.
		startCheckInternet();
		loadWebView(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The WebView is null when onCreate left early for the intro or QR flow, so nothing is
		// saved then.
		if (_webView != null) {
			_webView.saveState(savedInstanceState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (_webView != null) {
			_webView.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Redoes the connectivity check and reloads the login page; passing null makes loadWebView
	 * load rather than wait for a restore.
	 */
	public void refreshView() {
		startCheckInternet();
		loadWebView(null);
	}

	private void startCheckInternet() {
		// Each view change is posted with runOnUiThread, so it runs on the main thread whatever
		// thread delivers the result.
		new UrlController(this, (sender, result) -> {
			// A result of at least ten characters counts as online; for example, a null or
			// five-character reply shows the error page.
			if (result != null && result.length() >= 10) {
				if (_internalError != null)
					runOnUiThread(new Runnable() {
						public void run() {
							_webView.setVisibility(View.VISIBLE);
							// Removes the error page that an earlier failed check added.
							rlMain.removeView(_internalError.getView(MainActivity.this));
						}
					});
				else runOnUiThread(new Runnable() {
					public void run() {
						_webView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						// rlMain is first looked up in this branch; the success branch touches it
						// only when _internalError is set, which happens only here, so it is not
						// null there.
						rlMain = findViewById(R.id.rlMain);
						if (_internalError == null)
							_internalError = new InternetErrorPage();
						else
							rlMain.removeView(_internalError.getView(MainActivity.this));
						_internalError.stop();
						rlMain.addView(_internalError.getView(MainActivity.this));
						// Hides rather than removes the WebView, so the loaded page and its state
						// stay until the connection returns.
						_webView.setVisibility(View.INVISIBLE);
						Utils.showMessage(getString(R.string.internet_error_msg), MainActivity.this);
					}
				});
			}
		}).start();
	}


	private void loadWebView(Bundle savedInstanceState) {
		_webView = findViewById(R.id.webview_container);
		setUpWebViewSettings(_webView);
		// Each download first installs a one-shot hook that starts the same download once the
		// permission result arrives, then starts it at once if storage write is already granted.
		_webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
			_ExtraActivityResult = (requestCode, permissions, grantResults) -> {
				_ExtraActivityResult = null;
				doDownload(url, userAgent, contentDisposition, mimeType);
			};
			// without the permission the download starts from the permission result callback
			String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			if(!ConfigurationUtils.isPermissionGranted(MainActivity.this, perm))
				return;
			doDownload(url, userAgent, contentDisposition, mimeType);
		});
		_webView.setWebChromeClient(webChromeClient);
		_webView.setWebViewClient(webViewClient);
		// Exposes NativeAppJavascriptInterface to page scripts under the name NativeApp.
		_webView.addJavascriptInterface(new NativeAppJavascriptInterface(this), "NativeApp");
		_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// recreated: onRestoreInstanceState brings the saved page back
		if (savedInstanceState != null)
			return;

		// The login page loads while hidden; startCheckInternet shows the WebView once the
		// connection is confirmed.
		String url = AppsConstant.getInstance()._URL_LOGIN;
		_webView.setVisibility(View.INVISIBLE);
		_webView.loadUrl(url);
	}

	private void doDownload(String url, String userAgent, String contentDisposition, String mimetype) {
		FileUtils.startDownload(this, url, userAgent, contentDisposition, mimetype);
	}


	private void setUpWebViewSettings(WebView webView) {
		final WebSettings webSettings = webView.getSettings();
		// Wide viewport with overview mode fits the page to the screen width; multiple windows
		// with automatic opening send window.open calls to onCreateWindow.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDisplayZoomControls(false);// hides the on-screen zoom buttons
		webSettings.setSupportMultipleWindows(true);
		WebView.setWebContentsDebuggingEnabled(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the shared PERMISSION_REQUEST_CODE reaches the pending hook; the video-call code
		// instead tells the page to resume its meeting, whether or not the permission was granted.
		if(_ExtraActivityResult != null && requestCode == ConfigurationUtils.PERMISSION_REQUEST_CODE){
			_ExtraActivityResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if(requestCode == AppsConstant._REQUEST_VIDEO_CALL_PERMISSION){
			_instance.runOnUiThread(() -> {
				_instance.getWebView().evaluateJavascript("angular.element(document.body).injector().get('services').mobileResumeMeeting();", null);
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Clears _noPause so a later pause schedules the socket reset again.
		_noPause = false;
		if (resultCode == Activity.RESULT_CANCELED) {
			// the picker was cancelled
			if (mFilePathCallback != null)
				mFilePathCallback.onReceiveValue(null);

			mFilePathCallback = null;

			// Reloads the page here if the socket was reset while the picker was open.
			startSocket();

			return;
		}
		switch (requestCode) {
			case SELECT_CAMERA:
				// From API 23 on, the URI in takePhotoURI goes back as it is, without
				// recompressing.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					Uri[] resultsCam = new Uri[]{ takePhotoURI };
					if (mFilePathCallback != null)
						mFilePathCallback.onReceiveValue(resultsCam);

					mFilePathCallback = null;
					return;
				}

				// Older versions read the capture's file path saved under IMAGE_CAPTURE_SAVED and
				// send back a recompressed copy added to the media store.
				String path = SettingsManager.getInstance(this).getString("IMAGE_CAPTURE_SAVED");
				Uri fileUri = null;
				if (path != null && path.length() > 0)
					fileUri = Uri.fromFile(new File(path));

				// getCompressedImage returns the media store address as a string, which is parsed
				// back into a Uri here.
				Uri[] results2 = new Uri[] { Uri.parse(getCompressedImage(fileUri)) };

				if (mFilePathCallback != null)
					mFilePathCallback.onReceiveValue(results2);

				mFilePathCallback = null;
				break;

			case RESULT_CODE_ICE_CREAM:
				Uri resultUri = intent != null ? intent.getData() : null;
				mUploadMessage.onReceiveValue(resultUri);
				mUploadMessage = null;
				break;

			case REQUEST_CODE_File:
				// results stays null when no intent came back, which the page receives as no
				// selection.
				Uri[] results = null;
				if (intent != null) {
					// A multiple selection arrives as clip data; a single pick arrives as the
					// intent's data.
					if (intent.getClipData() != null) {
						results = new Uri[intent.getClipData().getItemCount()];
						for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
							results[i] = intent.getClipData().getItemAt(i).getUri();
						}
					} else
						results = new Uri[] { intent.getData() };
				}
				if (mFilePathCallback != null)
					mFilePathCallback.onReceiveValue(results);

				mFilePathCallback = null;
				break;

			case REQUEST_CODE_LOLIPOP:
				if (intent == null)
					break;
				results = null;
				// Here data wins over clip data, the reverse of REQUEST_CODE_File, and a data
				// string is kept only for RESULT_OK; any other non-cancelled code with data yields
				// null.
				if(intent.getData()!= null ){
					String dataString;
					if(resultCode == Activity.RESULT_OK){
						dataString = intent.getDataString();
						if (dataString != null) {
							results = new Uri[] { Uri.parse(dataString) };
						}
					}
				}else{
					ClipData clipData = intent.getClipData();
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
				}

				if (mFilePathCallback != null)
					mFilePathCallback.onReceiveValue(results);

				mFilePathCallback = null;
				break;
		}
	}

	/**
	 * Decodes the image at the URI, re-encodes it as JPEG at quality 60 to shrink it, decodes that
	 * again and inserts it into the media store, returning the new entry's address string.
	 */
	private String getCompressedImage(Uri encodedImage) {
		InputStream imageStream = null;
		try {
			imageStream = getContentResolver().openInputStream(encodedImage);
		} catch (FileNotFoundException e) {
		}
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
		try {
			if (imageStream != null)
				imageStream.close();
		} catch (IOException e) {
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		InputStream selectedImageForm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap selectedImage = BitmapFactory.decodeStream(selectedImageForm, null, null);
		return MediaStore.Images.Media.insertImage(this.getContentResolver(), selectedImage, "", null);
	}

	@Override
	public void onBackPressed() {
		// Goes back in page history unless no page has finished loading yet or the last one ends
		// in /ws/home; in those cases the double-press exit applies.
		if (_webView.canGoBack() && _lastOpenedUrl != null && !_lastOpenedUrl.endsWith("/ws/home")) {
			_webView.goBack();
		} else
			onDoubleBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_noPause)
			return;

		// Timeout in milliseconds from settings, with 30000 (30 seconds) as the fallback passed to
		// Convertor.toInt32; zero or less turns the reset off.
		int timeout = Convertor.toInt32(SettingsManager.getInstance(this).getString(NameStrings.sleepTimeOut), 30000);
		if (timeout <= 0)
			return;

		stopSocketTimer = new Timer();

		// The timer thread posts stopSocket to the main thread, where WebView calls must run.
		stopSocketTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						stopSocket();
					}
				});
			}
		}, timeout);
	}

	public WebView getWebView() {
		return _webView;
	}

	private void stopSocket() {
		try {
			// Calls resetSocketIO on the page's Angular services object, then marks the socket
			// stopped so the next startSocket reloads the page.
			_webView.evaluateJavascript("angular.element(document.body).injector().get('services').resetSocketIO();", null);
			_socketStoped = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startSocket() {
		// Reloads only if stopSocket ran since the last call; with the socket still live this just
		// clears the flag.
		if (_socketStoped)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_webView.reload();
				}
			});
		_socketStoped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cancelling here drops a reset still pending from onPause, so a pause shorter than the
		// timeout keeps the socket.
		if (stopSocketTimer != null) {
			stopSocketTimer.cancel();
			stopSocketTimer.purge();
			stopSocketTimer = null;
		}

		if (_webView != null) {
			WebSettings webSettings = _webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			startSocket();
		}

		// A notification can carry a target page in the bundle extra; onNewIntent stores the new
		// intent, so a running activity also sees it here.
		Bundle extras = getIntent().getExtras();
		String pageUrl = null;
		boolean openNotifFromRunningApp = false;
		if (extras != null) {
			if (null != extras.getBundle("bundle")) {
				pageUrl = extras.getBundle("bundle").getString("pageUrl");
				openNotifFromRunningApp = extras.getBundle("bundle").getBoolean("openNotifFromRunningApp");
				// read once, so a later resume keeps the user's place
				getIntent().removeExtra("bundle");
			}
		}

		// Only addresses under the client or service URL open; the page loads after 3000 ms, or
		// after 300 ms when openNotifFromRunningApp is set or Utils.isAppRunning reports true.
		if (pageUrl != null && pageUrl.length() > 0 && isAppUrl(pageUrl)) {
			int time = 3000;
			if (openNotifFromRunningApp || Utils.isAppRunning(this, getPackageName()))
				time = 300;
			final String finalPageUrl = pageUrl;
			new Handler().postDelayed(() -> _webView.loadUrl(finalPageUrl), time);
		}

	}

	private static boolean isAppUrl(String url) {
		// Plain prefix test on the full address, the same test that shouldOverrideUrlLoading
		// applies.
		return url.startsWith(AppsConstant.getInstance().getMainClientUrl())
				|| url.startsWith(AppsConstant.getInstance().getMainServiceUrl());
	}

	/** Whether a page's origin (scheme and host) is the web client's or the service's. */
	private static boolean isAppOrigin(Uri origin) {
		String page = origin.getScheme() + "://" + origin.getAuthority();
		Uri client = Uri.parse(AppsConstant.getInstance().getMainClientUrl());
		Uri service = Uri.parse(AppsConstant.getInstance().getMainServiceUrl());
		return page.equals(client.getScheme() + "://" + client.getAuthority())
				|| page.equals(service.getScheme() + "://" + service.getAuthority());
	}

	/** set statusbar color */
	public void setStatusBarColor(final int color) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Window window = getWindow();
				// This flag must be set for the window to paint the status bar background in the
				// given color.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}
		});
	}

	private final WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParam) {

			// WebView expects an answer to each chooser, so a still-pending one gets null before
			// the new one is stored.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			// If the storage permissions are not yet granted, this hook opens the dialog when the
			// first grant result is positive, and otherwise answers the chooser with null.
			_ExtraActivityResult = new ExtraActivityResult() {
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					_ExtraActivityResult = null;

					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						new TakePhotoDialog(MainActivity.this, fileChooserParam).show();
					} else if (mFilePathCallback != null) {
						mFilePathCallback.onReceiveValue(null);
						mFilePathCallback = null;
					}
				}
			};

			String[] perm = {Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if(ConfigurationUtils.isPermissionsGranted(MainActivity.this, perm)) {
				_ExtraActivityResult = null;
				new TakePhotoDialog(MainActivity.this, fileChooserParam).show();
			}

			// Returning true tells WebView that the app will answer filePathCallback.
			return true;
		}

		@Override
		public void onPermissionRequest(PermissionRequest request) {
			// only the app's own pages get the camera and microphone
			_instance.runOnUiThread(() -> {
				if (isAppOrigin(request.getOrigin()))
					request.grant(request.getResources());
				else
					request.deny();
			});
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
										  boolean isUserGesture, Message resultMsg) {

			// This popup WebView is not added to any layout here; it only catches the new window's
			// navigation and hands app addresses to the main WebView.
			WebView newWebView = new WebView(view.getContext());

			WebSettings webSettings = newWebView.getSettings();
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportMultipleWindows(true);

			newWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// a foreign address opens outside the app, as from the main web view
					if (!webViewClient.shouldOverrideUrlLoading(view, url))
						getWebView().loadUrl(url);
					return true;
				}
			});

			// Passing the new view back through the transport and sending the message lets WebView
			// load the requested window into it.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			return true;
		}

		@Override

		public void onCloseWindow(WebView view) {
			super.onCloseWindow(view);
		}
	};

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Addresses under the client or service URL stay in the WebView; anything else goes to
			// whichever app handles ACTION_VIEW for it.
			if (url.startsWith(AppsConstant.getInstance().getMainClientUrl()) || url.startsWith(AppsConstant.getInstance().getMainServiceUrl())) {
				return false;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(intent);
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Recorded for onBackPressed's home-page check.
			_lastOpenedUrl = url;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The request-based overload calls the string one, so both apply the same rule.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only connection failures reach the default handling; other load errors are passed
			// over.
			if (error.getErrorCode() == ERROR_CONNECT){
				super.onReceivedError(view, request, error);
			}
		}
	};

	public void onDoubleBackPressed() {
		// The first press shows the exit message and sets the flag; a second press within 2000 ms
		// goes on to the default back handling.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Utils.showMessage(getResources().getString(R.string.exit_message), this);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the extras of a notification that reopens
		// the running activity.
		setIntent(intent);
	}

	public static MainActivity getInstance() {
		return _instance;
	}

	/**
	 * Shape of the one-shot permission hook stored in _ExtraActivityResult.
	 */
	public interface ExtraActivityResult {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}
}
