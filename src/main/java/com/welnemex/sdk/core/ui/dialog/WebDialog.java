/*
 * Hosts a web page inside a full-screen dialog and reports one outcome to a caller-supplied
 * callback when the dialog is dismissed. A caller gets an instance from create, builds a layout
 * with one of the showWith methods, which store the URL and callback first, and then calls show.
 * configureWebView takes a WebView and a JSInterface, applies the settings, and installs
 * PageClient and ChromeClient, which share the dialog's layout and bridge fields. PageClient
 * toggles the layout's loading indicator, loads a bundled error page on connection failures, and
 * turns custom-scheme navigations into bridge calls. ChromeClient shows JavaScript alerts and
 * confirms as native dialogs and sends file-upload requests through the system chooser, whose
 * answer returns in onActivityResult.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.RawUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.layout.DefaultWebLayout;
import com.welnemex.sdk.core.layout.EventLayout;
import com.welnemex.sdk.core.layout.LoadingWebLayout;
import com.welnemex.sdk.core.layout.PopupBrowserLayout;
import com.welnemex.sdk.core.layout.ReaPacketLayout;
import com.welnemex.sdk.core.control.WebViewJsControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Locale;

/**
 * Dialog that hosts a WebView.
 */
@SuppressWarnings("deprecation")
public class WebDialog extends BaseDialog {
	// Request code for the file chooser
	private static final int FILE_CHOOSER_REQUEST_CODE = 1826;
	/**
	 * Address from the last showWith call. The layouts receive it, and the bridge's reload and
	 * external-link commands reuse it rather than the page currently shown.
	 */
	private String url;
	/**
	 * Gets exactly one of onSuccess, onError or onCancel when dismiss runs. If it is null, nothing
	 * is reported.
	 */
	private ISDK.Callback<String> callback;

	/**
	 * Layout built by the most recent showWith call, and null before then. Both page clients drive
	 * its loading indicator, and the lifecycle methods forward pause, resume and destroy to it.
	 */
	private BaseLayout layout;

	/**
	 * Bridge given to configureWebView and null until that runs. PageClient uses it for the
	 * custom-scheme commands and for the injection check.
	 */
	private JSInterface jsInterface;

	private final String tag = "WebDialog";
	/**
	 * Initialize the Web show layout
	 */
	private void initLoadingWebLayout() {
		// Reads this.url, so the address must be stored first. The layout is initialised with this
		// dialog, then kept both here and in the inherited mLayout so the base class sees the same
		// instance.
		BaseLayout layout;
		layout = new LoadingWebLayout(this, superActivity, url);
		layout.init(this);
		this.layout = layout;
		mLayout=this.layout;

	}

	/**
	 * Initialize the Web show layout
	 */
	private void initPopupBrowserLayout() {
		// Same sequence as the other init methods, using the popup browser layout.
		BaseLayout layout;
		layout = new PopupBrowserLayout(this, superActivity, url);
		layout.init(this);
		this.layout = layout;
		mLayout=this.layout;

	}

	/**
	 * Initialize the redEnvelope layout
	 */
	private void initReaPacketLayout() {
		// Same sequence, using the red-envelope layout.
		BaseLayout layout;
		layout = new ReaPacketLayout(this, superActivity, url);
		layout.init(this);
		this.layout = layout;
		mLayout=this.layout;

	}

	/**
	 * Generate user-agent
	 *
	 * @return String
	 */
	private String generateUserAgent() {
		// Builds the suffix that configureWebView appends to the default user agent. It starts
		// with a space so the two strings join cleanly. With expose name N, target SDK 30, package
		// p, version code 7 and version name 1.2, the result is " VSDK-N/1.0 (targetSdkVersion 30;
		// PackageName p; VersionCode 7; VersionName 1.2; ) ".
		StringBuilder sb = new StringBuilder();
		sb.append(" VSDK-").append(IConfig.getSdkWebJSInterfaceExposeName())
				.append("/").append("1.0").append(" (").append("targetSdkVersion ")
				.append(AppPackageInfo.getTargetSdkVersion()).append("; ")
				.append("PackageName ").append(AppPackageInfo.getPackageName()).append("; ")
				.append("VersionCode ").append(AppPackageInfo.getVersionCode()).append("; ")
				.append("VersionName ").append(AppPackageInfo.getVersionName())
				.append(";").append(" ) ");
		BlackLog.showLogI("generateUniqueUserAgent:" + sb.toString());
		return sb.toString();
	}

