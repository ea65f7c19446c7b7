/*
 * Configures a WebView with JavaScript, DOM storage, databases, app cache and multiple windows
 * enabled. Every navigation stays inside the view unless SDKFunction claims the URL, and optional
 * request interception can serve http and https resources from the app's assets. Window open and
 * close events from the page are forwarded, together with this view's level, to the
 * BrowserView.WindowchangeListence set by its owner, which builds or removes layers. JavaScript
 * alert and confirm calls are shown as AlertDialogs bound to their JsResult. Both constructors run
 * the same setup and differ only in the level they record.
 */
package com.evtalix.connector.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.evtalix.connector.GameActivity;
import com.evtalix.connector.util.H5GameLog;

import java.io.InputStream;

public class H5WebView extends WebView {
    /**
     * Appended to the default user agent in initSetting. Field initializers run before the
     * constructor body, so the value is already set by then.
     */
    String APP_NAME_UA = "";
    private GameActivity mAct;
    /**
     * 是否拦截请求并尝试从assets中返回对应文件
     */
    private static boolean isShouldInterceptRequest = false;
    /**
     * This view's index in BrowserView's layer list. It is passed to the listener on window open
     * and close and prefixed to each log message, and it stays 0 with the one-argument
     * constructor.
     */
    private int mLevel = 0;
    /**
     * Set by BrowserView after construction. While it is null, window open falls back to the
     * default handler and window close notifies no one.
     */
    private BrowserView.WindowchangeListence mListence;

    public void setWindowchangeListence(BrowserView.WindowchangeListence listence) {
        mListence = listence;
    }

    /**
     * Without a level, the view acts as layer 0 and has no listener until setWindowchangeListence
     * is called.
     */
    public H5WebView(GameActivity act) {
        super(act);
        mAct = act;
        // SDKFunction receives the activity and this view; the WebViewClient consults it for each
        // URL navigation.
        SDKFunction sdkFun = new SDKFunction(act, this);
        initWebViewClient(sdkFun);
        initWebChromeClient();
        setClickable(true);

        // initSetting reads mAct for its storage directories, so mAct must be assigned before this
        // call.
        initSetting();
    }

    public H5WebView(GameActivity act, int level) {
        super(act);
        mAct = act;
        mLevel = level;
        SDKFunction sdkFun = new SDKFunction(act, this);
        initWebViewClient(sdkFun);
        initWebChromeClient();
        setClickable(true);

        initSetting();
    }

