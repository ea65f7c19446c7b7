package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Application;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Start-up hook for Firebase messaging: asks once for the messaging token, so the log shows
 * whether this device can receive pushes. The token is reported after login
 * (LogReportControl.reportFirebasePush).
 */
public class FirebaseHelper {

    private static final String TAG = "FirebaseHelper";

    /**
     * Sends one token request and only logs the outcome. An error becomes a warning, a cancel does
     * nothing, and the token itself never reaches the log.
     */
    public static void init(Application application) {
        BlackLog.showLogD(TAG, "init()");
        FirebaseApi.getInstance().getPushToken(new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                BlackLog.showLogD(TAG, "init -> messaging token ready");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogW(TAG, "init -> no messaging token: " + errorInfo);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