	/**
	 * Open file selector
	 */
	private void openImageChooser() {
		BlackLog.showLogD(tag, "openImageChooserActivity");
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		// Started on the host activity with the dialog's request code, which onActivityResult
		// matches to route the selection back to the pending WebView callback.
		superActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
	}

	/**
	 * Page client
	 */
	public class PageClient extends WebViewClient {
		public String handName=IConfig.getSdkWebJSInterfaceExposeName();

		/**
		 * Inject the JavaScript bridge when the WebView is the one the bridge belongs to.
		 *
		 * @param webView   The WebView object of the webpage is loaded.
		 * @param url       Injection to the specified URL.
		 * @param jsiRemote The JavaScript bridge interface object to be injected.
		 */
		public void checkUrlAndInjectJsInterface(WebView webView, String url, JSInterface jsiRemote) {
			// Only the bridge's own WebView is passed to WebViewJsControl; a null view or a
			// different WebView sharing this client returns without injecting.
			if (webView == null
					|| jsiRemote.jsWebView == null
					|| webView != jsiRemote.jsWebView) {
				return;
			}

			WebViewJsControl.checkUrlAndInjectJsInterface(webView, url, jsiRemote);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			BlackLog.showLogD("webView = " + view + " onPageFinished() url = " + url);
			// Hides the indicator that onPageStarted showed. The error and title callbacks hide it
			// too, so it goes away even when a load fails.
			layout.dismissLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			BlackLog.showLogD("webView = " + view + " onPageStarted() url = " + url);
			// Runs on every navigation start, including error-page loads and reloads triggered
			// through the bridge.
			layout.showLoading();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			BlackLog.showLogE("webView = " + view + " onReceivedError errorCode = " + errorCode +
					" description = " + description + " failingUrl = " + failingUrl);

			layout.dismissLoading();

			// Only these connection-level failures replace the content with the bundled error
			// page; any other code leaves what the WebView shows. The code is passed as text, so
			// an unresolved host loads the page with error_code=-2.
			switch (errorCode) {
				case -8: //The connection timed out
				case -6: //Connection not established
				case -5: //The proxy authentication failed
				case -2: //The host name could not be resolved
				case -1: //Unknown error
					loadErrorPage(view, errorCode + "");
					break;
				default:
					break;
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// Above M this logs the failure and hides the indicator, but no error page is loaded
			// for HTTP statuses. On M and below, nothing runs beyond the superclass.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				BlackLog.showLogE("webView = " + view + " onReceivedHttpError request -> " +
						"[ url = " + request.getUrl() + " isForMainFrame = " + request.isForMainFrame() +
						" hasGesture = " + request.hasGesture() +
						" ]" + " response -> [ StatusCode = " + errorResponse.getStatusCode() +
						" MimeType = " + errorResponse.getMimeType() +
						" ReasonPhrase = " + errorResponse.getReasonPhrase() +
						" Encoding = " + errorResponse.getEncoding()+ " ]");
				layout.dismissLoading();
			}
		}

