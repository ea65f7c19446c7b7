package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * 插件 Activity 基类. 插件对象不由系统创建, 而是由 ProxyActivity 创建并托管:
 * 窗口相关的调用都通过 that (宿主 ProxyActivity) 完成.
 */
public class BasePluginActivity extends Activity {

    // 宿主 Activity
    protected Activity that;

    /**
     * Required because ProxyActivity creates plugins by reflection through the no-argument
     * constructor.
     */
    public BasePluginActivity() {
    }

    /**
     * 由 ProxyActivity 在 onCreate 之前调用
     */
    public void attach(Activity proxyActivity) {
        // Until this runs, that is null, so setTheme, findViewById and finish would throw.
        that = proxyActivity;
    }

    // 插件未挂载到系统, 不执行 Activity 自身的生命周期实现
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets ProxyActivity use its own key handling. A subclass returns true to
        // consume the key.
        return false;
    }

    @Override
    public void setTheme(int resid) {
        that.setTheme(resid);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return that.findViewById(id);
    }

    @Override
    public void finish() {
        that.finish();
    }
}