    private void initWebViewClient(final SDKFunction sdkFun) {
        this.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Both branches return true, meaning the host handles the URL. A URL that
                // SDKFunction accepts is left to it, and any other URL is loaded into this same
                // view with view.loadUrl.
                H5GameLog.showLogD(mLevel +" shouldOverrideUrlLoading -> url:" + url);

                //拦截返回true
                if (sdkFun.shouldOverrideUrlLoading(url)) {
                    return true;
                }
                //不拦截
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                H5GameLog.showLogD(mLevel + " onLoadResource -> url:" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                H5GameLog.showLogD(mLevel + " onPageStarted -> url:" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                H5GameLog.showLogD(mLevel + " onPageFinished -> url:" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                H5GameLog.showLogD(mLevel + " shouldInterceptRequest called");
                // The static flag switches interception for every instance at once. This overload
                // covers API 21 and up. Its super call reaches the String overload below, which
                // returns early on 21 and up, so the asset lookup runs at most once per request.
                if (!isShouldInterceptRequest || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    return super.shouldInterceptRequest(view, request);
                }

                String requestUrl = request.getUrl().toString();
                H5GameLog.showLogD(mLevel + " shouldInterceptRequest -> requestUrl:" + requestUrl);
                // A null response means no asset matched, and the request falls through to the
                // default handling.
                WebResourceResponse response = getWebResourceResponse(requestUrl);
                if (response != null){
                    return response;
                }
                return super.shouldInterceptRequest(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                H5GameLog.showLogD(mLevel + " shouldInterceptRequest [old] -> url:" + url);
                
                // 低于21的版本通过URL方法拦截
                if (!isShouldInterceptRequest || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    return super.shouldInterceptRequest(view, url);
                }
                WebResourceResponse response = getWebResourceResponse(url);
                if (response != null){
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }



            private WebResourceResponse getWebResourceResponse(String url) {

                String urlPath = "";
                // Only http and https URLs are mapped; any other scheme returns null at once.
                if (url.startsWith("https://")){
                    urlPath = url.replace("https://", "");
                } else if (url.startsWith("http://")){
                    urlPath = url.replace("http://", "");
                } else {
                    return null;
                }

                H5GameLog.showLogD(mLevel + " WebResourceRequest replace urlPath -> " + urlPath);
                int lastSlashIndex = urlPath.lastIndexOf("/");
                // The query is cut from the first '?' after the last slash. Example: a URL whose
                // part after the scheme is host/js/app.js?v=2 becomes the asset path
                // host/js/app.js, so the asset tree mirrors the host and path of the remote files.
                int end = urlPath.indexOf("?", lastSlashIndex);
                if (end >= 0){
                    urlPath = urlPath.substring(0,end);
                }
                InputStream in;
                try {
                    in = H5WebView.this.getContext().getAssets().open(urlPath);
                    H5GameLog.showLogI(mLevel + " WebResourceRequest in.available() -> " + in.available());
                    H5GameLog.showLogI(mLevel + " WebResourceRequest assetsPath -> " + urlPath);
                    // The MIME type is fixed to application/x-javascript with UTF-8 for any
                    // matched file, and WebView reads from the open stream.
                    return new WebResourceResponse("application/x-javascript", "utf-8", in);
                } catch (Exception e) {
                    // A missing asset lands here, because AssetManager.open throws an IOException.
                    // The null returned below lets the normal request proceed.
                    H5GameLog.showLogE(mLevel + " WebResourceRequest IOException -> "+ e.toString());
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    private void initWebChromeClient() {
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                H5GameLog.showLogD(mLevel + " onProgressChanged -> progress = " + newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                H5GameLog.showLogD(mLevel + " onCreateWindow isDialog = " + isDialog + " isUserGesture = " + isUserGesture + " Message = " + resultMsg.toString());

                // Only non-dialog windows go to the listener, which builds the next layer and
                // completes resultMsg. If the listener declines or is absent, the default
                // WebChromeClient handling applies, and it creates no window.
                if (!isDialog) {
                    if (mListence != null) {
                        if (mListence.onShowWebView(mLevel, resultMsg)) {
                            return true;
                        }
                    }
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onCloseWindow(WebView view) {
                super.onCloseWindow(view);
                H5GameLog.showLogD(mLevel + " onCloseWindow");
                // Reports this view's own level, so BrowserView re-shows the layer below and
                // removes this one.
                if (mListence != null) {
                    mListence.onCloseWebView(mLevel);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The page's script waits until the JsResult is confirmed or cancelled. Because
                // the dialog cannot be cancelled, the OK button is its only exit and it confirms.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                b.setCancelable(false);
                b.create().show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK confirms and Cancel cancels, which the page sees as true or false from
                // window.confirm.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                b.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                // This dialog stays cancelable. Dismissing it without a button cancels the JsResult.
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // Prompt and beforeunload keep WebChromeClient's default handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                            final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });
    }

    private void initSetting() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;//获取系统当前版本号

        WebSettings webSettings = this.getSettings();
        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Extends the stock user agent string with APP_NAME_UA instead of replacing it.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + APP_NAME_UA);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // Multi-window is turned on here. onCreateWindow is only called when it is supported, so
        // the layer stacking in BrowserView depends on this setting.
        webSettings.setSupportMultipleWindows(true);
        // Lets scripts call window.open without a user gesture; those calls also reach
        // onCreateWindow.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        // Long.MAX_VALUE sets no practical size cap on the app cache.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存策略
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // getDir with mode 0 (Context.MODE_PRIVATE) creates or returns a private directory in app
        // storage for each store.
        webSettings.setAppCachePath(mAct.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(mAct.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(mAct.getDir("geolocation", 0).getPath());

        webSettings.setAllowFileAccess(true);
        // Pages loaded from file URLs keep file access, but their scripts may not read other file
        // URLs or content from other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // Before API 21, cookies are synced through CookieSyncManager, which must be created
        // before getInstance can be used; later versions sync cookies without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mAct);
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
        }
    }

}
