/*
 * Implements ICore as a single front that the game host calls for login, payment, sharing, ads,
 * dialogs, role reports and activity lifecycle events, and hands each call to a control class or a
 * third-party API singleton. Most entry points store the passed activity in the static
 * currentActivity, log through CoreLog, do the work, then pass the call name and a list of
 * "name:value" strings to CheckUtil.checkInterfaceSnackbar. Startup has two stages:
 * applicationOnCreate loads realUuid and reaches initSdk through GameControl.gameInit.
 * initChannels then runs from initSdk or from the splash activity's onCreate, depending on
 * realUuid.
 */
package com.welnemex.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.PermissionActivity;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.CustomerServiceControl;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.DynamicMessagingControl;
import com.welnemex.sdk.core.control.EventControl;
import com.welnemex.sdk.core.control.ExitGameControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.ForceUpdateControl;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.GameControl;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.control.InitControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.NotificationControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.PermissionControl;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.RecordScreenControl;
import com.welnemex.sdk.core.control.ShareControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.control.SoloOutControl;
import com.welnemex.sdk.core.control.SplashControl;
import com.welnemex.sdk.core.control.TakeOverControl;
import com.welnemex.sdk.core.control.TranslateControl;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.data.info.SoloOutInfo;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustApi;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookCloudApi;
import com.welnemex.sdk.core.thirdparty.facebook.ads.AudienceNetworkApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseHelper;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.google.billing.RedeemPromoHelper;
import com.welnemex.sdk.core.thirdparty.hms.HmsApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverGameApi;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.thirdparty.samsung.SamsungApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.unity.UnityAdsApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.NativeShareUtils;
import com.welnemex.sdk.frame.ICore;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.callback.Callback;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Every field is static, so all Core instances share one current activity, init flag, uuid and
 * click time. The instance methods implement ICore and read or write this shared state.
 */
public class Core implements ICore{
    /**
     * Read once from the shared-preferences key Sdk_Real_Uuid in applicationOnCreate, with an
     * empty default. When empty, initSdk runs initChannels; when not, onCreate of the splash
     * activity does. Being private, it is assigned nowhere outside this class, and only in
     * applicationOnCreate within it.
     */
    private static String realUuid;
    /**
     * Only the onSuccess path of GameControl.gameInit sets and checks this flag, so repeated
     * success callbacks run initSdk once. onCancel and onError call initSdk without reading or
     * setting it.
     */
    private static boolean sdkInitialized;
    /**
     * Whole seconds since the epoch of the last payment attempt, written by isQuickClick on every
     * call, including refused ones. Zero means no attempt yet. Being static, it gives payInApp,
     * paySubs, paySubsChange and paySubsPriceChange one shared two-second window.
     */
    private static long lastClickTime;
    /**
     * The last activity handed to most entry points. onStop and onDestroy never clear it, so code
     * needing a live activity reads it through getGameActivity, which filters out finishing or
     * destroyed ones.
     */
    private static Activity currentActivity;

