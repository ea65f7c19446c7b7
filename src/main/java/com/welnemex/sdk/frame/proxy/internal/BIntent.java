/*
 * Intent that always targets ProxyActivity and carries the plugin's fully qualified class name.
 * ProxyActivity.onCreate reads that name and instantiates the class through its no-argument
 * constructor.
 */
package com.welnemex.sdk.frame.proxy.internal;

import android.content.Context;
import android.content.Intent;

import com.welnemex.sdk.frame.proxy.ProxyActivity;

/**
 * 启动插件 Activity 的 Intent: 目标为 ProxyActivity, 插件类名放在 extra 中
 */
public class BIntent extends Intent {

    public static final String EXTRA_PLUGIN_CLASS = "bintent_plugin_class";

    public BIntent(Context context, Class<?> pluginClass) {
        super(context, ProxyActivity.class);
        putExtra(EXTRA_PLUGIN_CLASS, pluginClass.getName());
    }
}
