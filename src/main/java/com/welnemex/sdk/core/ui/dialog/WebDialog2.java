/*
 * Hosts bulletin, event and face-painting layouts and provides WebView helpers for them. Each
 * builder that builds a layout stores it in the layout field and calls init on it. The
 * WebViewClient reads that field to dismiss the loading indicator when a page finishes or fails,
 * so it acts on the most recently built layout. The static listShown flag lets only one
 * face-painting list be built until it is cleared. shouldReshow pairs onHide with onReShow as in
 * the other dialogs.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.data.info.FacePaintingInfo;
import com.welnemex.sdk.core.layout.BulletinEventLayout;
import com.welnemex.sdk.core.layout.BulletinLayout;
import com.welnemex.sdk.core.layout.FacePaintingLayout;

import java.util.ArrayList;

public class WebDialog2 extends BaseDialog {
    /**
     * Replaced by each builder; the web callbacks below call dismissLoading on whatever it holds
     * at that moment.
     */
    BaseLayout layout;
    private boolean shouldReshow = true;
    /**
     * Once withCrashBulletin sets it, it stays true, so any later applyLayout on this instance
     * also builds the crash bulletin.
     */
    private boolean crashMode = false;
    /**
     * Static, so it is shared by every WebDialog2: once any dialog shows the face-painting list,
     * later calls skip it until dismissAndReset() or a back press that closes it clears the flag.
     */
    public static boolean listShown = false;

    private WebDialog2(Activity activity) {
        super(activity);
        that = this;
        setCanceledOnTouchOutside(false);
    }

    public static WebDialog2 create(Activity activity) {
        return new WebDialog2(activity);
    }

    protected void createFacePaintingLayout(ArrayList<FacePaintingInfo.FacePaintingItem> arrayList) {
        // When the flag is already set, the call builds nothing and leaves layout unchanged.
        if(!listShown) {
            layout = new FacePaintingLayout(this,arrayList,superActivity);
            layout.init(this);
            listShown = true;
        }
    }

    @Override
    protected void initLayout() {
        layout = new BulletinLayout(this, superActivity, crashMode);
        layout.init(this);
    }

    /**
     * Set before building, so BulletinLayout is constructed with crashMode true.
     */
    public WebDialog2 withCrashBulletin() {
        crashMode = true;
        return applyLayout();
    }

    public WebDialog2 buildDefaultLayout() {
        createDefaultLayout();
        return this;
    }

    protected void createDefaultLayout() {
        layout = new BulletinEventLayout(this, superActivity);
        layout.init(this);
    }

    public WebDialog2 applyLayout() {
        initLayout();
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super.onBackPressed, so the flag is cleared only when the back press
        // actually closed the dialog and the face-painting layout is the current one.
        if (!isShowing() && layout instanceof FacePaintingLayout) {
            listShown = false;
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if(isShowing()) {
            // A dialog hidden while visible is shown once by the next onReShow, which then sets
            // the flag back to true.
            shouldReshow = false;
            hide();
        }else {
            shouldReshow = true;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if(!shouldReshow){
            show();
            shouldReshow = true;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public WebDialog2 withFacePainting(ArrayList<FacePaintingInfo.FacePaintingItem> arrayList){
        createFacePaintingLayout(arrayList);
        return this;
    }

    public void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();// 恢复
        }
    }
    public void dismissAndReset() {
        // Cleared whether or not the dialog is showing, so the face-painting list is not left blocked.
        listShown = false;
        if(isShowing()) {
            dismiss();
        }
    }
    /**
     * 暂停webView相关布局的调用
     */
    public void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();// 暂停
        }
    }

    public void clearWebView(WebView webView) {
        if (webView != null) {
            // After the history is cleared, loading about:blank leaves the view on an empty page;
            // freeMemory and removeAllViews follow.
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.removeAllViews();
        }
    }

    public WebView configureWebView(WebView webView) {
        // -----------------------------------------------配置项---------------------------------------------
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许js自动打开新窗口
        settings.setAllowFileAccess(true); // 允许程序访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // 开启定位
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // setMediaPlaybackRequiresUserGesture is called only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);// 不允许file协议页面跨域访问
        settings.setBuiltInZoomControls(false);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false); //滚动条水平不显示
        // Images load automatically only on API 19 and above; below that the setting is turned
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false); //控制图片自动加载
        }

        // Only a WebViewClient is installed here, so navigation and error callbacks go through
        // WebClient.
        webView.setWebViewClient(new WebClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); //开启硬件加速

        return webView;
    }
    /**
     * Dismisses loading when a page title is received, using the current layout in the same way as
     * WebClient.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            layout.dismissLoading();
            super.onReceivedTitle(view, title);
        }
    }
    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BlackLog.showLogD("webView = " + view + " onPageFinished() url = " + url);
            // Runs when a page finishes, so the loading indicator ends here even when no error
            // callback fires.
            layout.dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BlackLog.showLogD("webView = " + view + " onPageStarted() url = " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BlackLog.showLogE("webView = " + view + " onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
            layout.dismissLoading();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP errors are logged and end the loading state only above API 23.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BlackLog.showLogE("webView = " + view + " onReceivedHttpError request -> [ url = " + request.getUrl() + " isForMainFrame = " + request.isForMainFrame() + " hasGesture = " + request.hasGesture() + " ] response -> [ StatusCode = " + errorResponse.getStatusCode() + " MimeType = " + errorResponse.getMimeType() + " ReasonPhrase = " + errorResponse.getReasonPhrase() + " Encoding = " + errorResponse.getEncoding() + " ]");
                layout.dismissLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The link is handed to OpenUrlControl only above API 23. True is returned in every
            // case, so the WebView itself never follows the link.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                OpenUrlControl.openLinks(superActivity, request.getUrl().toString());
            }
            return true;
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This older overload forwards every URL to OpenUrlControl without a version check and
            // also consumes it.
            BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> url:" + url);
            OpenUrlControl.openLinks(superActivity, url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BlackLog.showLogE("webView = " + view + " onReceivedError request -> [ url = " + request.getUrl() + " isForMainFrame = " + request.isForMainFrame() + " hasGesture = " + request.hasGesture() + " ] error -> [ ErrorCode = " + error.getErrorCode() + " Description = " + error.getDescription() + " ]");
                layout.dismissLoading();
                // Main-frame failures are also passed to the older onReceivedError overload, which
                // logs them again and calls dismissLoading a second time.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        }
    }
}
