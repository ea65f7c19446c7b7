/*
 * Stacks H5WebView layers inside a transparent FrameLayout, so that a page which opens a new
 * window gets a fresh WebView on top of its opener. webViewList holds the layers, with list index
 * normally equal to level. Each layer gets a WindowchangeListence that builds the next layer on a
 * window-open request, hides the opener and hands the new view back through the WebView transport
 * message. On window close, the same listener re-shows the layer below and drops the closed one.
 * loadUrl and goBack act on visible layers, while the lifecycle methods and setAlpha reach every
 * layer in the list.
 */
package com.evtalix.connector.webview;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evtalix.connector.GameActivity;
import com.evtalix.connector.util.H5GameLog;

import java.util.ArrayList;
import java.util.List;

public class BrowserView extends FrameLayout{
	/**
	 * {@link H5WebView}
	 */
    private List<H5WebView> webViewList = new ArrayList<H5WebView>();

    /**
     * The TRANSLUCENT window format together with the transparent background lets whatever lies
     * behind this view show through. The stack starts with a single layer at level 0.
     */
    public BrowserView(final GameActivity act) {
        super(act, null);
        setBackgroundColor(Color.TRANSPARENT);//设置显示窗口背景为透明
        act.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        buildH5WebView(act, 0);
    }

    /**
     * Precondition: level must not exceed webViewList.size(), as List.add(index, element)
     * requires. Passing the top layer's level + 1 appends.
     */
    private H5WebView buildH5WebView(final GameActivity act, int level) {
    	if (webViewList == null){
            webViewList = new ArrayList<H5WebView>();
        }
        WindowchangeListence mListence = new WindowchangeListence(){

			@Override
			public boolean onShowWebView(int level, Message resultMsg) {
				H5GameLog.showLogI("WindowchangeListence - onShowWebView level:" + level);
				if (webViewList != null) {
					// Example: with only layer 0 present, a window request from level 0 builds
					// layer 1 and passes it through the transport so the new page loads into it.
					// Layer 0 is then hidden beneath it.
					H5WebView newWebView = buildH5WebView(act, level + 1);
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(newWebView);
					resultMsg.sendToTarget();
					WebView webView = webViewList.get(level);
					webView.setVisibility(View.GONE);
					// The new view was already inserted at index level+1 inside buildH5WebView.
					return true;
				} else{
					return false;
				}
			}

			@Override
			public boolean onCloseWebView(int level) {
				H5GameLog.showLogI("WindowchangeListence - onCloseWebView level:" + level);
				// Rejects a level that was never created. Closing removes the view from the
				// layout and from the list.
				if(webViewList == null || webViewList.size() < level + 1){
					return false;
				}
				
				int previousLevel = level -1;
				// Level 0 has no layer below it, so closing it only removes it.
				if(previousLevel >= 0){
					WebView previousView = webViewList.get(previousLevel);
					previousView.setVisibility(View.VISIBLE);
				}
				
				WebView currentView = webViewList.get(level);

				removeView(currentView);
				webViewList.remove(currentView);
				return true;
			}
        };
        H5WebView webView = new H5WebView(act, level);
        webView.setWindowchangeListence(mListence);
        // 第一层WebView初始时设为几乎透明
		if(level == 0){
			// Level 0 starts almost invisible; BrowserView.setAlpha later sets its real value.
			webView.setAlpha(0.01f);
		}
        webView.setVisibility(View.VISIBLE);
        // Inserting at index level keeps the list index matching the layer's level. addView
        // appends, so the newest layer is drawn above the earlier ones.
        webViewList.add(level,webView);
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.gravity = Gravity.CENTER;
        addView(webView, rlp);
        return webView;
    }

    public interface WindowchangeListence {
        public boolean onShowWebView(int level, Message resultMsg);
        public boolean onCloseWebView(int level);
    }

    /**
     * 加载指定url到可见的webview中
     * @param url 指定链接
     */
    public void loadUrl(String url) {
        if(webViewList == null || webViewList.size() == 0){
            return;
        }
        // Walks from the top layer down and loads the URL into every visible layer. Opening a
        // layer hides its opener, so this is normally just the top one.
        for(int i = webViewList.size(); i > 0; i--){
            WebView webView = webViewList.get(i - 1);
            if(webView.getVisibility() == View.VISIBLE){
            	webView.loadUrl(url);
            }
        }
    }

    /**
     * 后退：可见的webview能后退则后退，否则显示上一层并移除当前层
     * @return 是否已处理后退
     */
    public boolean goBack() {
        if (webViewList == null || webViewList.size() == 0){
            return false;
        }
        boolean result = false;
        // Only the topmost visible layer is examined. The loop ends there, either by returning
        // true after a history step or by breaking.
        for(int i = webViewList.size() - 1; i >= 0; i--){
            WebView webView = webViewList.get(i);
            if(webView.getVisibility() == View.VISIBLE){
                if(webView.canGoBack()){
                	webView.goBack();
                	return true;
                }
                
                int previousLevel = i - 1;
                
                // last level always the default webview
                if(previousLevel >= 0) {
                    WebView previousView = webViewList.get(previousLevel);
                    previousView.setVisibility(View.VISIBLE);
                } 
                // Layer 0 is never removed here; with no history left, it falls through and false
                // is returned. Example: with layers 0 and 1 and no history in layer 1, layer 0
                // becomes visible, layer 1 is removed and the result is true.
                if(i > 0){
                    removeView(webView);
                    webViewList.remove(i);
                    result = true;
                }
                break;
            }
        }
        
        
        // True when a layer was popped; false when no visible layer could go back or be popped.
        return result;
    }

    /**
     * 恢复所有webview
     */
    public void onResume() {
    	if (webViewList == null || webViewList.size() == 0){
            return;
        }
    	for(int i = webViewList.size(); i > 0; i--){
            WebView webView = webViewList.get(i - 1);
            webView.onResume();
        }
    }

    /**
     * 暂停所有webview
     */
    public void onPause() {
        if (webViewList == null || webViewList.size() == 0){
            return;
        }
        for(int i = webViewList.size(); i > 0; i--){
            WebView webView = webViewList.get(i - 1);
            webView.onPause();
        }
    }

    /**
     * 销毁所有webview
     */
    public void onDestroy() {
        if (webViewList == null || webViewList.size() == 0){
            return;
        }
        for(int i = webViewList.size(); i > 0; i--){
            WebView webView = webViewList.get(i - 1);
            webView.destroy();
        }
    }

	/**
	 * 延迟500毫秒后为所有WebView设置透明度，BrowserView本身的透明度不变
	 */
    @Override
	public void setAlpha(final float alpha) {
        if (webViewList == null || webViewList.size() == 0){
            return;
        }
        for(int i = webViewList.size(); i > 0; i--){
            final H5WebView webView = webViewList.get(i - 1);
			// Only layers in the list at call time are affected. Each runnable holds its own view
			// and the alpha, so a layer removed during the delay still receives the change.
			webView.postDelayed(new Runnable(){

				@Override
				public void run() {
					webView.setAlpha(alpha);
					H5GameLog.showLogD("executed recoveryWebViewAlpha setAlpha -> view.getId:"+webView.getId());
				}


			}, 500);

        }
	}

}
