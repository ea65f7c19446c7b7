/*
 * Connects the Unity Ads library to the SDK's ads listener through one shared instance whose
 * fields hold the last activity, listener, placement and ready flag. advertReady stores those
 * values, then reports ready, loads the placement, or initializes Unity Ads, whose completion also
 * triggers a load. A successful load sets the ready flag and hands off to AdsControl.switchReady,
 * while load or initialization failure sends onAdsReady(false) and a report. advertShow plays the
 * ad only once ready and forwards start, skip, completion and errors to the listener and to
 * LogReportControl. advertReady must run first, because advertShow returns false while placementId
 * is still empty.
 */
package com.welnemex.sdk.core.thirdparty.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.ads.adunit.AdUnitSoftwareActivity;
import com.unity3d.services.ads.adunit.AdUnitTransparentActivity;
import com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Every public entry point first passes its caller's stack frame to isClassRun and returns early
 * when that check fails.
 */
public class UnityAdsApi extends BaseThirdPartyApi {
    private static UnityAdsApi instance;
    /**
     * Overwritten on each accepted advertReady call; the Unity callbacks read whichever activity
     * was stored most recently.
     */
    private Activity activity; // 上下文
    private ISDK.AdsListener adsListener; // 广告回调

    /**
     * Tag shared by all debug and error logs from this adapter.
     */
    private final String logTag = "AdsControl-" + UnityAdsApi.class.getSimpleName();

    /**
     * Starts empty so that advertShow refuses to show before any advertReady call has set a
     * placement.
     */
    private String placementId = "";
    /**
     * Becomes true only inside the load callback; advertReady and advertShow both branch on it.
     */
    private boolean ready; // 是否准备完毕

    private UnityAdsApi() {
        // no instance
    }

