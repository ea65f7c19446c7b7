package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Application;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;

/**
 * Singleton for crash-report setup. No Firebase library is built into this SDK, so both calls
 * only log; they sit on the launch and login paths and never throw.
 */
public class FirebaseApi extends BaseThirdPartyApi {

    private static final String TAG = "FirebaseApi";

    private static FirebaseApi instance;

    private FirebaseApi() {
    }

    public static FirebaseApi getInstance() {
        if (instance == null) {
            synchronized (FirebaseApi.class) {
                if (instance == null) {
                    instance = new FirebaseApi();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        super.init();
        BlackLog.showLogD(TAG, "init()");
    }

    public void setCrashlyticsUserIdentifier(String userId) {
        BlackLog.showLogD(TAG, "setCrashlyticsUserIdentifier -> " + userId);
    }
}
