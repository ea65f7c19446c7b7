/*
 * Decides whether a WebView may carry the SDK JavaScript interface for a given URL, and keeps that
 * interface attached only while the check passes. loadSecureUrl checks the URL, adds or removes
 * the interface through checkUrlAndInjectJsInterface, then loads the page. sArray records per
 * WebView hash code whether the interface is currently added, so repeated loads of allowed pages
 * do not add it again.
 */
package com.welnemex.sdk.core.control;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.IConfig;

import java.util.Locale;

public class WebViewJsControl {

    /**
     * Keyed by webView.hashCode(): true after an add, false after a remove, absent for a WebView
     * never seen here.
     */
    private static SparseArray<Boolean> sArray = new SparseArray<>();

    /**
     * 对WebView加载javascript接口，保证同一WebView只加载一次
     *
     * @param webView 用于加载javascript接口的WebView
     * @param jsExpose javascript接口的代理类
     */
    public static void addJavascriptInterface(WebView webView, Object jsExpose) {
        BlackLog.showLogW("addJavascriptInterface:"+jsExpose.getClass().getName());
        if (webView == null) {
            return;
        }
        // An absent entry and false are both treated as not added, so a remove followed by an
        // allowed URL adds the interface again.
        if (sArray.get(webView.hashCode()) == null || !sArray.get(webView.hashCode())) {
            sArray.put(webView.hashCode(), true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(jsExpose, IConfig.getSdkWebJSInterfaceExposeName());
            BlackLog.showLogW("addJavascriptInterface:"+IConfig.getSdkWebJSInterfaceExposeName());
        }
    }

    /**
     * 对WebView移除javascript接口，并标记为未加载
     *
     * @param webView 用于移除javascript接口的WebView
     */
    public static void removeJavascriptInterface(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface(IConfig.getSdkWebJSInterfaceExposeName());
        sArray.put(webView.hashCode(), false);
    }

    public static boolean isSecureUrlCheck(String url) {
        return isSecureUrlCheck(url, false);
    }

    /**
     * With isSimple true any https URL passes without its host being looked at.
     */
    public static boolean isSecureUrlCheck(String url, boolean isSimple) {
        BlackLog.showLogD("WebViewJsControl isSecureUrlCheck -> url = "+url+" isSimple = "+isSimple);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // This exact prefix is accepted over plain http before any other check.
        if (url.startsWith("http://sdk-test.example:8889/")) {
            return true;
        }
        if (url.startsWith("https://")) {
            if (isSimple) {
                return true;
            }
            // host part of the url
            String host = Uri.parse(url).getHost();
            BlackLog.showLogD("WebViewJsControl isSecureUrlCheck -> host = "+host);
            // The host may hold only letters, digits, dots and hyphens; a null, empty or otherwise
            // formed host fails before suffix matching.
            if (TextUtils.isEmpty(host) || !host.matches("[A-Za-z0-9.-]+")) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            for (String s : secureUrls) {
                if (host.endsWith(s)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private static final String[] secureUrls = new String[]{
            ".alpha-site.example",
            ".beta-site.example",
            ".gamma-site.example",
            ".delta-site.example"
    };

    public static void checkUrlAndInjectJsInterface(WebView webView, String url, Object jsInterface) {
        if(jsInterface== null){
            BlackLog.showLogW("WebViewJsControl checkUrlAndInjectJsInterface -> JsInterface:null");
            return;
        }
        BlackLog.showLogD("WebViewJsControl checkUrlAndInjectJsInterface -> JsInterface:"+jsInterface.getClass().getName());
        // A URL that fails the check actively removes the interface, so a WebView that earlier
        // showed an allowed page loses it.
        if (isSecureUrlCheck(url)) {
            addJavascriptInterface(webView, jsInterface);
            BlackLog.showLogW("WebViewJsControl checkUrlAndInjectJsInterface -> isSecureUrlCheck");
        } else {
            removeJavascriptInterface(webView);
            BlackLog.showLogW("WebViewJsControl checkUrlAndInjectJsInterface -> removeJavascriptInterface");
        }
    }

    public static void loadSecureUrl(WebView webView, String url, Object jsInterface) {
        // The check runs before loadUrl so the interface state matches the page about to load; a
        // null WebView or an empty URL does nothing.
        if (!TextUtils.isEmpty(url) && webView != null) {
            checkUrlAndInjectJsInterface(webView, url, jsInterface);
            webView.loadUrl(url);
        }
    }
}
