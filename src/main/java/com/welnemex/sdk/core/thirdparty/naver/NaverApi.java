package com.welnemex.sdk.core.thirdparty.naver;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Singleton for Naver login. No Naver login library is built into this SDK, so Naver runs only
 * through the web login, and only when the game's web-login switch for Naver is on.
 */
public class NaverApi extends BaseThirdPartyApi {

    private static final String TAG = "NaverApi";

    private static NaverApi instance;

    private NaverApi() {
    }

    public static NaverApi getInstance() {
        if (instance == null) {
            synchronized (NaverApi.class) {
                if (instance == null) {
                    instance = new NaverApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        super.init();
    }

    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_NV_MISS_FRAME);
            return;
        }
        WebLoginControl.startLogin(activity, "naver", TAG, callback);
    }

    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_NV_MISS_FRAME);
            return;
        }
        WebLoginControl.quickLogin(activity, "naver", callback);
    }

    public void logOut(Context context) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        WebLoginControl.logOut(context, "naver");
    }

    /**
     * True only while the Naver web login is switched on, since that is the only way Naver runs.
     */
    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            if (!GameConfig.getLoginNaverWebControl()) {
                BlackLog.showLogE(TAG, "isClassRun -> NaverApi.getInstance()." + st.getMethodName() + "()");
                return false;
            }
            return super.isClassRun(st, classes);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }
}
