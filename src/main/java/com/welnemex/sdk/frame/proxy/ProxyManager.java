/*
 * Process-wide singleton for launching plugin screens: startPluginActivity starts the BIntent from
 * the caller's activity, and the BIntent routes it to ProxyActivity.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Activity;

import com.welnemex.sdk.frame.proxy.internal.BIntent;

/**
 * 插件 Activity 启动管理
 */
public class ProxyManager {

    private static final ProxyManager INSTANCE = new ProxyManager();

    private ProxyManager() {
    }

    public static ProxyManager getInstance() {
        return INSTANCE;
    }

    public void startPluginActivity(Activity activity, BIntent intent) {
        activity.startActivity(intent);
    }
}
