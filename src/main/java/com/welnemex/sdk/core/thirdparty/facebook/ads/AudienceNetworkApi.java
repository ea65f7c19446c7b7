/*
 * Exposes a lazily created singleton whose init and isClassRun together only check whether the
 * Audience Network classes can be loaded, turning a missing library into a logged warning and a
 * false result instead of a crash.
 */
package com.welnemex.sdk.core.thirdparty.facebook.ads;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;

/**
 * Singleton wrapper for Facebook Audience Network. Like UnityAdsApi, its init only checks that the
 * library is present.
 */
public class AudienceNetworkApi extends BaseThirdPartyApi {

    private static final String TAG = "AudienceNetworkApi";

    private static AudienceNetworkApi instance;

    private AudienceNetworkApi() {
    }

    /**
     * The instance is created on the first call and checked again inside the class lock before it
     * is built.
     */
    public static AudienceNetworkApi getInstance() {
        if (instance == null) {
            synchronized (AudienceNetworkApi.class) {
                if (instance == null) {
                    instance = new AudienceNetworkApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        super.init();
        // When the check fails, init stops here; when it passes, there is no further setup.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... classes) {
        try {
            return super.isClassRun(stackTraceElement, AudienceNetworkAds.class, AudienceNetworkActivity.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }
}
