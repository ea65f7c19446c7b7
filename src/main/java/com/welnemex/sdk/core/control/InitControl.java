package com.welnemex.sdk.core.control;

import android.app.Application;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.CountryCodeHelper;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.service.translate.Translator;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustEventHelper;

/**
 * SDK start-up. initConfig runs on every launch (Core.initSdk) and loads the local settings and
 * the remote config; init runs with the channels (Core.initChannels), which on later launches
 * happens only in the splash Activity.
 */
public class InitControl {
    private static final String TAG = "InitControl";

    public static void initConfig(Application application) {
        BlackLog.showLogD(TAG, "initConfig");
        // 存储目录须在任何文件读写之前确定
        StorageConfig.initStorageDirectory(application);
        PermissionControl.loadSdkPermissions(application);
        Translator.loadRequestFormat(application);
        // 国家列表须在初始化配置的回调之前就有
        CountryCodeHelper.init(application);
        // The remote config is requested only after the storage directory, permissions, request
        // format and country list are loaded.
        TempState.requestInitConfig(application);
        LoginControl.getLoginType(application);
        AdjustEventHelper.fetchEventTokens(application);
        FloatBallControl.init(application);
    }

    public static void init(Application application) {
        BlackLog.showLogD(TAG, "init");
        // Guest state is refreshed only here, so on later launches it updates only from the splash
        // Activity.
        GuestUidControl.updateAppGuestState(application);
    }
}
