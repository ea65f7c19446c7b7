/*
 * Prepares and shows rewarded ads through UnityAdsApi and reports readiness. initReady reads the
 * placement from the settings and asks the ad wrapper to load it; switchReady tells the listener
 * and logs an "adsready" event with that placement through LogReportControl. The lifecycle hooks
 * do nothing.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.thirdparty.unity.UnityAdsApi;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;

/**
 * Rewarded ads through UnityAdsApi. The placement comes from the app setting
 * "sdk_ads_placement_id".
 */
public class AdsControl {
    private static final String TAG = "AdsControl";
    private static final String SETTING_PLACEMENT_ID = "sdk_ads_placement_id";

    /**
     * Set by initReady and reused by switchReady's report; it stays "" until initReady runs with
     * an Activity.
     */
    private static String placementId = "";

    public static boolean initReady(Activity act, ISDK.AdsListener listener) {
        if (act != null) {
            // With a null Activity the previous placement is kept.
            placementId = IConfig.getSettingString(act, SETTING_PLACEMENT_ID);
        }
        BlackLog.showLogD(TAG, "initReady -> placementId:" + placementId);
        return UnityAdsApi.getInstance().advertReady(act, placementId, listener);
    }

    public static boolean showAds(Activity act) {
        BlackLog.showLogD(TAG, "showAds");
        return UnityAdsApi.getInstance().advertShow(act);
    }

    /**
     * 请求的广告位加载完成
     */
    public static void switchReady(Activity act, ISDK.AdsListener listener) {
        BlackLog.showLogD(TAG, "switchReady -> placementId:" + placementId);
        // The listener is told first, and the report is sent only when an Activity is given.
        listener.onAdsReady(true);
        if (act != null) {
            LogReportControl.reportAds(act, "unity", placementId, "adsready", 1);
        }
    }

    // Unity Ads follows the Activity lifecycle by itself
    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }
}
