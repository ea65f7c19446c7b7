package com.welnemex.sdk.unlockgame;

import android.app.Application;
import android.content.Intent;

import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * 游戏的 Application 须继承此类: 先从应用资源载入 SDK 配置, 再启动 Core.
 */
public class UnlockGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Core 启动时的第一个请求就会读取这些配置
        IConfig.init(this);
        GameConfig.init(this);
        AppPackageInfo.init(this);
        // Core.onCreate 只在 SPLASH_ACTIVITY_CLASS 所指的 Activity 中启动各渠道 (非首次启动时);
        // 应用没有 SDK 的启屏页, 因此指向应用的启动 Activity
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // With no launcher activity, or no component, SPLASH_ACTIVITY_CLASS keeps its previous
        // value.
        if (launchIntent != null && launchIntent.getComponent() != null) {
            StorageConfig.SPLASH_ACTIVITY_CLASS = launchIntent.getComponent().getClassName();
        }
        // Core starts last, after every config and the splash class are in place.
        UnlockGame.getInstance().applicationOnCreate(this);
    }
}