		public Boolean selfProtocolFilter(String handUrl) {
			BlackLog.showLogD( "vsdkProtocolFilter url = " + handUrl);
			//URLs starting with handName are treated as instructions
			if (handUrl.startsWith(handName+"://")) {
				// Without a bridge, a scheme URL is still reported as handled, so it is dropped
				// instead of being loaded.
				if (jsInterface == null) {
					return true;
				}

				if (handUrl.equals(handName+"://webview/?method=webview_close")) {
					jsInterface.webview_close();
				} else if (handUrl.equals(handName+"://webview/?method=webview_goback")) {
					jsInterface.webview_goback();
				} else if (handUrl.equals(handName+"://webview/?method=webview_reload_link")) {
					jsInterface.webview_reload_link();
				} else if (handUrl.equals(handName+"://webview/?method=webview_jump_external_link")) {
					jsInterface.webview_jump_external_link();
				} else {
					// Unknown method under the custom scheme. The caller treats null like true and
					// blocks the load.
					return null;
				}

				return true;
			}
			return false;
		}
		// Returning true stops the WebView from loading the URL; false lets it load.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Above M, the request is reduced to its URL string and passed to the string overload,
			// so both paths share the same filtering and injection. Otherwise the superclass
			// decides.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				String url = request.getUrl().toString();
				BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> requestUrl:" + url);
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}
			return super.shouldOverrideUrlLoading(view, request);
		}


		@Override
		@Deprecated
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> url:" + url);
			// Custom-scheme URLs, handled or not, are consumed here and never reach the WebView.
			// For ordinary URLs the injection check runs before the superclass decides.
			Boolean handled = selfProtocolFilter(url);
			if (handled == null || handled) {
				return true;
			}
			checkUrlAndInjectJsInterface(view, url, jsInterface);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Above M this logs the failure and hides the indicator. Main-frame failures are then
			// forwarded to the legacy overload, so its error-code switch applies. A failed
			// subresource, such as an image, never replaces the page.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				BlackLog.showLogE("webView = " + view + " onReceivedError request -> " +
						"[ url = " + request.getUrl() + " isForMainFrame = " + request.isForMainFrame() +
						" hasGesture = " + request.hasGesture() +
						" ]" + " error -> [ ErrorCode = " + error.getErrorCode() +
						" Description = " + error.getDescription() +
						" ]");
				layout.dismissLoading();
				if (request.isForMainFrame()) {
					onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			}
		}
	}

	/**
	 * H5 exception interface callback
	 */
	public class JSInterface {

		/**
		 * WebView this bridge acts on; the close and navigation commands post their work to it.
		 */
		WebView jsWebView;
		ErrorInfo jsError = SdkError.ERR_RESPONSE_NULL;

		public JSInterface(WebView webView) {
			this.jsWebView = webView;
		}

		/**
		 * Close the dialog.
		 */
		@JavascriptInterface
		public void webview_close() {
			BlackLog.showLogD(tag, "JSInterface : webview_close ");
			// JavascriptInterface methods are called on a WebView background thread, so dismissal
			// is posted to the view's UI thread. The isShowing check keeps a repeated close from
			// dismissing twice, and dismiss also reports the outcome to the callback.
			jsWebView.post(new Runnable() {
				@Override
				public void run() {
					if (isShowing()) {
						dismiss();
					}
				}
			});
		}


		@JavascriptInterface
		public void webview_goback() {
			BlackLog.showLogD(tag, "JSInterface : webview_goback");
			if (jsWebView == null) {
				return;
			}
			// goBack must run on the UI thread, hence the post.
			jsWebView.post(new Runnable() {
				@Override
				public void run() {
					jsWebView.goBack();
				}
			});
		}

		/**
		 * Prompt to open the current link outside the app
		 */
		@JavascriptInterface
		public void webview_jump_external_link() {
			BlackLog.showLogD(tag, "JSInterface : webview_jump_external_link");
			if (jsWebView == null) {
				return;
			}
			jsWebView.post(new Runnable() {
				@Override
				public void run() {
					// Uses the dialog's original url, not the page on screen. The prompt appears
					// only if CheckUtil.checkLink accepts the link.
					if (CheckUtil.checkLink(url)) {
						PromptDialog.create(superActivity)
								.showExternalLinkJump(url)
								.show();
					}
				}
			});
		}

		/**
		 * Open other links
		 */
		@JavascriptInterface
		public void webview_jump_external_newlink(final String externalNewlink) {
			BlackLog.showLogD(tag, "JSInterface : webview_jump_external_newlink externalNewlink = " + externalNewlink);
			if (jsWebView == null) {
				return;
			}
			jsWebView.post(new Runnable() {
				@Override
				public void run() {
					// The link supplied by the page passes the same checkLink test before the
					// prompt is shown.
					if (CheckUtil.checkLink(externalNewlink)) {
						PromptDialog.create(superActivity)
								.showExternalLinkJump(externalNewlink)
								.show();
					}
				}
			});
		}

		/**
		 * Load the current link again
		 */
		@JavascriptInterface
		public void webview_reload_link() {
			BlackLog.showLogD(tag, "JSInterface : webview_reload_link ");
			if (jsWebView == null) {
				return;
			}
			jsWebView.post(new Runnable() {
				@Override
				public void run() {
					// Reloads the address from the showWith call. After navigating away, or onto
					// the error page, this returns to the starting page.
					jsWebView.loadUrl(url);
				}
			});
		}

		/**
		 * Open the new link in the current webview
		 */
		@JavascriptInterface
		public void webview_reload_newlink(final String new_url) {
			BlackLog.showLogD(tag, "JSInterface : webview_reload_newlink new_url = " + new_url);
			if (jsWebView == null) {
				return;
			}
			jsWebView.post(new Runnable() {
				@Override
				public void run() {
					// Loads the address supplied by the page in this same WebView, on the UI
					// thread.
					jsWebView.loadUrl(new_url);
				}
			});
		}

		@Override
		@JavascriptInterface
		public String toString() {
			// Also exposed to script, so both Java logging and the page see this fixed marker
			// instead of the default identity string.
			return "JSInterface:[No-Null]";
		}
	}

	/**
	 * ChromeClient
	 */
	public class ChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			// Returning true tells the WebView the alert is handled here. The page's script stays
			// blocked until result.confirm runs, and only the OK button does that because the
			// dialog cannot be cancelled.
			view.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(superActivity);
					// url here is this callback's parameter, the page that raised the alert, not
					// the dialog's field.
					builder.setTitle("Alert from \"" + url + "\" :");
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							});
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
			// Every exit resolves the JsResult: OK confirms, while the Cancel button and
			// back-button cancellation both cancel, so the page's confirm() gets an answer.
			view.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(superActivity);
					builder.setTitle("Confirm from \"" + url + "\":");
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			BlackLog.showLogD(tag, "WebChromeClient -> onCloseWindow()");
			super.onCloseWindow(window);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			BlackLog.showLogD(tag, "WebChromeClient -> onCreateWindow()");
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Hides the loading indicator as soon as a title arrives, before onPageFinished.
			layout.dismissLoading();
			super.onReceivedTitle(view, title);
			// Below M, where onReceivedHttpError above does nothing, the title is checked in
			// order: "404", then "500", then "Error". "Server Error 500" loads the page with code
			// 500, and a title with only "Error" maps to 404.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (title.contains("404")) {//404 error webpage
					loadErrorPage(view, "404");
				} else if (title.contains("500")) {//500 error webpage
					loadErrorPage(view, "500");
				} else if (title.contains("Error")) {//Some error content webpages
					loadErrorPage(view, "404");
				}
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			BlackLog.showLogD(tag, "WebChromeClient -> onShowCustomView()");
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			BlackLog.showLogD(tag, "WebChromeClient -> onShowCustomView2()");
			super.onShowCustomView(view, requestedOrientation, callback);
		}


		//For Android API >= 5.0
		//Keeps the WebView's callback and opens the system file chooser;
		//the result is delivered in onActivityResult.
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			BlackLog.showLogD(tag, "onShowFileChooser For Android API >= 21 (5.0 OS) called -> WebView ValueCallback<Uri[]> WebChromeClient.FileChooserParams");
			// Only one pending array callback is kept, and the WebView waits on it until
			// onActivityResultAboveL answers. Returning true promises that the callback will be
			// called.
			uploadMessageAboveL = filePathCallback;
			openImageChooser();
			return true;
		}


		//For Android API < 11 (3.0 OS)
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The openFileChooser overloads are not part of the public WebChromeClient API, hence
			// no @Override; older WebViews find them by signature. Each stores the single-Uri
			// callback that onActivityResult answers.
			BlackLog.showLogD(tag, "openFileChooser For Android API < 11 (3.0 OS) called -> ValueCallback<Uri>");
			uploadMessage = uploadMsg;
			openImageChooser();
		}

		//For Android API >= 11 (3.0 OS)
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			BlackLog.showLogD(tag, "openFileChooser For Android API >= 11 (3.0 OS) called -> ValueCallback<Uri> "+" acceptType: "+acceptType);
			// The raw ValueCallback goes into the typed field; onActivityResult later passes it
			// one Uri or null.
			uploadMessage = uploadMsg;
			openImageChooser();
		}

		//For Android API >= 11 (4.1 OS)
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			BlackLog.showLogD(tag, "openFileChooser For Android API >= 11 (4.1 OS) called -> ValueCallback<Uri> acceptType: "+acceptType+" capture: "+capture);
			uploadMessage = uploadMsg;
			openImageChooser();
		}

	}

	/**
	 * Constructor
	 *
	 * @param activity context
	 */
	private WebDialog(Activity activity) {
		// Private; instances come from create. The translucent format lets layouts draw
		// see-through content. ADJUST_RESIZE shrinks the window when the keyboard opens, and
		// STATE_HIDDEN keeps the keyboard closed when the dialog first appears.
		super(activity);
		Window window = getWindow();
		if (window != null) {
			window.setFormat(PixelFormat.TRANSLUCENT);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		// resume reaches the window's decor view through this reference.
		that=this;
	}

	/**
	 * Create a WebDialog
	 *
	 * @param activity context
	 * @return WebDialog
	 */
	public static WebDialog create(Activity activity) {
		return new WebDialog(activity);
	}

	/**
	 * Show the web view with the popup browser layout
	 *
	 * @param url      address
	 * @param callback Callback
	 * @return WebDialog
	 */
	public WebDialog showWithPopupBrowserLayout(String url, ISDK.Callback<String> callback) {
		// Stores the url before building the layout because the init method reads the field.
		// Nothing is displayed here; show must follow.
		this.url = url;
		this.callback = callback;
		initPopupBrowserLayout();
		return this;
	}

	/**
	 * Show the web view with the loading layout
	 *
	 * @param url      address
	 * @param callback Callback
	 * @return WebDialog
	 */
	public WebDialog showWithLoadingWebLayout(String url, ISDK.Callback<String> callback) {
		// Same order as above, using the loading layout.
		this.url = url;
		this.callback = callback;
		initLoadingWebLayout();
		return this;
	}

	/**
	 * Show the web view with the redEnvelope layout
	 *
	 * @param url      address
	 * @param callback Callback
	 * @return WebDialog
	 */
	public WebDialog showWithReaPacketLayout(String url, ISDK.Callback<String> callback) {
		this.url = url;
		this.callback = callback;
		initReaPacketLayout();
		return this;
	}

	/**
	 * Show the web view with the default layout
	 *
	 * @param url      address
	 * @param callback Callback
	 * @return WebDialog
	 */
	public WebDialog showWithDefaultWebLayout(String url, ISDK.Callback<String> callback) {
		// Same order as above, using the default layout.
		this.url = url;
		this.callback = callback;
		initDefaultWebLayout();
		return this;
	}

	/**
	 * Initialize the Web show layout
	 */
	private void initDefaultWebLayout() {
		BaseLayout layout;
		layout = new DefaultWebLayout(this, superActivity, url);
		layout.init(this);
		this.layout = layout;
		mLayout=this.layout;
	}

	/**
	 * Initialize the Web show layout
	 */
	private void initEventLayout() {
		BaseLayout layout;
		layout = new EventLayout(this, superActivity, url);
		layout.init(this);
		this.layout = layout;
		mLayout=this.layout;
	}

	/**
	 * Show web view
	 *
	 * @param url      address
	 * @param callback Callback
	 * @return WebDialog
	 */
	public WebDialog showWithEventLayout(String url, ISDK.Callback<String> callback) {
		// Same order as above, using the event layout.
		this.url = url;
		this.callback = callback;
		initEventLayout();
		return this;
	}


	/**
	 * Outcome reported on dismiss; it wins over errorResult when both are set.
	 */
	String successResult=null;

	/**
	 * Set the properties of the result code
	 *
	 * @param successResult String
	 */
	public void setSuccessResult(String successResult) {
		this.successResult = successResult;
	}

	/**
	 * Reported through onError on dismiss, but only when successResult is null.
	 */
	ErrorInfo errorResult=null;

	/**
	 * @param errorResult ErrorInfo
	 */
	public void setErrorResult(ErrorInfo errorResult) {
		this.errorResult = errorResult;
	}

	/**
	 * Pause webView
	 *
	 * @param webView WebView
	 */
	public void pauseWebView(WebView webView) {
		// Null-tolerant wrapper around the WebView's own pause.
		if (webView != null) {
			webView.onPause();
		}
	}

	
	public void destroy() {
		BlackLog.showLogD("onDestroy()");
		// Lets the layout release its resources. dismiss calls this before the callback fires.
		if (layout != null) {
			layout.onDestroy();
		}
	}


	@Override
	 public void dismiss() {
		 // The layout is torn down first, then exactly one outcome goes to the callback (success
		 // before error before cancel), and only then is the window removed. With neither result
		 // set, closing counts as a cancellation.
		 destroy();
		 if(callback!=null){
			 if(successResult!=null){
				 callback.onSuccess(successResult);
			 }else if(errorResult!=null){
				 callback.onError(errorResult);
			 }else{
				 callback.onCancel();
			 }
		 }
		super.dismiss();
	}

	/**
	 * Resume WebView
	 *
	 * @param webView WebView
	 */
	public void resumeWebView(WebView webView) {
		if (webView != null) {
			webView.onResume();
		}
	}

	/**
	 * Configure WebView
	 *
	 * @param webView        WebView
	 * @param jsInterfaceObj JSInterface Object
	 * @return WebView
	 */
	public WebView configureWebView(WebView webView, JSInterface jsInterfaceObj) {

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true); // Supports JavaScript calls
		webSettings.setSupportMultipleWindows(false); // No multiple windows
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // Support JavaScript to open windows
		webSettings.setAllowFileAccess(true); // Set can access files
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setAppCacheEnabled(true); // Enable H5 (APPCache) caching function

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true); // Enable the dom storage API function

		webSettings.setGeolocationEnabled(true); // Enable Geolocation
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND); // Set the plugin status, ON_DEMAND means that the plugin will automatically load when needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets media start without a tap. The guard is needed because this setter exists only
			// from API 17.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		webSettings.setSavePassword(false);
		//JavaScript running under file:// may not make cross-origin requests.
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(false); // No built-in zoom controls
		webSettings.setSupportZoom(false); // No zoom
		webSettings.setDefaultTextEncodingName("utf-8");//Set encoding format
		webSettings.setDisplayZoomControls(false);
		//get UserAgent
		String userAgentString = webSettings.getUserAgentString();
		BlackLog.showLogW("userAgentString:" + userAgentString);
		//spliceUserAgent
		String generateUniqueUserAgent = generateUserAgent();
		
		
		// Default agent plus suffix forms a single user-agent value, because the suffix begins
		// with a space.
		userAgentString = userAgentString + generateUniqueUserAgent;

		webSettings.setUserAgentString(userAgentString);

		BlackLog.showLogW("userAgentString New:" + webSettings.getUserAgentString());
		//Remove horizontal scroll bar
		webView.setHorizontalScrollBarEnabled(false);

		// From KitKat onward images load automatically; on older versions automatic image loading
		// is turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}

		// Keep the JS interface for the custom URL protocol handling
		jsInterface = jsInterfaceObj;

		// Fresh clients are created on each call, and both read the dialog's layout field, so a
		// layout must exist before any page loads. The bridge is not added here; PageClient passes
		// it to WebViewJsControl during navigation.
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());

		//Hardware acceleration
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		return webView;
	}

	/**
	 * Destroy WebView
	 *
	 * @param webView WebView
	 */
	public void releaseWebView(WebView webView) {
		if (webView != null) {
			// History is cleared and about:blank replaces the current page, so its scripts and
			// media stop. freeMemory and removeAllViews then drop cached data and child views; the
			// WebView itself is not destroyed.
			webView.clearHistory();
			webView.loadUrl("about:blank"); // Clear webview
			webView.freeMemory();
			webView.removeAllViews();
		}
	}

	/**
	 * Load 404 error page and error page
	 *
	 * @param webView  WebView
	 * @param errorStr Error
	 */
	private void loadErrorPage(WebView webView, String errorStr) {
		// A new bridge bound to this WebView is attached so script in the error page can reach the
		// bridge commands.
		WebViewJsControl.addJavascriptInterface(webView, new JSInterface(webView));

		// The language comes from the default locale's string form. "zh_CN" lowercases to "zh_cn",
		// which contains "zh_" and selects error_zh; "en_US" or a bare "zh" selects error_en. The
		// code is appended as a query, giving the raw-resource URI followed by ?error_code=-2, for
		// example.
		if (Locale.getDefault().toString().toLowerCase().contains("zh_")) {
			String url = RawUtils.getRawCacheUri(getContext(), R.raw.error_zh, "error_zh.html") + "?error_code=" + errorStr;
			webView.loadUrl(url);
		} else {
			String url = RawUtils.getRawCacheUri(getContext(), R.raw.error_en, "error_en.html") + "?error_code=" + errorStr;
			webView.loadUrl(url);
		}

	}

	@Override
	public void show() {
		// resume needs the layout from a showWith call. It runs after the window appears, so the
		// full-screen flags land on a live decor view.
		super.show();
		resume();
	}

	/**
	 * Layout setup happens in the showWith methods, so this base-class hook does nothing.
	 */
	@Override
	protected void initLayout() {

	}

	@Override
	public void onHide() {
		// The layout pauses before the base class hides the dialog. onReShow mirrors this and
		// resumes only after the base class has shown it again.
		pause();
		super.onHide();
	}

	@Override
	public void onReShow() {
		super.onReShow();
		resume();
	}


	public void resume() {
		BlackLog.showLogD("onResume()");
		// Unlike pause, there is no null check here, so a layout must already be built. The flags
		// hide the navigation and status bars and are reapplied on every resume.
		layout.onResume();
		that.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	public void pause() {
		BlackLog.showLogD("onPause()");
		if (layout != null) {
			layout.onPause();
		}
	}

	/**
	 * Pending callback from the legacy openFileChooser overloads, answered with a single Uri.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback from onShowFileChooser, answered with an array. When both are set, this one
	 * is answered first in onActivityResult.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;

	/**
	 * @param requestCode Request code
	 * @param resultCode  Response code
	 * @param intent      Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 super.onActivityResult(requestCode, resultCode, intent);
		BlackLog.showLogD(tag, "onActivityResult -> requestCode: " + requestCode + " resultCode: " + resultCode);
		// Other request codes only reach resume below. For this code, an early return when nothing
		// is pending also skips resume.
		if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			if (uploadMessage == null && uploadMessageAboveL == null) {
				return;
			}
			Uri result = null;
			// A cancelled chooser or a missing intent leaves result null, and null is still
			// delivered so the page's upload request completes.
			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}
			if (uploadMessageAboveL != null) {   // Android 5.0
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {   // Android 5.0 lower
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}
		// After the chooser closes, the layout resumes and the full-screen flags are reapplied.
		resume();
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		BlackLog.showLogD(tag, "onActivityResultAboveL -> requestCode: " + requestCode + " resultCode: " + resultCode);
		// The request code and the pending callback are checked again because this method receives
		// the raw activity arguments.
		if (requestCode == FILE_CHOOSER_REQUEST_CODE && uploadMessageAboveL != null) {
			Uri[] results = null;

			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData(); // Multiple selections, using Clipdata, single selection, getData ()
					if (clipData != null) {
						// A multi-select fills one slot per ClipData item; two picked files give
						// an array of two Uris.
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					// A data string, when present, replaces the ClipData array with one Uri, so a
					// result carrying both is reported as a single item.
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
			// results stays null when the user cancels or the result is not OK. Null is still
			// passed on, so the file input finishes, and the field is cleared so a later chooser
			// starts fresh.
			uploadMessageAboveL.onReceiveValue(results);
			uploadMessageAboveL = null;
			BlackLog.showLogD(tag, "onActivityResultAboveL -> uploadMessageAboveL.onReceiveValue END requestCode: " + requestCode + " resultCode: " + resultCode);
		}
	}

}
