/*
 * Shows a web page in a landscape window split into three columns: a fixed gray spacer, a web
 * content panel and a dimmed mask. onCreate forces landscape, builds the views with setupLayout
 * and then lets configureWebView set up the web view and load the address. The content panel stays
 * hidden until the page first reports full progress, and the isFirst flag makes that reveal happen
 * once. After that, the thin progress bar shows and hides with each later load. The back key steps
 * back through web history before closing, and the close happens without an exit animation.
 */
package com.welnemex.sdk.core.component.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

/**
 * <p>webview展签</p>
 */
public class FloatViewPluginActivity extends BasePluginActivity {

    private final String TAG = FloatViewPluginActivity.class.getSimpleName();

    private WebView mWebView;
    private RelativeLayout mContentLayout;
    private ProgressBar mProgressBar;
    private String url;
    /**
     * Set true by setupLayout and cleared at the first 100% progress, so only the first full load
     * changes the content panel's visibility.
     */
    private boolean isFirst;

    public FloatViewPluginActivity() {
        super();
    }

    public class WebviewJsBridge {
    }


    /**
     * 创建一个蒙层，点击关闭界面
     */
    private RelativeLayout createMaskLayout() {
        RelativeLayout layout = new RelativeLayout(that);
        // Zero width with weight 1 makes the mask share the width left after the spacer equally
        // with the content panel; on an 845dp wide window that leaves 800dp, so each gets 400dp.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        layout.setLayoutParams(params);
        //#7D000000
        layout.setBackgroundColor(Color.argb(125, 0, 0, 0));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        return layout;
    }

    /**
     * 创建内容布局
     */
    private RelativeLayout createContentLayout() {
        // Assigns mContentLayout, mWebView and mProgressBar as a side effect, and configureWebView
        // and the progress callback depend on them, so setupLayout must run before
        // configureWebView.
        mContentLayout = new RelativeLayout(that);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        mContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mContentLayout.setLayoutParams(params);
        mWebView = new WebView(that);
        LinearLayout.LayoutParams wParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(wParams);
        mContentLayout.addView(mWebView);
        // The horizontal style draws a flat bar, which is given the full width and a 3dp height.
        mProgressBar = new ProgressBar(that, null,
                android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(that, 3));
        mProgressBar.setLayoutParams(layoutParams);
        //设置进度条的最大值，取值范围0-100
        mProgressBar.setMax(100);
        //设置进度条的进度
        mProgressBar.setProgress(0);

        // The bar is added after the web view with no position rules, so the RelativeLayout draws
        // it on top of the page along its top edge.
        mContentLayout.addView(mProgressBar);
        // Kept hidden so a half-loaded page is never shown; the progress callback reveals it.
        mContentLayout.setVisibility(View.GONE);
        return mContentLayout;
    }

    /**
     * 创建一个边间间隔
     */
    private RelativeLayout createSpacerLayout() {
        RelativeLayout layout = new RelativeLayout(that);
        // A fixed 45dp column that does not take part in the weighted split.
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                DensityUtils.dip2px(that, 45), ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.GRAY);
        return layout;
    }

    private void setupLayout() {
        isFirst = true;
        LinearLayout root = new LinearLayout(that);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setLayoutParams(params);
        // The order of addView sets the columns from left to right: spacer, content, mask.
        root.addView(createSpacerLayout());
        root.addView(createContentLayout());
        root.addView(createMaskLayout());
        that.setContentView(root);
    }


    private void closeActivity() {
        that.finish();
        // Passing zero for both animations after finish closes the window with no transition.
        that.overridePendingTransition(0, 0);
    }

    private void configureWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setSaveFormData(false);
        settings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);

        // Loads the address that onCreate stored in url.
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the base result keeps the default handling, so links open inside this
                // web view.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BlackLog.showLogD(TAG, "onProgressChanged -> " + newProgress);
                // A value of 100 hides the bar; only on the first such event is the content panel
                // made visible.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    if (isFirst) {
                        mContentLayout.setVisibility(View.VISIBLE);
                        isFirst = false;
                    }
                    BlackLog.showLogD(TAG, "mContentLayout -> " + mContentLayout.getVisibility());
                } else {
                    // A new load after the bar was hidden shows it again, so 100 followed by 10
                    // brings the bar back at 10%.
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public static void launch(Activity activity) {
        // The activity is started as a plugin through ProxyManager with a BIntent, not through a
        // plain startActivity.
        BIntent intent = new BIntent(activity, FloatViewPluginActivity.class);
        ProxyManager.getInstance().startPluginActivity(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is requested only when a different orientation is set.
        if (that.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        url = "http://www.9game.cn/";
        setupLayout();
        configureWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The web view is destroyed after the base teardown so its resources are freed with the
        // window.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts (repeat count 0), so holding the key does not step back
        // through many pages.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();   //后退
                return true;
            }
            closeActivity();
            return true;
        }

        // Keys other than back are not consumed.
        return false;
    }

    @Override
    public void setTheme(int resid) {
        // The requested theme id is ignored; the translucent, fullscreen, no-action-bar theme is
        // always applied.
        super.setTheme(R.style.Theme_AppCompat_NoActionBar_Translucent_Fullscreen);
    }
}
