/*
 * Real Activity that hosts a plugin. onCreate reads the class name from the launching BIntent,
 * builds the plugin by reflection and attaches itself to it. It then forwards focus, key and
 * destroy events to the plugin. If the plugin cannot be built, the screen closes.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

/**
 * 宿主 Activity: 按 BIntent 中的类名创建插件 Activity, 并把生命周期转发给它
 */
public class ProxyActivity extends Activity {

    private static final String TAG = "ProxyActivity";

    private BasePluginActivity plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is null when the activity was started without a BIntent; Class.forName then throws,
        // and the catch below handles it.
        String className = getIntent().getStringExtra(BIntent.EXTRA_PLUGIN_CLASS);
        try {
            plugin = (BasePluginActivity) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "onCreate -> plugin " + className + " : " + e);
            // super.onCreate must still run before finish, or Android reports that onCreate did
            // not call through to super.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        plugin.attach(this);
        // 插件在 setTheme 中指定自己的主题, 须在 super.onCreate 之前
        plugin.setTheme(0);
        super.onCreate(savedInstanceState);
        plugin.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (plugin != null) {
            plugin.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The plugin sees each key first; only a false result lets the default Activity handling
        // run, such as back closing the screen.
        if (plugin != null && plugin.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (plugin != null) {
            plugin.onDestroy();
        }
        super.onDestroy();
    }
}