    /**
     * Requests the stored placement; the outcome arrives only through the callback, never as a
     * return value.
     */
    private void loadAd() {
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                ready = true;
                BlackLog.showLogD(logTag, "onAdsReady onUnityAdsAdLoaded ->isReady  true" + "  mPlacementId = " + placementId);
                if (adsListener != null) {
                    // Only a load for the current placement triggers the ready hand-off, so a late
                    // callback for an older placement sets the flag without notifying anyone.
                    if (placementId.equals(s)) {
                        AdsControl.switchReady(activity, adsListener);
                        BlackLog.showLogD(logTag, "onAdsReady onUnityAdsReady isReady -> true");
                    }
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                // Failure is reported with status 0 under the "adsready" event.
                if (adsListener != null) {
                    adsListener.onAdsReady(false);
                    BlackLog.showLogD(logTag, "onAdsReady onUnityAdsFailedToLoad isReady -> " + s1);
                    if (activity != null) {
                        LogReportControl.reportAds(activity, "unity", placementId, "adsready", 0);
                    }
                }
            }
        });
    }

    /**
     * Uses double-checked locking, so only the first call that finds no instance pays for the
     * lock.
     */
    public static UnityAdsApi getInstance() {
        if (instance == null) {
            synchronized (UnityAdsApi.class) {
                if (instance == null)
                    instance = new UnityAdsApi();
            }
        }
        return instance;
    }

    public boolean advertReady(Activity activity, String adPosition, ISDK.AdsListener adsListener) {
        // Index 2 of the trace is the frame that called advertReady, because index 0 is
        // getStackTrace and index 1 is this method.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        BlackLog.showLogD(logTag, "AdvertReady -> adPosition:" + adPosition);
        if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
            CustomLog.showLogE(logTag, "UserId == null | Empty");
            return false;
        }
        if (null == activity) {
            CustomLog.showLogE(logTag, "Activity == null");
            return false;
        }
        if (null == adsListener) {
            CustomLog.showLogE(logTag, "AdsListener == null");
            return false;
        }
        // The values are stored only after every check passes, so a rejected call leaves the
        // previous activity, listener and placement in place.
        this.activity = activity;
        this.adsListener = adsListener;
        placementId = adPosition;
        // On a device that Unity Ads does not support, this returns false without calling the
        // listener.
        if (UnityAds.isSupported()) {
            if (UnityAds.isInitialized()) {
                // True is returned only when a load has already succeeded; otherwise the result is
                // false and readiness arrives later through the listener.
                if (ready) {
                    BlackLog.showLogD(logTag, "isReady == " + ready);
                    return true;
                } else {
                    loadAd();
                }
            } else {
                // Initialization completes with loadAd, so a first call leads to a load without
                // another advertReady call.
                initAds(this.activity);
            }
        }
        return false;
    }

    /**
     * Before a load succeeds this starts initialization again and returns false; the result true
     * means only that show was requested.
     */
    public boolean advertShow(final Activity act) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        BlackLog.showLogD(logTag, "AdvertShow");
        if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
            CustomLog.showLogE(logTag, "UserId == null | Empty");
            return false;
        }
        // Guards against showing before advertReady has stored a placement.
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        if (ready) {
            UnityAds.show(act, placementId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    BlackLog.showLogD(logTag, "onAdsError onUnityAdsShowFailure -> ErrorOrdinal = " + message);
                    if (adsListener != null) {
                        adsListener.onAdsError();
                        if (activity != null) {
                            // Show failures are reported as "adsend" with status 0.
                            LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId, "adsend", 0);
                        }
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    BlackLog.showLogD(logTag, "onAdsStart onUnityAdsShowStart ->  mPlacementId = " + UnityAdsApi.this.placementId);
                    if (adsListener != null) {
                        // Callbacks for another placement are ignored, for example when a newer
                        // advertReady call has replaced the stored ID.
                        if (UnityAdsApi.this.placementId.equals(placementId)) {
                            adsListener.onAdsStart();
                            if (activity != null) {
                                LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId, "adsstart", 1);
                            }
                        }
                    }
                }

                @Override
                public void onUnityAdsShowClick(String s) {
                    BlackLog.showLogD(logTag, "onUnityAdsShowClick");
                    // Clicks are reported with status 2 even when no listener is set, and they use
                    // the activity passed to show.
                    LogReportControl.reportAds(act, "unity", UnityAdsApi.this.placementId, "adsend", 2);
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    BlackLog.showLogD(logTag, "onAdsFinish onUnityAdsShowComplete -> " + unityAdsShowCompletionState.toString());
                    if (adsListener != null) {
                        if (UnityAdsApi.this.placementId.equals(placementId)) {
                            // A skip gives onAdsFinish(false) with status 3 and a completion gives
                            // true with status 1; any other state sends nothing.
                            if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                                adsListener.onAdsFinish(false);
                                if (activity != null) {
                                    LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId, "adsend", 3);
                                }
                            } else if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                                adsListener.onAdsFinish(true);
                                if (activity != null) {
                                    LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId, "adsend", 1);
                                }
                            }
                        }
                    }
                }
            });
            return true;
        } else {
            if (adsListener != null) {
                // This passes the stored activity rather than act, so initialization uses the one
                // given to advertReady.
                initAds(activity);
            } else {
                CustomLog.showLogE(logTag, "AdsListener == null");
            }
        }
        return false;
    }

    @Override
    public void init() {
        super.init();
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... classes) {
        boolean result = false;
        try {
            // Always checks against the UnityAds class and the four ad unit activities, whatever
            // classes the caller supplies.
            result = super.isClassRun(stackTraceElement, UnityAds.class,
                    AdUnitActivity.class, AdUnitSoftwareActivity.class,
                    AdUnitTransparentActivity.class, AdUnitTransparentSoftwareActivity.class
            );
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(logTag, e.toString());
        }
        return result;
    }

    /**
     * 初始化unity sdk
     *
     * @param activity activity
     */
    private void initAds(Activity activity) {
        BlackLog.showLogD(logTag, "initUnityAds  ");
        final String unity_ads_game_id = GameConfig.getUnityAdsGameId();
        // Without a configured game ID this stops without any listener callback, so the caller is
        // never told about the failure.
        if (TextUtils.isEmpty(unity_ads_game_id)) {
            return;
        }
        //testmode flag设为true，可以验证集成是否正确，但请务必正式发布前都要return false，保证所有分发能正常投放
        UnityAds.initialize(activity, unity_ads_game_id, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // Loads the placement stored when the callback runs, which may be newer than the
                // one stored at the time of the request.
                loadAd();
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                BlackLog.showLogD(logTag, "onAdsError onInitializationFailed -> ErrorOrdinal = " + message);
                if (adsListener != null) {
                    adsListener.onAdsReady(false);
                    if (UnityAdsApi.this.activity != null) {
                        LogReportControl.reportAds(UnityAdsApi.this.activity, "unity", UnityAdsApi.this.placementId, "adsready", 0);
                    }
                }
            }
        });
    }
}
