/*
 * Wraps Naver login for the SDK. startLogin opens the Naver login screen, quickLogin answers from
 * the stored access token with no UI, and logOut clears it. Each entry point reads the web-login
 * switch before anything else. It then checks that the Naver login library is present, and only
 * then calls OAuthLogin. Results reach the callback as the token, onCancel for a user cancel, or
 * onError; a missing library gives ERR_NV_MISS_FRAME.
 */
package com.welnemex.sdk.core.thirdparty.naver;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Singleton for Naver login through the Naver login SDK. While the game's web-login switch for
 * Naver is on, login runs through the web login instead.
 */
public class NaverApi extends BaseThirdPartyApi {

    private static final String TAG = "NaverApi";

    private static NaverApi instance;

    private NaverApi() {
    }

    /**
     * Creates the one instance lazily; the second null check inside the lock stops two threads
     * from each building one.
     */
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

    /**
     * Success gives the access token.
     */
    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        // The switch is read on every call, and the web path returns before any OAuthLogin class
        // is touched.
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.startLogin(activity, "naver", TAG, callback);
            return;
        }
        // Without the Naver library the call fails at once with an error, rather than throwing
        // later when OAuthLogin is loaded.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_NV_MISS_FRAME);
            return;
        }
        OAuthLogin.getInstance().startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                // The last error code is read even on success, but there it is only logged; on
                // failure it decides between cancel and error.
                OAuthErrorCode code = OAuthLogin.getInstance().getLastErrorCode(activity);
                BlackLog.showLogD(TAG, "startLogin -> success:" + success + " code:" + code.getCode());
                if (callback == null) {
                    return;
                }
                if (success) {
                    callback.onSuccess(OAuthLogin.getInstance().getAccessToken(activity));
                } else if (code == OAuthErrorCode.CLIENT_USER_CANCEL) {
                    callback.onCancel();
                } else {
                    // Other failures carry state 0, with the Naver error code string as the
                    // message.
                    callback.onError(new ErrorInfo(0, code.getCode()));
                }
            }
        });
    }

    /**
     * Answers from the kept access token only; without one it is an error.
     */
    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.quickLogin(activity, "naver", callback);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_NV_MISS_FRAME);
            return;
        }
        // With no callback there is nobody to answer, so the token is not even read.
        if (callback == null) {
            return;
        }
        String accessToken = OAuthLogin.getInstance().getAccessToken(activity);
        // An empty token is treated like a missing one and gives the -1025 error.
        if (accessToken != null && !accessToken.isEmpty()) {
            callback.onSuccess(accessToken);
        } else {
            callback.onError(new ErrorInfo(-1025, "No Naver access token"));
        }
    }

    public void logOut(Context context) {
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.logOut(context, "naver");
            return;
        }
        // Logout has no callback, so a missing library simply returns.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        OAuthLogin.getInstance().logout(context);
    }

    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            // The classes argument is ignored and OAuthLogin is always checked. Naming
            // OAuthLogin.class loads the library, and when it is absent the NoClassDefFoundError
            // is caught so the check gives false.
            return super.isClassRun(st, OAuthLogin.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }
}