    /**
     * Returns the stored activity only while it is still usable, and null otherwise.
     * reportRoleEnter and reportRoleLevelUp pass the result on without checking it, so their
     * callees can receive null.
     */
    public static Activity getGameActivity(){
        if(currentActivity == null || currentActivity.isFinishing()){
            return null;
        }
        // Activity.isDestroyed exists from API 17. The SDK_INT > JELLY_BEAN (API 16) test keeps
        // the call off older devices, where only the isFinishing check applies.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && currentActivity.isDestroyed()) {
            return null;
        }
        return currentActivity;
    }

    @Override
    public String getVersionDate() {
        return "2021-07-26 9:35:00";
    }

    @Override
    public int getVersionCode() {
        return VersionInfo.getCoreVersionCode();
    }

    @Override
    public void WXAPIEventOnCreate(Activity act, Bundle savedInstanceState, IWXAPIEventHandler iwxapiEventHandler) {
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnCreate -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().onCreate(act, iwxapiEventHandler);
    }

    @Override
    public void WXAPIEventOnNewIntent(Activity act, Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnNewIntent -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().onNewIntent(act, intent, iwxapiEventHandler);
    }

    @Override
    public void WXAPIEventOnReq(Activity act, BaseReq baseReq) {
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnReq -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().onReq(act, baseReq);
    }

    @Override
    public void WXAPIEventOnResp(Activity act, BaseResp baseResp) {
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnResp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().onResp(act, baseResp);
    }

    @Override
    public boolean advertReady(Activity act, ISDK.AdsListener callback) {
        currentActivity = act;
        CoreLog.debug("AdvertReady -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("advertReady", params);
        return AdsControl.initReady(act, callback);
    }

    @Override
    public boolean advertShow(Activity act) {
        currentActivity = act;
        CoreLog.debug("AdvertShow -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("advertShow", params);
        return AdsControl.showAds(act);
    }

    @Override
    public void appGuestLogin(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("appGuestLogin -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        // A SoloOut login status of 1 shows the SoloOut dialog in mode 0 and returns. This skips
        // the CheckUtil report and does not call the callback. login, quickLogin, importTakeOver,
        // appUserCenterPopUp and importTakeOverCenterPopUp open with the same check.
        if (SoloOutInfo.getInstance().getLoginStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(act, 0);
            return;
        }
        ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onCancel() {
                LoginControl.appGuestLogin(act, callback);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
        // The report is built after the dialog is requested and does not wait for the user's
        // choice. It records only whether the callback is null.
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("appGuestLogin", params);
    }

    @Override
    public void appUserCenterPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("appUserCenterPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (SoloOutInfo.getInstance().getLoginStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(act, 0);
            return;
        }
        TakeOverControl.userTakeoverCenterPopUp(act, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("appUserCenterPopUp", params);
    }

    @Override
    public void applicationOnCreate(Application application) {
        CoreLog.debug("applicationOnCreate " + (application != null ? application.getClass().getName() : "null") + " " + getVersionDate());
        // Loaded before gameInit starts, so initSdk sees the stored value even when gameInit calls
        // back at once. A missing key gives the empty default, and channels then start from
        // initSdk.
        realUuid = SharedPreferencesControl.getString(application, "Sdk_Real_Uuid", "");
        // The result of gameInit only decides when initialization happens. Success, cancel and
        // error all reach initSdk, so the SDK is initialized even when the game init fails.
        GameControl.gameInit(application, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String uuid) {
                // Only the success path is deduplicated: a second onSuccess skips initSdk. A later
                // onCancel or onError still calls initSdk again, because neither checks this flag.
                if (!sdkInitialized) {
                    sdkInitialized = true;
                    initSdk(application);
                }
            }
            @Override
            public void onCancel() {
                initSdk(application);
            }
            @Override
            public void onError(ErrorInfo errorInfo) {
                initSdk(application);
            }
        });
    }

    @Override
    public void askClearAppGuestInfoPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("askClearAppGuestInfoPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        GuestUidControl.askClearAppGuestInfoPopUp(act, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("askClearAppGuestInfoPopUp", params);
    }

    @Override
    public boolean bulletinDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("bulletinDialogPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("bulletinDialogPopUp", params);
        return BulletinControl.bulletinDialogPopUp(act);
    }

    @Override
    public boolean bulletinEventDialogPopup(Activity act) {
        CoreLog.debug("bulletinEventDialogPopup -> act = " + (act != null ? act.getClass().getSimpleName() : "null"));
        return false;
    }

    @Override
    public boolean clearAppGuestInfo(Context ctx) {
        CoreLog.debug("clearAppGuestInfo");
        List<String> params = new ArrayList<>();
        params.add("ctx:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("clearAppGuestInfo", params);
        return GuestUidControl.clearAppOpenId(ctx, true);
    }

    @Override
    public boolean dispatchTouchEvent(Activity act, MotionEvent event) {
        currentActivity = act;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (act != null) {
                CoreLog.debug("dispatchTouchEvent -> act = " + act.getClass().getName());
                DialogControl.hideSystemUi(act.getWindow());
            } else {
                CoreLog.debug("dispatchTouchEvent -> act = Null");
            }
        }
        return false;
    }

    @Override
    public void exitGameDialogPopUp(Activity act, ISDK.ExitGameCallback callback) {
        currentActivity = act;
        CoreLog.debug("exitGameDialogPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        ExitGameControl.exitGameDialogPopUp(act, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("exitGameDialogPopUp", params);
    }

    @Override
    public boolean facePaintingDialogPopup(Activity act) {
        CoreLog.debug("facePaintingDialogPopup -> act = " + (act != null ? act.getClass().getSimpleName() : "null"));
        return BulletinControl.facePaintingDialogPopup(act, false);
    }

    @Override
    public boolean fbLikeFanPage(Activity act) {
        currentActivity = act;
        CoreLog.debug("fbLikeFanPage -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("fbLikeFanPage", params);
        return OpenUrlControl.openFacebookPage(act, GameConfig.getFacebookPageUrl());
    }

    @Override
    public void fbShareLink(Activity act, int fBShareSceneType, String contentUrl, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("fbShareLink -> fBShareSceneType = " + fBShareSceneType + " contentUrl = " + contentUrl + " hashTag = " + hashTag + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        FacebookApi.getInstance().shareLink(act, fBShareSceneType, contentUrl, hashTag, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("fBShareSceneType:" + fBShareSceneType);
        params.add("contentUrl:" + contentUrl);
        params.add("hashTag:" + hashTag);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("fbShareLink", params);
    }

    @Override
    public void fbShareMedia(Activity act, int fBShareSceneType, List<Bitmap> imageList, List<File> videoFileList, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("fbShareMedia -> fBShareSceneType = " + fBShareSceneType + " imageList = " + (imageList != null ? imageList.size() : "Null") + " videoFileList = " + (videoFileList != null ? videoFileList.size() : "Null") + " hashTag = " + hashTag + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        FacebookApi.getInstance().shareMedia(act, fBShareSceneType, imageList, videoFileList, hashTag, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("fBShareSceneType:" + fBShareSceneType);
        params.add("imageList:" + (imageList != null ? imageList.size() : "Null"));
        params.add("videoFileList:" + (videoFileList != null ? videoFileList.size() : "Null"));
        params.add("hashTag:" + hashTag);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("fbShareMedia", params);
    }

    @Override
    public void fbSharePhoto(Activity act, int fBShareSceneType, String hashTag, List<Bitmap> imageList, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("fbSharePhoto -> fBShareSceneType = " + fBShareSceneType + " hashTag = " + hashTag + " imageList = " + (imageList != null ? imageList.size() : "null") + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        FacebookApi.getInstance().sharePhoto(act, fBShareSceneType, hashTag, imageList, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("fBShareSceneType:" + fBShareSceneType);
        params.add("hashTag:" + hashTag);
        params.add("imageList:" + (imageList != null ? imageList.size() : "null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("fbSharePhoto", params);
    }

    @Override
    public void fbShareVideo(Activity act, int fBShareSceneType, String contentTitle, String contentDescription, Bitmap previewPhoto, File videoFile, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("fbShareVideo -> fBShareSceneType = " + fBShareSceneType + " contentTitle = " + contentTitle + " contentDescription = " + contentDescription +
                " previewPhoto = " + (previewPhoto != null ? "NotNull" :"Null") + " videoFile = " + ((videoFile != null && videoFile.exists()) ? videoFile.getAbsolutePath() :"Null") + " hashTag = " + hashTag + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        FacebookApi.getInstance().shareVideo(act, fBShareSceneType, contentTitle, contentDescription, previewPhoto, videoFile, hashTag, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("fBShareSceneType:" + fBShareSceneType);
        params.add("contentTitle:" + contentTitle);
        params.add("contentDescription:" + contentDescription);
        params.add("previewPhoto:" + (previewPhoto != null ? "NotNull" :"Null"));
        params.add("videoFile:" + ((videoFile != null && videoFile.exists()) ? videoFile.getAbsolutePath() :"Null"));
        params.add("hashTag:" + hashTag);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("fbShareVideo", params);
    }

    @Override
    public void feedBackDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("feedBackDialogPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        PromptDialog.create(act).showDialog("game_feedback").show();
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("feedBackDialogPopUp", params);
    }

    @Override
    public void fiveStarPraiseDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("fiveStarPraiseDialogPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("fiveStarPraiseDialogPopUp", params);
        OpenUrlControl.popUpGooglePlayPraiseDialog(act);
    }

    @Override
    public void gamDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("gamDialogPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        GamControl.popUpGamWindow(act);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("gamDialogPopUp", params);
    }

    @Override
    public AppLaunchDataInfo getAppLaunchDataInfo(Activity act) {
        CoreLog.debug("getAppLaunchDataInfo -> act = " + (act != null ? act.getClass().getSimpleName() : "null"));
        AppLaunchDataInfo appLaunchDataInfo = TempState.getAppLaunchDataInfo();
        List<String> params = new ArrayList<>();
        params.add("act:" + (act != null ? act.getClass().getSimpleName() : "Null"));
        params.add("appLaunchDataInfo:" + (appLaunchDataInfo != null ? appLaunchDataInfo.toString() : "Null"));
        CheckUtil.checkInterfaceSnackbar("getAppLaunchDataInfo", params);
        return appLaunchDataInfo;
    }

    @Override
    public boolean getCurrentRoleVipLevelCompliance() {
        CoreLog.debug("getCurrentRoleVipLevelCompliance");
        List<String> params = new ArrayList<>();
        CheckUtil.checkInterfaceSnackbar("getCurrentRoleVipLevelCompliance", params);
        return GameRoleInfo.getInstance().getRoleVipLevelCompliance();
    }

    @Override
    public String getGameInviteShareLink(Context ctx, String serverId, String serverName, String roleId, String roleName, String roleLevel, String customInviteCode) {
        String gameId = GameConfig.getGameId();
        String userId = SdkUserInfo.getInstance().getUserId();
        // All of gameId, userId, serverId, roleId, roleName, roleLevel and customInviteCode must
        // be non-empty. If any is empty, the method returns an empty string without logging or
        // reporting. Before login, for example, userId is empty and every call yields "".
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)
                || TextUtils.isEmpty(roleName) || TextUtils.isEmpty(roleLevel)|| TextUtils.isEmpty(customInviteCode)) {
            return "";
        } else {
            // Each pair is added with a leading "&" straight after the text from
            // ApiUrls.getDownloadUrl(). Example: game 12, user 34, server s1, role r9 named Ann at
            // level 5, code ABC gives the download URL followed by
            // &game_id=12&user_id=34&server_id=s1&role_id=r9&role_name=Ann&role_level=5&invite_code=ABC.
            String getGameInviteShareLink = ApiUrls.getDownloadUrl() + "&game_id=" + gameId
                    + "&user_id=" + userId
                    + "&server_id=" + serverId
                    + "&role_id=" + roleId
                    + "&role_name=" + roleName
                    + "&role_level=" + roleLevel
                    + "&invite_code=" + customInviteCode;
            CoreLog.debug("getGameInviteShareLink -> GameInviteShareLink = " + getGameInviteShareLink);
            List<String> params = new ArrayList<>();
            params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
            params.add("serverId:" + serverId);
            params.add("serverName:" + serverName);
            params.add("roleId:" + roleId);
            params.add("roleName:" + roleName);
            params.add("roleLevel:" + roleLevel);
            params.add("inviteCode:" + customInviteCode);
            CheckUtil.checkInterfaceSnackbar("getGameInviteShareLink", params);
            return getGameInviteShareLink;
        }
    }

    @Override
    public String getLatestLoginToken(Activity act) {
        currentActivity = act;
        CoreLog.debug("getLatestLoginToken -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("getLatestLoginToken", params);
        return SdkUserInfo.getInstance().getUserToken();
    }

    @Override
    public void getProducts(Activity act, ArrayList<String> productIDs, ISDK.Callback<HashMap<String, String>> callback) {
        CoreLog.debug("getProducts -> productIDs:" + (productIDs != null ? Arrays.toString(productIDs.toArray()) : "null"));
        RechargeControl.getProducts(act, productIDs, callback);
    }

    @Override
    public TakeOverClient getTakeOverClient(Activity act) {
        currentActivity = act;
        CoreLog.debug("getTakeOverClient -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("getTakeOverClient", params);
        return TakeOverControl.getTakeOverClient(act);
    }

    @Override
    public void guestBindingPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("guestBindingPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        LoginControl.guestBindingPopUp(act, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("guestBindingPopUp", params);
    }

    @Override
    public void hideFloatBall() {
        CoreLog.debug("hideFloatBall");
        List<String> params = new ArrayList<>();
        CheckUtil.checkInterfaceSnackbar("hideFloatBall", params);
        FloatBallControl.hideFloatBall();
    }

    @Override
    public void importTakeOver(Activity act, String loginType, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("importTakeOver -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (SoloOutInfo.getInstance().getLoginStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(act, 0);
            return;
        }
        TakeOverControl.importTakeOver(act, loginType, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("loginType:" + loginType);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("importTakeOver", params);
    }

    @Override
    public void importTakeOverCenterPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("importTakeOverCenterPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (SoloOutInfo.getInstance().getLoginStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(act, 0);
            return;
        }
        AccountDialog.create(act).showImportNoTakeoverWithCallback(callback).show();
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("importTakeOverCenterPopUp", params);
    }

    @Override
    public boolean isShowFloatBall() {
        CoreLog.debug("isShowFloatBall");
        List<String> params = new ArrayList<>();
        CheckUtil.checkInterfaceSnackbar("isShowFloatBall", params);
        return FloatBallControl.isShowFloatBall();
    }

    @Override
    public boolean jumpGooglePlaySubsPage(Activity act, String productId) {
        currentActivity = act;
        CoreLog.debug("jumpGooglePlaySubsPage -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("subsProductId:" + productId);
        CheckUtil.checkInterfaceSnackbar("jumpGooglePlaySubsPage", params);
        return OpenUrlControl.jumpGooglePlaySubsPage(act, productId);
    }

    @Override
    public void login(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("login -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (SoloOutInfo.getInstance().getLoginStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(act, 0);
            return;
        }
        // The rationale text is built from the login action string and the same permission set
        // that is requested on the next line.
        String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_login, PermissionControl.PERM_SDK_LOGIN);
        // Every login and payment request in this class passes false as the fifth argument and
        // true as the last. What they control is defined in PermissionControl.
        PermissionControl.requestPermissions(act, 7101, PermissionControl.PERM_SDK_LOGIN, rationale, false, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // Only the dialog's onCancel continues the login. Its onSuccess and onError bodies
                // are empty, so the caller hears nothing when those fire.
                ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onCancel() {
                        LoginControl.login(act, callback);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {

                    }
                });
            }

            @Override
            public void onCancel() {
                // The caller may pass a null callback, so each forward is guarded. The pay methods
                // call their callback without such a guard.
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                CoreLog.error("Login Permission Un Authorized ");
                if (null != callback) {
                    callback.onError(errorInfo);
                }
            }
        }, true);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("login", params);
    }

    @Override
    public Bitmap makeSplashBitmap(Activity act) {
        CoreLog.debug("makeSplashBitmap ");
        List<String> params = new ArrayList<>();
        params.add("act:" + (act == null ? "Null" : act.getClass().getSimpleName()));
        CheckUtil.checkInterfaceSnackbar("makeSplashBitmap", params);
        return SplashControl.makeSplashBitmap(act);
    }

    @Override
    public Bitmap makeSplashPermissionTipsBitmap(Activity act) {
        CoreLog.debug("makeSplashPermissionTipsBitmap ");
        List<String> params = new ArrayList<>();
        params.add("act:" + (act == null ? "Null" : act.getClass().getSimpleName()));
        CheckUtil.checkInterfaceSnackbar("makeSplashPermissionTipsBitmap", params);
        return SplashControl.makeSplashPermissionTipsBitmap(act);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        currentActivity = act;
        CoreLog.debug("onActivityResult -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        FacebookApi.getInstance().onActivityResult(act, requestCode, resultCode, data);
        GoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);
        RecordScreenControl.onActivityResult(act, requestCode, resultCode, data);
        FloatBallControl.onActivityResult(act, requestCode);
        PermissionControl.onActivityResult(act, requestCode, resultCode, data);
        DialogControl.onActivityResult(act, requestCode, resultCode, data);
        NativeShareUtils.onActivityResult(requestCode);
        HmsApi.getInstance().onActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity act) {
        currentActivity = act;
        CoreLog.debug("onBackPressed -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
    }

    @Override
    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        currentActivity = act;
        CoreLog.debug("onConfigurationChanged -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null") + " newConfig = " + newConfig.toString());
        FloatBallControl.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
        currentActivity = act;
        CoreLog.debug("onCreate -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        // The activity's class name must equal StorageConfig.SPLASH_ACTIVITY_CLASS exactly. This
        // condition and the one in initSdk test realUuid oppositely, so realUuid decides which of
        // the two starts initChannels.
        if (currentActivity.getClass().getName().equals(StorageConfig.SPLASH_ACTIVITY_CLASS) && !TextUtils.isEmpty(realUuid)) {
            initChannels(currentActivity.getApplication());
        }
        Intent intent;
        // The intent's package, scheme, action, type, data and extras are only logged here.
        // Nothing in this method acts on them.
        if (act != null && (intent = act.getIntent()) != null) {
            CoreLog.info("onCreate -> getPackage = " + intent.getPackage());
            CoreLog.info("onCreate -> getScheme = " + intent.getScheme());
            CoreLog.info("onCreate -> getAction = " + intent.getAction());
            CoreLog.info("onCreate -> getType = " + intent.getType());
            CoreLog.info("onCreate -> getData = " + intent.getData());
            CoreLog.info("onCreate -> getExtras = " + intent.getExtras());
        } else {
            CoreLog.info("onCreate -> intent = Null");
        }
        // These calls run for every activity the host forwards, not only the splash one. The
        // receiver registered with GoogleApi is unregistered in onDestroy.
        NaverGameApi.getInstance().init(act);
        HmsApi.getInstance().onCreate(act);
        FacebookApi.getInstance().onCreate(act);
        AmazonApi.getInstance().onCreate(act);
        GoogleApi.getInstance().registerReceiver(act);
        DynamicMessagingControl.onCreate(act);
    }

    @Override
    public boolean onCreateOptionsMenu(Activity act, Menu menu) {
        CoreLog.debug("onCreateOptionsMenu -> act = " + (act != null ? act.getClass().getName() : "null"));
        return false;
    }

    @Override
    public void onDestroy(Activity act) {
        CoreLog.debug("onDestroy -> act = " + (act != null ? act.getClass().getName() : "null"));
        RecordScreenControl.onDestroy();
        FloatBallControl.onDestroy();
        AdsControl.onDestroy();
        DialogControl.onDestroy(act);
        GoogleApi.getInstance().unRegisterReceiver(act);
    }

    @Override
    public boolean onKeyUp(Activity act, int keyCode, KeyEvent event) {
        CoreLog.debug("onKeyUp -> act = " + (act != null ? act.getClass().getName() : "null"));
        return false;
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        currentActivity = act;
        CoreLog.debug("onNewIntent -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        DynamicMessagingControl.onNewIntent(act, intent);
    }

    @Override
    public boolean onOptionsItemSelected(Activity act, MenuItem item) {
        CoreLog.debug("onOptionsItemSelected -> act = " + (act != null ? act.getClass().getName() : "null"));
        return false;
    }

    @Override
    public void onPause(Activity act) {
        currentActivity = act;
        CoreLog.debug("onPause -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        AdjustApi.getInstance().onPause();
        AdsControl.onPause();
        FloatBallControl.onPause();
        RecordScreenControl.onPause();
    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        currentActivity = act;
        CoreLog.debug("onRequestPermissionsResult -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        PermissionControl.onRequestPermissionsResult(act,requestCode,permissions,grantResults);
    }

    @Override
    public void onRestart(Activity act) {
        currentActivity = act;
        CoreLog.debug("onRestart -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
    }

    @Override
    public void onRestoreInstanceState(Activity act, Bundle savedInstanceState) {
        currentActivity = act;
        CoreLog.debug("onRestoreInstanceState -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
    }

    @Override
    public void onResume(Activity act) {
        currentActivity = act;
        CoreLog.debug("onResume -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
        // setDebug(true) turns this on. Every resume then shows a reminder toast through CustomLog
        // until setDebug(false).
        if (StorageConfig.testMode) {
            CustomLog.Toast(act, "当前为调测模式，请在正式上线前进行调整~");
        }
        AdjustApi.getInstance().onResume();
        AmazonApi.getInstance().onResume();
        AdsControl.onResume();
        FloatBallControl.onResume();
        RecordScreenControl.onResume();
        DialogControl.onResume(act);
    }

    @Override
    public void onSaveInstanceState(Activity act, Bundle outState) {
        currentActivity = act;
        CoreLog.debug("onSaveInstanceState -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
    }

    @Override
    public void onStart(Activity act) {
        currentActivity = act;
        CoreLog.debug("onStart -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null"));
    }

    @Override
    public void onStop(Activity act) {
        CoreLog.debug("onStop -> act = " + (act != null ? act.getClass().getName() : "null"));
        FacebookApi.getInstance().onStop(act);
        DialogControl.onStop(act);
        CheckUtil.saveLogDateToFile(act);
    }

    @Override
    public boolean onTouchEvent(Activity act, MotionEvent event) {
        CoreLog.debug("onTouchEvent -> act = " + (act != null ? act.getClass().getName() : "null"));
        return false;
    }

    @Override
    public void onWindowAttributesChanged(Activity act, WindowManager.LayoutParams params) {
        CoreLog.debug("onWindowAttributesChanged -> act = " + (act != null ? act.getClass().getName() : "null"));
    }

    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        currentActivity = act;
        CoreLog.debug("onWindowFocusChanged -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null") + " hasFocus = " + hasFocus);
        DialogControl.onWindowFocusChangedShow(act, hasFocus);
    }

    @Override
    public void openCustomerServicePage(Activity act) {
        currentActivity = act;
        CoreLog.debug("openCustomerServicePage -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        CustomerServiceControl.openPage(act);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("openCustomerServicePage", params);
    }

    @Override
    public boolean openFacebookPage(Activity act, String facebookUrl) {
        currentActivity = act;
        CoreLog.debug("openFacebookPage -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null") + " facebookUrl = " + facebookUrl);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("facebookUrl:" + facebookUrl);
        CheckUtil.checkInterfaceSnackbar("openLinks", params);
        return OpenUrlControl.openFacebookPage(act, facebookUrl);
    }

    @Override
    public boolean openGooglePlayStore(Activity act) {
        currentActivity = act;
        CoreLog.debug("openGooglePlayStore -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("openGooglePlayStore", params);
        return OpenUrlControl.openGooglePlayStore(act);
    }

    @Override
    public void openInAppGooglePlayReviews(Activity act) {
        CoreLog.debug("openInAppGooglePlayReviews");
        OpenUrlControl.openInAppGooglePlayReviews(act);
        List<String> params = new ArrayList<>();
        CheckUtil.checkInterfaceSnackbar("openInAppGooglePlayReviews", params);
    }

    @Override
    public void openLinks(Activity act, String pageUrl) {
        currentActivity = act;
        CoreLog.debug("openLinks -> pageUrl = " + pageUrl +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        OpenUrlControl.openLinks(act, pageUrl);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("pageUrl:" + pageUrl);
        CheckUtil.checkInterfaceSnackbar("openLinks", params);
    }

    @Override
    public void openLinksInApp(Activity act, String pageUrl) {
        currentActivity = act;
        CoreLog.debug("openLinksInApp -> pageUrl = " + pageUrl +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WebDialog.create(act).showWithPopupBrowserLayout(pageUrl, null).show();
    }

    @Override
    public boolean openMoreGame(Activity act) {
        currentActivity = act;
        CoreLog.debug("openMoreGame -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("openMoreGame", params);
        return OpenUrlControl.openMoreGame(act);
    }

    @Override
    public void openNaverHome(Activity act) {
        currentActivity = act;
        CoreLog.debug("openNaverHome -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("openNaverHome", params);
        NaverGameApi.getInstance().startHome(act);
    }

    @Override
    public void openPageFullScreen(Activity act, String pageUrl) {
        currentActivity = act;
        CoreLog.debug("openPageFullScreen -> pageUrl = " + pageUrl +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WebDialog.create(act).showWithDefaultWebLayout(pageUrl, null).show();
    }

    @Override
    public void openReaPacketEvent(Activity act) {
        currentActivity = act;
        CoreLog.debug("openReaPacketEvent -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("openReaPacketEvent", params);
        if (!TextUtils.isEmpty(FloatBallInfo.getInstance().getRedBagPageUrl())) {
            WebDialog.create(act).showWithReaPacketLayout(FloatBallInfo.getInstance().getRedBagPageUrl(), null).show();
        }
    }

    @Override
    public void payInApp(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String cpTradeSn, String extData, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("payInApp -> money = " + amount + " moneyType = " + currencyType + " gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel + " goodsId = " + goodsId + " goodsName = " + goodsName +
                " goodsDesc = " + goodsDesc + " productId = " + productID + " productName = " + productName + " cpTradeSn = " + cpTradeSn + " extData = " + extData +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        // Runs before any permission prompt. Rapid repeats, a SoloOut payment block and any sub_
        // product are all refused here. Example: productID "sub_month" with type 0 fails, and the
        // caller gets onCancel.
        if (!isPaymentAllowed(act, productID, 0)) {
            callback.onCancel();
            return;
        }
        String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_pay, PermissionControl.PERM_SDK_PAY);
        // All four payment methods share request code 7102 and the PERM_SDK_PAY set, so their
        // results are told apart only by the callback each one registers.
        PermissionControl.requestPermissions(act, 7102, PermissionControl.PERM_SDK_PAY, rationale, false, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // Unlike login, both onSuccess and onCancel of the update dialog start the
                // purchase with the same arguments. Only onError stops it, and then silently.
                ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        RechargeControl.startIabPay(act,
                                amount,
                                currencyType,
                                gameName,
                                serverId,
                                serverName,
                                roleId,
                                roleName,
                                roleLevel,
                                goodsId,
                                goodsName,
                                goodsDesc,
                                productID,
                                productName,
                                cpTradeSn,
                                extData,
                                callback);
                    }

                    @Override
                    public void onCancel() {
                        RechargeControl.startIabPay(act,
                                amount,
                                currencyType,
                                gameName,
                                serverId,
                                serverName,
                                roleId,
                                roleName,
                                roleLevel,
                                goodsId,
                                goodsName,
                                goodsDesc,
                                productID,
                                productName,
                                cpTradeSn,
                                extData,
                                callback);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }
                });
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            // A permission error reaches the caller as onCancel here. paySubs, paySubsChange and
            // paySubsPriceChange forward onError instead.
            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onCancel();
            }
        }, true);
        // The report is built once the permission request has been started, so it does not wait
        // for the purchase outcome.
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("money:" + amount);
        params.add("moneyType:" + currencyType);
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("goodsId:" + goodsId);
        params.add("goodsName:" + goodsName);
        params.add("goodsDesc:" + goodsDesc);
        params.add("productId:" + productID);
        params.add("productName:" + productName);
        params.add("cpTradeSn:" + cpTradeSn);
        params.add("ext_data:" + extData);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("payInApp", params);
    }

    @Override
    public void paySubs(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String cpTradeSn, String extData, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("paySubs -> money = " + amount + " moneyType = " + currencyType + " gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel + " goodsId = " + goodsId + " goodsName = " + goodsName +
                " goodsDesc = " + goodsDesc + " productId = " + productID + " productName = " + productName + " cpTradeSn = " + cpTradeSn + " extData = " + extData +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (!isPaymentAllowed(act, productID, 1)) {
            callback.onCancel();
            return;
        }
        String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_pay, PermissionControl.PERM_SDK_PAY);
        PermissionControl.requestPermissions(act, 7102, PermissionControl.PERM_SDK_PAY, rationale, false, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // Subscriptions skip the update dialog and start directly once the permissions are
                // granted.
                RechargeControl.startIabPay(act, amount, currencyType, gameName, serverId, serverName, roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc, productID, productName, cpTradeSn, extData, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        }, true);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("money:" + amount);
        params.add("moneyType:" + currencyType);
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("goodsId:" + goodsId);
        params.add("goodsName:" + goodsName);
        params.add("goodsDesc:" + goodsDesc);
        params.add("productId:" + productID);
        params.add("productName:" + productName);
        params.add("cpTradeSn:" + cpTradeSn);
        params.add("ext_data:" + extData);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("paySubs", params);
    }

    @Override
    public void paySubsChange(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String currentProductId, String cpTradeSn, String extData, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("paySubsChange -> money = " + amount + " moneyType = " + currencyType + " gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel + " goodsId = " + goodsId + " goodsName = " + goodsName +
                " goodsDesc = " + goodsDesc + " productId = " + productID + " productName = " + productName + " currentProductId = " + currentProductId + " cpTradeSn = " + cpTradeSn + " extData = " + extData +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (!isPaymentAllowed(act, productID, 1)) {
            callback.onCancel();
            return;
        }
        String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_pay, PermissionControl.PERM_SDK_PAY);
        PermissionControl.requestPermissions(act, 7102, PermissionControl.PERM_SDK_PAY, rationale, false, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                RechargeControl.startSubChangeOrder(act, amount, currencyType, gameName, serverId, serverName, roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc, productID, productName, cpTradeSn, extData, currentProductId, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        }, true);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("money:" + amount);
        params.add("moneyType:" + currencyType);
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("goodsId:" + goodsId);
        params.add("goodsName:" + goodsName);
        params.add("goodsDesc:" + goodsDesc);
        params.add("productId:" + productID);
        params.add("productName:" + productName);
        params.add("currentProductId:" + currentProductId);
        params.add("cpTradeSn:" + cpTradeSn);
        params.add("ext_data:" + extData);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("paySubsChange", params);
    }

    @Override
    public void paySubsPriceChange(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String cpTradeSn, String extData, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("paySubsPriceChange -> money = " + amount + " moneyType = " + currencyType + " gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel + " goodsId = " + goodsId + " goodsName = " + goodsName +
                " goodsDesc = " + goodsDesc + " productId = " + productID + " productName = " + productName + " cpTradeSn = " + cpTradeSn + " extData = " + extData +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        if (!isPaymentAllowed(act, productID, 1)) {
            callback.onCancel();
            return;
        }
        String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_pay, PermissionControl.PERM_SDK_PAY);
        PermissionControl.requestPermissions(act, 7102, PermissionControl.PERM_SDK_PAY, rationale, false, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                RechargeControl.subPriceChangeTipsPopUp(act, amount, currencyType, gameName, serverId, serverName, roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc, productID, productName, cpTradeSn, extData, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        }, true);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("money:" + amount);
        params.add("moneyType:" + currencyType);
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("goodsId:" + goodsId);
        params.add("goodsName:" + goodsName);
        params.add("goodsDesc:" + goodsDesc);
        params.add("productId:" + productID);
        params.add("productName:" + productName);
        params.add("cpTradeSn:" + cpTradeSn);
        params.add("ext_data:" + extData);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("paySubsPriceChange", params);
    }

    @Override
    public void quickLogin(Activity act, String channel, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("quickLogin -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null") + " loginType = " + channel);
        if (SoloOutInfo.getInstance().getLoginStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(act, 0);
            return;
        }
        int loginTypeCode;
        // The code only selects a branch; LoginControl receives the original channel string.
        // Example: "facebook" maps to 1 and takes the direct branch. "guest" maps to 7 and "xyz"
        // to -1, and both take the permission branch.
        switch (channel) {
            case "account":
                loginTypeCode = 0;
                break;
            case "facebook":
                loginTypeCode = 1;
                break;
            case "google":
                loginTypeCode = 2;
                break;
            case "twitter":
                loginTypeCode = 3;
                break;
            case "naver":
                loginTypeCode = 4;
                break;
            case "amazon":
                loginTypeCode = 5;
                break;
            case "wechat":
                loginTypeCode = 6;
                break;
            case "guest":
                loginTypeCode = 7;
                break;
            default:
                loginTypeCode = -1;
        }
        // Codes 0 to 6 skip the permission request. The list of case labels must stay in step with
        // the string mapping above and with the copy in the three-argument login.
        switch (loginTypeCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onCancel() {
                        // The trailing true is passed on both quickLogin paths. The three-argument
                        // login calls LoginControl.login, which takes no such flag.
                        LoginControl.quickLogin(act, channel, callback, true);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {

                    }
                });
                break;
            default:
                // Guest and unknown login types ask for the login permissions first
                String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_login, PermissionControl.PERM_SDK_LOGIN);
                PermissionControl.requestPermissions(act, 7101, PermissionControl.PERM_SDK_LOGIN, rationale, false, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public void onCancel() {
                                LoginControl.quickLogin(act, channel, callback, true);
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {

                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        if (null != callback) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CoreLog.error("Login Permission Un Authorized ");
                        if (null != callback) {
                            callback.onError(errorInfo);
                        }
                    }
                }, true);
                break;
        }
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("loginType:" + channel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("quickLogin", params);
    }

    @Override
    public void login(Activity act, String loginType, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("login and type -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null") + " loginType = " + loginType);
        if (SoloOutInfo.getInstance().getLoginStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(act, 0);
            return;
        }
        int loginTypeCode;
        // Keep this mapping identical to the one in quickLogin. The two decide independently which
        // names skip the permission request.
        switch (loginType) {
            case "account":
                loginTypeCode = 0;
                break;
            case "facebook":
                loginTypeCode = 1;
                break;
            case "google":
                loginTypeCode = 2;
                break;
            case "twitter":
                loginTypeCode = 3;
                break;
            case "naver":
                loginTypeCode = 4;
                break;
            case "amazon":
                loginTypeCode = 5;
                break;
            case "wechat":
                loginTypeCode = 6;
                break;
            case "guest":
                loginTypeCode = 7;
                break;
            default:
                loginTypeCode = -1;
        }
        switch (loginTypeCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onCancel() {
                        LoginControl.login(act, loginType, callback);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {

                    }
                });
                break;
            default:
                // Guest and unknown login types ask for the login permissions first
                String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_login, PermissionControl.PERM_SDK_LOGIN);
                PermissionControl.requestPermissions(act, 7101, PermissionControl.PERM_SDK_LOGIN, rationale, false, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public void onCancel() {
                                LoginControl.login(act, loginType, callback);
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {

                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        if (null != callback) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CoreLog.error("Login Permission Un Authorized ");
                        if (null != callback) {
                            callback.onError(errorInfo);
                        }
                    }
                }, true);
                break;
        }
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("loginType:" + loginType);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("login", params);
    }

    @Override
    public boolean recordScreenInit(Activity act, ISDK.RecordListener callback) {
        currentActivity = act;
        CoreLog.debug("recordscreenInit -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        boolean isSuccess = RecordScreenControl.init(act, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("listener:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("recordScreenInit", params);
        return isSuccess;
    }

    @Override
    public void recordScreenPause(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenPause -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        RecordScreenControl.doPauseRecord();
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("recordScreenPause", params);
    }

    @Override
    public void recordScreenResume(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenResume -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        RecordScreenControl.doResumeRecord();
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("recordScreenResume", params);
    }

    @Override
    public void recordScreenStart(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenStart -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        RecordScreenControl.doStartRecord(act);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("recordScreenStart", params);
    }

    @Override
    public void recordScreenStop(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenStop -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        RecordScreenControl.doStopRecord();
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        CheckUtil.checkInterfaceSnackbar("recordScreenStop", params);
    }

    @Override
    public void reportRoleCompleteAllDailyTask(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportRoleCompleteAllDailyTask -> gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel);
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(ctx, "completealldaily", callback);
        EventControl.reportCompleteAllDailyTask(ctx);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportRoleCompleteAllDailyTask", params);
    }

    @Override
    public void reportRoleCompleteNewbie(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportCompleteNewbieRole -> gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel);
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(ctx, "completenewbie", callback);
        EventControl.reportCompleteNewbieTask(ctx);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportCompleteNewbieRole", params);
    }

    @Override
    public void reportRoleCreate(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportCreateRole -> gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel);
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(ctx, "create", callback);
        LogReportControl.startRoleOnlineHelper(ctx);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportCreateRole", params);
    }

    @Override
    public void reportRoleEnter(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportEnterRole -> gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel);
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(ctx, "enter", callback);
        LogReportControl.startRoleOnlineHelper(ctx);
        RechargeControl.queryRoleVip(ctx);
        GamControl.getGamConfigInfo(ctx);
        CustomerServiceControl.updateCustomerRedPoint(ctx);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportEnterRole", params);
        BulletinControl.getFacePaintingInfo(ctx);
        FloatBallControl.afterEnterGameRole();
        // Only a Context reaches this method, so the redeem prompt takes the last usable forwarded
        // activity from getGameActivity, which may be null.
        RedeemPromoHelper.startAskRedeemPromo(getGameActivity());
        OneStoreApi.getInstance().launchOrderReissue(ctx);
    }

    @Override
    public void reportRoleJoinGameGuild(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportRoleJoinGameGuild -> gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel);
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(ctx, "joingameguild", callback);
        EventControl.reportJoinGameGuild(ctx);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportRoleJoinGameGuild", params);
    }

    @Override
    public void reportRoleLevelUp(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportLevelUpRole -> gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel);
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(ctx, "levelup", callback);
        LogReportControl.startRoleOnlineHelper(ctx);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportLevelUpRole", params);
        BulletinControl.facePaintingDialogPopup(getGameActivity(), true);
        FloatBallControl.afterLevelUpRole();
    }

    @Override
    public void reportRoleQuit(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportQuitRole -> gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel = " + roleLevel);
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(ctx, "quit", callback);
        LogReportControl.stopRoleOnlineHelper(ctx);
        // Clearing comes after the report here. reportServerEnter and reportServerSelect clear
        // before they set and report.
        GamInfo.getInstance().clearGamInfo();
        GameRoleInfo.getInstance().clearRoleData();
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("roleId:" + roleId);
        params.add("roleName:" + roleName);
        params.add("roleLevel:" + roleLevel);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportQuitRole", params);
    }

    @Override
    public void reportServerEnter(Context ctx, String gameName, String serverId, String serverName, String serverOpenTime, ISDK.Callback<String> callback) {
        CoreLog.debug("reportServerEnter ->  gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName + " openServerTime = " + serverOpenTime);
        GamInfo.getInstance().clearGamInfo();
        GameRoleInfo.getInstance().clearRoleData();
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, serverOpenTime);
        LogReportControl.reportGameRole(ctx, "select", callback);
        List<String> params = new ArrayList<>();
        params.add("ctx:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("openServerTime:" + serverOpenTime);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportServerEnter", params);
    }

    @Override
    public void reportServerSelect(Context ctx, String gameName, String serverId, String serverName, String serverOpenTime, ISDK.Callback<String> callback) {
        CoreLog.debug("reportSelectServer ->  gameName = " + gameName + " serverId = " + serverId + " serverName = " + serverName);
        GamInfo.getInstance().clearGamInfo();
        GameRoleInfo.getInstance().clearRoleData();
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, serverOpenTime);
        LogReportControl.reportGameRole(ctx, "select", callback);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("gameName:" + gameName);
        params.add("serverId:" + serverId);
        params.add("serverName:" + serverName);
        params.add("openServerTime:" + serverOpenTime);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("reportSelectServer", params);
    }

    @Override
    public void requestPermissions(Activity act, String[] permissions, ISDK.Callback<String> callback) {
        CoreLog.debug("requestPermissions -> act = " + (act != null ? act.getClass().getSimpleName() : "null"));
        if (act == null) {
            return;
        }
        act.startActivity(PermissionActivity.initPermission(act, permissions, callback));
    }

    @Override
    public boolean sendLocalNotification(Context ctx, int smallIconResId, String title, String desc) {
        CoreLog.debug("sendLocalNotification");
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("smallIconResId:" + smallIconResId);
        params.add("title:" + title);
        params.add("messageBody:" + desc);
        CheckUtil.checkInterfaceSnackbar("sendLocalNotification", params);
        return NotificationControl.sendNotification(ctx, smallIconResId, title, desc);
    }

    @Override
    public void setCustomerRedPointListener(ISDK.CustomerRedPointListener customerRedPointListener) {
        CoreLog.debug("setCustomerRedPointListener");
        CustomerServiceControl.setCustomerRedPointListener(customerRedPointListener);
        List<String> params = new ArrayList<>();
        CheckUtil.checkInterfaceSnackbar("setCustomerRedPointListener", params);
    }

    @Override
    public void setDebug(boolean isDebug) {
        if (isDebug) {
            StorageConfig.testMode = true;
            CoreLog.warn("setDebug -> isDebug = true");
        } else {
            StorageConfig.testMode = false;
            CoreLog.info("setDebug -> isDebug = false");
        }
    }

    @Override
    public void setFacePaintingCallback(ISDK.Callback<String> callback) {
        CoreLog.debug("setFacePaintingCallback -> call");
        BulletinControl.setFacePaintingCallback(callback);
    }

    @Override
    public void setSubmitCpTradeSnFlow(ISDK.SubmitCpTradeSnListener submitCpTradeSnListener) {
        CoreLog.debug("setSubmitCpTradeSnFlow");
        RechargeControl.setSubmitCpTradeSnFlow(submitCpTradeSnListener);
        List<String> params = new ArrayList<>();
        params.add("listener:" + (submitCpTradeSnListener != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("setSubmitCpTradeSnFlow", params);
    }

    @Override
    public void shareLinkDialogPopUp(Activity act, String linkUrl, File imgFile, String title, String content, String hashTag, String extInfo, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareLinkDialogPopUp -> contentUrl = " + linkUrl + " imgFile = " + ((imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() :"Null") + " title = " + title + " description = " + content + " hashTag = " + hashTag + " extInfo = " + extInfo + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        ShareControl.shareLinkDialogPopUp(act, linkUrl, imgFile, title, content, hashTag, extInfo, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("contentUrl:" + linkUrl);
        params.add("imgFile:" + ((imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() :"Null"));
        params.add("title:" + title);
        params.add("description:" + content);
        params.add("hashTag:" + hashTag);
        params.add("extInfo:" + extInfo);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("shareLinkDialogPopUp", params);
    }

    @Override
    public void sharePhotoDialogPopUp(Activity act, File imgFile, String content, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("sharePhotoDialogPopUp -> imgFile = " + ((imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() :"Null") + " text = " + content + " hashTag = " + hashTag + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        ShareControl.sharePhotoDialogPopUp(act, imgFile, content, hashTag, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("imgFile:" + ((imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() :"Null"));
        params.add("text:" + content);
        params.add("hashTag:" + hashTag);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("sharePhotoDialogPopUp", params);
    }

    @Override
    public void shareTextDialogPopUp(Activity act, String content, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareTextDialogPopUp -> text = " + content + " hashTag = " + hashTag + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        ShareControl.shareTextDialogPopUp(act, content, hashTag, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("text:" + content);
        params.add("hashTag:" + hashTag);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("shareTextDialogPopUp", params);
    }

    @Override
    public void shareVedioDialogPopUp(Activity act, File videoFile, File imgFile, String title, String content, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareVedioDialogPopUp -> videoFile = " + ((videoFile != null && videoFile.exists()) ? videoFile.getAbsolutePath() :"Null") + " imgFile = " + ((imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() :"Null") + " title = " + title + " description = " + content + " hashTag = " + hashTag + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        ShareControl.shareVedioDialogPopUp(act, videoFile, imgFile, title, content, hashTag, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("videoFile:" + ((videoFile != null && videoFile.exists()) ? videoFile.getAbsolutePath() :"Null"));
        params.add("imgFile:" + ((imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() :"Null"));
        params.add("title:" + title);
        params.add("description:" + content);
        params.add("hashTag:" + hashTag);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("shareVedioDialogPopUp", params);
    }

    @Override
    public boolean showFloatBall() {
        CoreLog.debug("showFloatBall");
        List<String> params = new ArrayList<>();
        CheckUtil.checkInterfaceSnackbar("showFloatBall", params);
        return FloatBallControl.showFloatBall();
    }

    @Override
    public void splashPopUp(Activity act, long showTime, ISDK.SplashListener listener) {
        currentActivity = act;
        CoreLog.debug("splashPopUp -> duration = " + showTime + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        SplashControl.splashPopUp(act, showTime, listener);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity == null ? "Null" : currentActivity.getClass().getSimpleName()));
        params.add("duration:" + showTime);
        CheckUtil.checkInterfaceSnackbar("splashPopUp", params);
    }

    @Override
    public void splashRecoUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("splashRecoup -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        SplashControl.splashRecoUp(act);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity == null ? "Null" : currentActivity.getClass().getSimpleName()));
        CheckUtil.checkInterfaceSnackbar("splashRecoUp", params);
    }

    @Override
    public void subsServiceTermPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("subsTermServicePopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        OpenUrlControl.openSubsServiceTerm(act, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("subsTermServicePopUp", params);
    }

    @Override
    public void translateInit(Context ctx, ISDK.InitListener initListener) {
        CoreLog.debug("translateInit");
        TranslateControl.init(ctx, initListener);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        params.add("listener:" + (initListener != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("translateInit", params);
    }

    @Override
    public void translateText(Context ctx, String[] entryText, String tarLanguage, ISDK.Callback<String[]> callback) {
        CoreLog.debug("translateText");
        TranslateControl.translateText(ctx, entryText, tarLanguage, callback);
        List<String> params = new ArrayList<>();
        params.add("context:" + (ctx != null ? ctx.getClass().getSimpleName() : "Null"));
        // A comma goes before each entry. Example: ["hi","yo"] builds ",hi,yo", and the check
        // below trims it to "hi,yo". A single empty entry leaves "," (length 1), which is kept. A
        // null array gives "".
        StringBuilder tmpStr = new StringBuilder();
        if (entryText != null) {
            for (String s: entryText) {
                tmpStr.append(",");
                tmpStr.append(s);
            }
        }
        String tmpMsg = tmpStr.toString();
        // Drop the leading separator
        params.add("textEntry:" + (tmpMsg.length() > 1 ? tmpMsg.substring(1) : tmpMsg));
        params.add("targetLanguageCode:" + tarLanguage);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("translateText", params);
    }

    @Override
    public void twComposeTweets(Activity act, String tweetText, Bitmap bitmap, String[] hashtags, boolean isDarkTheme, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("twComposeTweets -> text = " + tweetText + " image = " + (bitmap != null ? bitmap.toString() : "null") + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        TwitterApi.getInstance().composeTweets(act, tweetText, bitmap, hashtags, isDarkTheme, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("text:" + tweetText);
        params.add("image:" + (bitmap != null ? bitmap.toString() : "null"));
        // ", " follows each tag. Example: ["a","b"] builds "a, b, " (length 6), trimmed below to
        // "a, b". [""] leaves ", " (length 2), which is kept. A null or empty array gives "".
        StringBuilder tmpStr = new StringBuilder();
        if (hashtags != null && hashtags.length > 0) {
            for (String s: hashtags) {
                tmpStr.append(s);
                tmpStr.append(", ");
            }
        }
        String tmpMsg = tmpStr.toString();
        // Drop the trailing separator
        params.add("hashTags:" + (tmpMsg.length() > 2 ? tmpMsg.substring(0, tmpMsg.length() - 2) : tmpMsg));
        params.add("isDarkTheme:" + isDarkTheme);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("twComposeTweets", params);
    }

    @Override
    public void userServiceTermPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("userServiceTermPopUp -> act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        OpenUrlControl.openUserServiceTerm(act, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("userServiceTermPopUp", params);
    }

    @Override
    public void wxShareImage(Activity act, int scene, Bitmap bitmap, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareImage() -> wxShareSceneType = " + scene + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareImage(act, scene, bitmap, callback);
    }

    @Override
    public void wxShareMiniProgram(Activity act, int scene, String webpageUrl, String userName, String path, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("wxShareMiniProgram -> wxShareSceneType = " + scene + " miniWebpageUrl = " + webpageUrl + " miniUserName = " + userName + " miniPath = " + path +
                " miniTitle = " + title + " miniDescription = " + desc + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareMiniProgram(act, scene, webpageUrl, userName, path, title, desc, bitmap, callback);
    }

    @Override
    public void wxShareMusic(Activity act, int scene, String musicUrl, String musicLowBandUrl, String musicTitle, String musicDesc, Bitmap bitmap, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareMusic() -> wxShareSceneType = " + scene + " musicUrl = " + musicUrl + " musicDataUrl = " + musicLowBandUrl + " musicTitle = " + musicTitle +
                " musicDescription = " + musicDesc + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareMusic(act, scene, musicUrl, musicLowBandUrl, musicTitle, musicDesc, bitmap, callback);
    }

    @Override
    public void wxShareText(Activity act, int scene, String text, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareText() -> wxShareSceneType = " + scene + " textContent = " + text + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareText(act, scene, text, callback);
    }

    @Override
    public void wxShareVideo(Activity act, int scene, String url, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareVideo() -> wxShareSceneType = " + scene + " videoUrl = " + url + " videoTitle = " + title +
                " videoDescription = " + desc + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareVideo(act, scene, url, title, desc, bitmap, callback);
    }

    @Override
    public void wxShareWebpage(Activity act, int scene, String webpageUrl, String mediaTagName, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("wxShareWebpage -> wxShareSceneType = " + scene + " webpageUrl = " + webpageUrl + " webpageExtInfo = " + mediaTagName +
                " webpageTitle = " + title + " webpageDescription = " + desc +
                " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareWebpage(act, scene, webpageUrl, mediaTagName, title, desc, bitmap, callback);
    }

    @Override
    public void getProducts(Activity act, ArrayList<String> productIDs, String productType, ISDK.Callback<java.util.HashMap<String,String>> callback) {
        CoreLog.debug("getProducts -> SkuType:" + productType + " productIDs:" + (productIDs != null ? Arrays.toString(productIDs.toArray()) : "null"));
        RechargeControl.getProducts(act, productIDs, productType, callback);
    }

    @Override
    public void requestPermissions(Activity act, int requestCode, String[] permissions, String rationale, boolean isNecessary, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("requestPermissions -> act = " + (currentActivity != null ? currentActivity.getClass().getName() : "null") +
                " requestCode = " + requestCode +
                " permissions.length = " + permissions.length +
                " rationale = " + rationale +
                " isNecessary = " + isNecessary
        );
        PermissionControl.requestPermissions(act, requestCode, permissions, rationale, isNecessary, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        }, true);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("permissions.length:" + permissions.length);
        params.add("rationale:" + rationale);
        params.add("isNecessary:" + isNecessary);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("requestPermissions", params);
    }

    @Override
    public void splashPopUp(Activity act, long showTime, int resID, ISDK.SplashListener listener) {
        currentActivity = act;
        CoreLog.debug("splashPopUp -> duration = " + showTime + " bitmapResId = " + resID + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        SplashControl.splashPopUp(act, showTime, resID, listener);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity == null ? "Null" : currentActivity.getClass().getSimpleName()));
        params.add("duration:" + showTime);
        params.add("bitmapResId:" + resID);
        CheckUtil.checkInterfaceSnackbar("splashPopUp", params);
    }

    @Override
    public void fbSharePhoto(Activity act, int fBShareSceneType, List<File> imageList, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("fbSharePhoto -> fBShareSceneType = " + fBShareSceneType + " imageList = " + (imageList != null ? imageList.size() : "null") + " hashTag = " + hashTag + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        FacebookApi.getInstance().sharePhoto(act, fBShareSceneType, imageList, hashTag, callback);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "Null"));
        params.add("fBShareSceneType:" + fBShareSceneType);
        params.add("imageList:" + (imageList != null ? imageList.size() : "null"));
        params.add("hashTag:" + hashTag);
        params.add("callback:" + (callback != null ? "NotNull" : "Null"));
        CheckUtil.checkInterfaceSnackbar("fbSharePhoto", params);
    }

    @Override
    public void splashPopUp(Activity act, long showTime, String bitmapResName, ISDK.SplashListener listener) {
        currentActivity = act;
        CoreLog.debug("splashPopUp -> duration = " + showTime + " bitmapResName = " + bitmapResName + " act = " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        SplashControl.splashPopUp(act, showTime, bitmapResName, listener);
        List<String> params = new ArrayList<>();
        params.add("act:" + (currentActivity == null ? "Null" : currentActivity.getClass().getSimpleName()));
        params.add("duration:" + showTime);
        params.add("bitmapResName:" + bitmapResName);
        CheckUtil.checkInterfaceSnackbar("splashPopUp", params);
    }

    /**
     * Reports whether this attempt comes within two whole seconds of the previous one. The current
     * time is stored on every call, whatever the answer.
     */
    private boolean isQuickClick()
    {
        // Integer division truncates to whole seconds. Attempts at 100.999 s and 102.000 s give
        // 100 and 102, a difference of 2, so the second is allowed after about one second.
        // Attempts at 99.000 s and 100.999 s give a difference of 1 and are blocked.
        long time = System.currentTimeMillis() / 1000;
        long temp = lastClickTime;
        lastClickTime = time;
        // temp is zero before the first attempt, so the first call is never treated as quick.
        if (temp > 0 && (time - temp) < 2)
        {
            BlackLog.showLogD("is quick click");
            return true;
        }
        return false;
    }

    /**
     * Gate shared by the four payment methods. payType 0 is for one-time products and 1 for
     * subscriptions, and a refusal makes the caller report onCancel. Example: "sub_vip" with type
     * 1 is allowed, with type 0 refused; "gem_100" is allowed only with type 0.
     */
    private boolean isPaymentAllowed(Activity activity, String skuId, int payType){
        // Nothing ever sets this to true, so every refusal below returns false.
        boolean isContingency = false;
        BlackLog.showLogD("isSupportPayment");
        if (isQuickClick()){
            return isContingency;
        }
        // A SoloOut payment status of 1 refuses the payment and shows the SoloOut dialog in mode 1
        // (login blocks use mode 0). The quick-click check has already recorded the attempt time.
        if (SoloOutInfo.getInstance().getPayStatus() == 1) {
            SoloOutControl.showSoloOutDialogPopUp(activity, 1);
            return isContingency;
        }
        // Subscription products start with "sub_" and may only be bought through the subscription flow
        if (skuId.startsWith("sub_")) {
            if (payType == 1) {
                return true;
            }
        } else {
            if (payType == 0) {
                return true;
            }
        }
        return isContingency;
    }

    /**
     * Runs the base initializers on every call: AdjustApi, InitControl's config, FirebaseApi and
     * FacebookApi. Channel setup is added only when realUuid is empty.
     */
    private void initSdk(Application application){
        CoreLog.debug("initSDK " + (application != null ? application.getClass().getName() : "null") + " " + getVersionDate());
        AdjustApi.getInstance().init(application);
        InitControl.initConfig(application);
        FirebaseApi.getInstance().init(application);
        FacebookApi.getInstance().init(application);
        // With a stored uuid, channels wait for onCreate of the splash activity instead. The two
        // places never both run initChannels for the same realUuid value.
        if (TextUtils.isEmpty(realUuid)) {
            initChannels(application);
        }
    }

    /**
     * Initializes the login, store, ads and messaging integrations together, then starts the order
     * reissue handler, then FacebookCloudApi. It runs from initSdk or from onCreate of the splash
     * activity.
     */
    private void initChannels(Application application) {
        CoreLog.debug("channelInit -> act ");
        InitControl.init(application);
        GoogleApi.getInstance().init(application);
        NaverApi.getInstance().init(application);
        OneStoreApi.getInstance().init(application);
        UnityAdsApi.getInstance().init();
        FirebaseHelper.init(application);
        SoloOutControl.init(application);
        // Huawei
        HmsApi.getInstance().init(application);
        // SamSung
        SamsungApi.getInstance().init(application);
        // Amazon
        AmazonApi.getInstance().init(application);
        // Wechat
        WechatApi.getInstance().init(application);
        // Twitter
        TwitterApi.getInstance().init(application);
        // FaceBook AudienceNetwork
        AudienceNetworkApi.getInstance().init();
        // Started after the store APIs above have been initialized. reportRoleEnter separately
        // asks OneStoreApi for a reissue once a role is entered.
        RechargeControl.startOrderReissueHandler(application);
        // FaceBook init
        FacebookCloudApi.getInstance().init(application);
    }

    /**
     * Logging helper for this class. Each message is prefixed with the tag and suffixed with
     * VersionInfo's text. Example: debug("login") writes "CoreInterface:login - " followed by the
     * version text, under the CoreInterface tag.
     */
    static class CoreLog {
        private static final String logTag = "CoreInterface";

        /**
         * The private constructor prevents instances; only the static methods are used.
         */
        private CoreLog() {
        }

        static void debug(String msg) {
            Log.d(logTag, logTag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }

        static void error(String msg) {
            Log.e(logTag, logTag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }

        static void info(String msg) {
            Log.i(logTag, logTag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }

        static void warn(String msg) {
            Log.w(logTag, logTag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }
    }
}
