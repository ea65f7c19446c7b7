/*
 * Runs the SDK's sign-in lifecycle. Most entry points clear game and role state, let the crash
 * bulletin stop the flow, and then hand off to a LoginDialog or to a new LoginClient, which runs
 * one provider's sign-in and posts the result through RequestControl. A successful server reply
 * goes through onLoginSuccess, which stores the user in SdkUserInfo and in local preferences,
 * reports analytics events and starts a background token-refresh loop driven by the static
 * createTime. getLoginType fills the TempState platform switches from the server or from
 * GameConfig defaults, then turns off providers whose classes cannot run. logout, isAutoLogin and
 * userTypeToLoginType all read the same numeric user-type codes that onLoginSuccess saves.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookCloudApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.hms.HmsApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * All state here is static and process-wide, so every entry point shares one refresh loop, one
 * auto-login latch and one push-report flag.
 */
public class LoginControl {
    /**
     * Format pattern filled with a provider label through String.format, giving the message of the
     * ErrorInfo passed to onModelFail when a user backs out of a provider's sign-in.
     */
    public static final String MSG_USER_CANCEL_LOGIN = "User cancels %1$s login";

    /**
     * The single worker thread for the createTime-based refresh loop. Null means no loop is
     * running. startTokenRefresh starts a thread only when this is null, and the refresh callbacks
     * set it back to null so the loop can be restarted.
     */
    private static Thread refreshThread = null;
    /**
     * Time in milliseconds from which the current token's age is measured. Zero means logged out:
     * logout sets it to 0, and refreshTokens stops at its next check when it sees 0.
     */
    private static long createTime = 0;

    /**
     * Generation number for scheduleTokenRefresh. Each call stores its own id here, and a sleeping
     * thread whose id no longer matches exits without posting. logout resets it to 0.
     */
    private static long refreshId = 0;


    /**
     * One-shot latch for automatic login. After either isAutoLogin overload sets it, both
     * overloads return false for the rest of the process.
     */
    private static boolean AUTO_LOGIN_COMPLETE = false;

    /**
     * Whether the push-token reports have already been sent in this process. onLoginSuccess sends
     * them on the first login even when the user id has not changed.
     */
    private static boolean FIREBASE_TOKEN_IS_PUSH = false;

    // 第三方登入類別無法運行時關閉對應的登入方式
    private static void disableUnavailableLoginTypes() {
        // Index 0 of the trace is getStackTrace itself and index 1 is this method, so index 2 is
        // the frame of whoever called this method. That frame is passed to every isClassRun check.
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        // These checks only switch providers off and never on, so this method must run after the
        // switches have been filled from the server or from the defaults. Otherwise the next fill
        // would switch a provider back on.
        if (!GoogleApi.getInstance().isClassRun(element)) {
            BlackLog.showLogW("GoogleApiLogin -> false , So chang to No Open Google");
            TempState.LoginPlatformsWithGuest.GOOGLE = false;
        }
        if (!FacebookApi.getInstance().isClassRun(element)) {
            BlackLog.showLogW("FacebookApiLogin -> false , So chang to No Open Facebook");
            TempState.LoginPlatformsWithGuest.FACEBOOK = false;
        }
        if (!TwitterApi.getInstance().isClassRun(element)) {
            BlackLog.showLogW("TwitterApiLogin -> false , So chang to No Open Twitter");
            TempState.LoginPlatformsWithGuest.TWITTER = false;
        }
        if (!NaverApi.getInstance().isClassRun(element)) {
            BlackLog.showLogW("NaverApiLogin -> false , So chang to No Open Naver");
            TempState.LoginPlatformsWithGuest.NAVER = false;
        }
        if (!AmazonApi.getInstance().isClassRun(element)) {
            BlackLog.showLogW("AmazonApiLogin -> false , So chang to No Open Amazon");
            TempState.LoginPlatformsWithGuest.AMAZON = false;
        }
        if (!WechatApi.getInstance().isClassRun(element)) {
            BlackLog.showLogW("WechatApiLogin -> false , So chang to No Open Wechat");
            TempState.LoginPlatformsWithGuest.WECHAT = false;
        }
        if (!HmsApi.getInstance().isClassRun(element)) {
            BlackLog.showLogW("HmsApiLogin -> false , So chang to No Open Hms");
            TempState.LoginPlatformsWithGuest.HMS = false;
        }
    }

    /**
     * Guest login for the app-level guest flow. Unlike login, it also reports activation first. If
     * the term prompt is enabled, the prompt must be accepted once before any request is sent.
     */
    public static void appGuestLogin(final Activity act, final ISDK.Callback<String> callback) {
        LogReportControl.reportActive(act);
        // Drop the previous game and role data and stop the role-online helper before a new
        // identity is set, so reports from the old role cannot carry over to the new login.
        GamInfo.getInstance().clearGamInfo();
        GameRoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper(act);
        // When the crash bulletin pop-up is shown, the bulletin takes the callback and login stops
        // here. No request is made.
        if(BulletinControl.autoShowPopUpCrashBulletinDialog(act,callback)){
            return;
        }
        if (GameConfig.getAppGuestTermPopupControl()) {
            // The acceptance is stored in SharedPreferences, so the terms prompt appears only
            // until the first confirmation on this device. After that, login goes straight to the
            // request.
            boolean isReadTermConfirm = SharedPreferencesControl.getBoolean(act, "App_User_Read_Term_Confirm", false);
            if (isReadTermConfirm) {
                new LoginClient().doAppGuestLogin(act, callback);
                return;
            }

            // Only confirmation stores the flag and logs in. onCancel is empty, so if the user
            // dismisses the prompt the caller's callback receives no result at all.
            PromptDialog.create(act).showDialogWithCallback("prompt_app_user_terms", new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    SharedPreferencesControl.putBoolean(act, "App_User_Read_Term_Confirm", true);
                    new LoginClient().doAppGuestLogin(act, callback);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(ErrorInfo info) {
                    if (callback != null) {
                        callback.onError(info);
                    }
                }
            }).show();
        } else {
            new LoginClient().doAppGuestLogin(act, callback);
        }
    }

    /**
     * Fetches the login-method switches from the server and writes them into TempState.
     * LoginPlatformsWithGuest holds which methods are offered; LoginPlatforms holds the web-login
     * switches. Every outcome ends by logging the switches and running the provider availability
     * check.
     */
    public static void getLoginType(Context context) {
        ConfigInfoEntity.LoginTypeRequest request = new ConfigInfoEntity.LoginTypeRequest(context);
        BlackLog.showLogD("getLoginType is called");
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            private void printLoginSwitches() {
                BlackLog.showLogI("LoginTypeSwitch -> Facebook:" + TempState.LoginPlatformsWithGuest.FACEBOOK + " Google:"
                        + TempState.LoginPlatformsWithGuest.GOOGLE + " Twitter:" + TempState.LoginPlatformsWithGuest.TWITTER
                        + " Naver:" + TempState.LoginPlatformsWithGuest.NAVER + " Guest:" + TempState.LoginPlatformsWithGuest.GUEST
                        + " Wechat:" + TempState.LoginPlatformsWithGuest.WECHAT + " Amazon:" + TempState.LoginPlatformsWithGuest.AMAZON
                        + " Hms:" + TempState.LoginPlatformsWithGuest.HMS);
                BlackLog.showLogI("LoginWebControl -> Facebook:" + TempState.LoginPlatforms.FACEBOOK + " Google:"
                        + TempState.LoginPlatforms.GOOGLE + " Twitter:" + TempState.LoginPlatforms.TWITTER
                        + " Naver:" + TempState.LoginPlatforms.NAVER + " Wechat:" + TempState.LoginPlatforms.WECHAT
                        + " Amazon:" + TempState.LoginPlatforms.AMAZON + " Hms:" + TempState.LoginPlatforms.HMS);
                // Runs after the switches are assigned in every branch, so a provider whose class
                // cannot run stays off whatever the server or GameConfig said.
                disableUnavailableLoginTypes();
            }

            // 使用本地設定的登入方式開關
            private void applyDefaultLoginTypeSwitch() {
                TempState.LoginPlatformsWithGuest.GUEST = GameConfig.getLoginTypeSwitchGuest();
                TempState.LoginPlatformsWithGuest.FACEBOOK = GameConfig.getLoginTypeSwitchFacebook();
                TempState.LoginPlatformsWithGuest.GOOGLE = GameConfig.getLoginTypeSwitchGoogle();
                TempState.LoginPlatformsWithGuest.TWITTER = GameConfig.getLoginTypeSwitchTwitter();
                TempState.LoginPlatformsWithGuest.NAVER = GameConfig.getLoginTypeSwitchNaver();
                TempState.LoginPlatformsWithGuest.WECHAT = GameConfig.getLoginTypeSwitchWechat();
                TempState.LoginPlatformsWithGuest.AMAZON = GameConfig.getLoginTypeSwitchAmazon();
                TempState.LoginPlatformsWithGuest.HMS = GameConfig.getLoginTypeSwitchHms();
            }

            // 使用本地設定的網頁登入開關
            private void applyDefaultLoginWebSwitch() {
                TempState.LoginPlatforms.FACEBOOK = GameConfig.getLoginFacebookWebControl();
                TempState.LoginPlatforms.GOOGLE = GameConfig.getLoginGoogleWebControl();
                TempState.LoginPlatforms.TWITTER = GameConfig.getLoginTwitterWebControl();
                TempState.LoginPlatforms.NAVER = GameConfig.getLoginNaverWebControl();
                TempState.LoginPlatforms.WECHAT = GameConfig.getLoginWechatWebControl();
                TempState.LoginPlatforms.AMAZON = GameConfig.getLoginAmazonWebControl();
                TempState.LoginPlatforms.HMS = GameConfig.getLoginHmsWebControl();
            }

            @Override
            public void onCancel() {
                // On cancel and on error, both groups fall back to the GameConfig values, so
                // TempState is always filled even when the request fails.
                applyDefaultLoginTypeSwitch();
                applyDefaultLoginWebSwitch();
                printLoginSwitches();
            }

            @Override
            public void onError(ErrorInfo info) {
                applyDefaultLoginTypeSwitch();
                applyDefaultLoginWebSwitch();
                printLoginSwitches();
            }

            @Override
            public void onSuccess(String s) {
                ConfigInfoEntity.LoginTypeResponse response = new ConfigInfoEntity.LoginTypeResponse(s);
                // Server values are used only when the reply succeeded and
                // IConfig.getQualificationSafetyControl() is false. In any other case both groups
                // use the local defaults. Example: a successful reply while that control is true
                // still gives the GameConfig switches.
                if (response.isSuccess() && !IConfig.getQualificationSafetyControl()) {
                    // The two JSON sections fall back on their own. A reply with login-type data
                    // but no web data uses server values for the first group and GameConfig values
                    // for the second.
                    if (response.existLoginTypeJson()) {
                        TempState.LoginPlatformsWithGuest.GUEST = response.isOpenGuest();
                        TempState.LoginPlatformsWithGuest.FACEBOOK = response.isOpenFacebook();
                        TempState.LoginPlatformsWithGuest.GOOGLE = response.isOpenGoogle();
                        TempState.LoginPlatformsWithGuest.TWITTER = response.isOpenTwitter();
                        TempState.LoginPlatformsWithGuest.NAVER = response.isOpenNaver();
                        TempState.LoginPlatformsWithGuest.WECHAT = response.isOpenWechat();
                        TempState.LoginPlatformsWithGuest.AMAZON = response.isOpenAmazon();
                        TempState.LoginPlatformsWithGuest.HMS = response.ismOpenHms();
                    } else {
                        BlackLog.showLogE("LoginTypeSwitch -> No ExistLoginTypeJson");
                        applyDefaultLoginTypeSwitch();
                    }
                    if (response.existLoginWebJson()) {
                        TempState.LoginPlatforms.FACEBOOK = response.isOpenFacebookWeb();
                        TempState.LoginPlatforms.GOOGLE = response.isOpenGoogleWeb();
                        TempState.LoginPlatforms.TWITTER = response.isOpenTwitterWeb();
                        TempState.LoginPlatforms.NAVER = response.isOpenNaverWeb();
                        TempState.LoginPlatforms.WECHAT = response.isOpenWechatWeb();
                        TempState.LoginPlatforms.AMAZON = response.isOpenAmazonWeb();
                        TempState.LoginPlatforms.HMS = response.ismOpenHmsWeb();
                    } else {
                        BlackLog.showLogE("LoginWebControl -> No ExistLoginWebJson");
                        applyDefaultLoginWebSwitch();
                    }
                } else {
                    applyDefaultLoginTypeSwitch();
                    applyDefaultLoginWebSwitch();
                }
                printLoginSwitches();
            }
        });
    }


    /**
     * Interactive login. Inside a Facebook cloud-gaming session it goes straight to the "fbcloud"
     * path. Otherwise it opens the login dialog, which is given the caller's callback.
     */
    public static void login(Activity act, final ISDK.Callback<String> callback) {
        GamInfo.getInstance().clearGamInfo();
        GameRoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper(act);
        if(BulletinControl.autoShowPopUpCrashBulletinDialog(act,callback)){
            return;
        }
        if (CloudGameLoginHandler.isRunningInCloud()) {
            login(act, "fbcloud", callback);
        } else {
            LoginDialog.create(act).setCallback(callback).show();
        }
    }

    /**
     * Silent re-login with a known login type. Game, role and online-helper state are cleared only
     * when isAutoLogin is true, so a quick login started for another reason keeps the current game
     * data.
     */
    public static void quickLogin(Activity act, String loginType, final ISDK.Callback<String> callback, boolean isAutoLogin) {
        if(isAutoLogin){
            GamInfo.getInstance().clearGamInfo();
            GameRoleInfo.getInstance().clearRoleData();
            LogReportControl.stopRoleOnlineHelper(act);
        }
        if(BulletinControl.autoShowPopUpCrashBulletinDialog(act,callback)){
            return;
        }
        // Switching on a String throws NullPointerException when loginType is null, so callers
        // must pass a non-null value. Strings that are not listed fall to the guest path.
        switch (loginType) {
            case "facebook":
                new LoginClient().doFacebookQuickLogin(act, callback);
                break;
            case "google":
                new LoginClient().doGoogleQuickLogin(act, callback);
                break;
            case "twitter":
                new LoginClient().doTwitterQuickLogin(act, callback);
                break;
            case "naver":
                new LoginClient().doNaverQuickLogin(act, callback);
                break;
            case "wechat":
                // This type has no separate quick variant here, so the full doWechatLogin flow is
                // used.
                new LoginClient().doWechatLogin(act, callback);
                break;
            case "amazon":
                new LoginClient().doAmazonQuickLogin(act, callback);
                break;
            case "hms":
                //appgallery
                new LoginClient().doHmsQuickLogin(act, callback);
                break;
            case "account":
                new LoginClient().doSdkQuickLogin(act, callback);
                break;
            case "guest":
            default:
                new LoginClient().doGuestLogin(act, callback);
                break;
        }
    }

    /**
     * Login for a named type. Each call makes a new LoginClient, so the attempt's activity,
     * callback and credentials are never shared between attempts. Unknown types and "guest" both
     * use guest login.
     */
    public static void login(Activity act, String loginType, final ISDK.Callback<String> callback) {
        GamInfo.getInstance().clearGamInfo();
        GameRoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper(act);
        if(BulletinControl.autoShowPopUpCrashBulletinDialog(act,callback)){
            return;
        }
        switch (loginType) {
            case "account":
                // Account login has no silent path here. It always shows the login dialog in
                // forced-login mode.
                LoginDialog.create(act).withForcedLogin(callback).show();
                break;
            // Reached from login(act, callback) when CloudGameLoginHandler reports a cloud
            // session, and from callers that pass this type directly.
            case "fbcloud":
                new LoginClient().doFbCloud(act, callback);
                break;
            case "facebook":
                new LoginClient().doFacebookLogin(act, callback);
                break;
            case "google":
                new LoginClient().doGoogleLogin(act, callback);
                break;
            case "twitter":
                new LoginClient().doTwitterLogin(act, callback);
                break;
            case "naver":
                new LoginClient().doNaverLogin(act, callback);
                break;
            case "wechat":
                new LoginClient().doWechatLogin(act, callback);
                break;
            case "amazon":
                new LoginClient().doAmazonLogin(act, callback);
                break;
            case "hms":
                //appgallery
                new LoginClient().doHmsLogin(act, callback);
                break;
            case "guest":
            default:
                new LoginClient().doGuestLogin(act, callback);
                break;
        }
    }

    public static void onLoginCancel(){
        // 取消，不弹出提示
    }

    /**
     * LoginClient.onModelFail always passes false, so nothing in this class clears the stored user
     * on a failed login. Only a caller passing true clears SdkUserInfo.
     */
    public static void onLoginFail(boolean needRemoveUserInfo) {
        if (needRemoveUserInfo) {
            SdkUserInfo.getInstance().clearUserInfo();
        }
    }

    /**
     * Runs when the server accepts a login, before the caller's callback fires. It stores the user
     * in memory and in preferences, restarts token refresh, reports push and lifecycle events, and
     * then restarts the start API.
     */
    public static void onLoginSuccess(final Context context, LoginUserEntity.LoginUserResponse response, String account, String password) {
        String userId = response.getUserId();
        int userType = response.getUserType();
        String nickName = response.getNickName();
        String netPlatformUserId = response.getBindUid();
        String bindMail = response.getBindMail();
        String bindPhone = response.getBindPhone();
        String giftCert = response.getBindGiftCert();
        // 设置 firebase crash unique id
        FirebaseApi.getInstance().setCrashlyticsUserIdentifier(userId);
        // 保存资料
        SdkUserInfo.getInstance().setUserId(userId);
        SdkUserInfo.getInstance().setUserToken(response.getToken());
        SdkUserInfo.getInstance().setUserType(userType);
        SdkUserInfo.getInstance().setNickName(nickName);
        SdkUserInfo.getInstance().setBindUid(netPlatformUserId);
        SdkUserInfo.getInstance().setBindMail(bindMail);
        SdkUserInfo.getInstance().setBindPhone(bindPhone);
        SdkUserInfo.getInstance().setBindGiftCert(giftCert);
        // Records the id of the last successful user. The saved user type below is what logout()
        // and isAutoLogin read later.
        AccountInfoControl.saveLoginSuccessUserId(context, userId);
        // User type 4 is the guest type, the one logout("guest") uses. Its uid is also kept
        // locally by GuestUidControl.
        if (userType == 4) {
            GuestUidControl.saveUidToLocal(context, userId);
        }
        // When both account and password are given, the login counts as an SDK account login, so
        // type 1 is saved regardless of what the server returned and the credentials are stored.
        // Example: account "a" with password "" falls to the first branch and saves the server's
        // type.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            // 登入成功保存 userType
            AccountInfoControl.saveLoginSuccessUserType(context, userType, nickName);
        } else {
            AccountInfoControl.saveLoginSuccessUserType(context, 1, nickName);
            AccountInfoControl.saveAccountData(context, account, password);
            AccountInfoControl.saveLoginInfo(context, account, password);
        }

        // Passes the current time as the token's issue time. A refresh loop that is already
        // running uses this createTime at its next check, since startTokenRefresh replaces
        // createTime before checking the thread.
        LoginControl.startTokenRefresh(context, System.currentTimeMillis());
        //SDK 登入事件
        BlackLog.showLogI("SDK LOGIN REPORT STATE");
        String oldLoginUserId = SharedPreferencesControl.getString(context, "OldLoginUserId", "");
        String newLoginUserId = userId;
        // Push tokens are re-reported when no user was stored before, when the user differs from
        // the stored one (compared ignoring case), or on the first login of this process. Example:
        // same user logging in twice in one run reports only the first time.
        if (TextUtils.isEmpty(oldLoginUserId) || !(oldLoginUserId.equalsIgnoreCase(newLoginUserId)) || FIREBASE_TOKEN_IS_PUSH == false) {
            FIREBASE_TOKEN_IS_PUSH = true;
            LogReportControl.reportFirebasePush(context);
            LogReportControl.reportHmsPush(context);
            SharedPreferencesControl.putString(context,
                    "OldLoginUserId", newLoginUserId);
        }
        //註冊事件
        EventControl.reportRegisterGameAccount(context);
        //首次激活後5天內登入≧2次
        EventControl.reportLoginTwiceWithin5DaysFromActivation(context);
        //首次激活後的第7日登入
        EventControl.reportLoginAfter7DaysFromActivation(context);
        //單日登入≧5次
        EventControl.reportFiveLoginsInDay(context);

        BlackLog.showLogI("SDK LOGIN REPORT END");

        // 重新请求 start api
        LogReportControl.reRequestStart(context);
        AccountInfoControl.init(context);

    }

    /**
     * Always replaces createTime, even when a loop already exists. A new thread starts only when
     * refreshThread is null, so at most one loop started here runs at a time.
     */
    private static void startTokenRefresh(Context context, long createTime) {

        LoginControl.createTime = createTime;
        if(refreshThread == null ){
            refreshThread = new Thread(()->{
                runRefreshTokens(context);
            });
            if(!refreshThread.isAlive()){
                refreshThread.start();
            }
        }
    }


    private static void runRefreshTokens(Context context) {
        refreshTokens(context);
    }

    /**
     * Polling loop running on refreshThread. When the token's age reaches
     * StorageConfig.DURATION_1_HOUR it posts a refresh; otherwise it sleeps
     * StorageConfig.DURATION_5_MIN and calls itself again. Each callback clears refreshThread and,
     * on a non-success outcome, may start a fresh loop.
     */
    private static void refreshTokens(Context context){
        try{
            // createTime 0 is the logged-out signal. The loop ends here and releases the thread
            // field, so a later login can start a new one.
            if(createTime == 0 ){
                if(refreshThread != null){
                    refreshThread.interrupt();
                    refreshThread = null;
                }
                return;
            }

            // Age of the current token in milliseconds, measured from the time last given to
            // startTokenRefresh.
            long result = System.currentTimeMillis() - createTime;
            BlackLog.showLogE("refreshTokens -> LoginControl.createTime:"+createTime);
            BlackLog.showLogE("refreshTokens -> LoginControl.result:"+result);

            if(StorageConfig.DURATION_1_HOUR <= result ){
                // The request carries createTime, the issue time the token's age is measured from.
                LoginUserEntity.RefreshTokenRequest mod = new LoginUserEntity.RefreshTokenRequest(context, createTime);
                RequestControl.getInstance().doPost(mod, new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        if (refreshThread != null) {
                            refreshThread.interrupt();
                            refreshThread = null;
                        }
                        // createTime is unchanged here, so the retry waits five minutes before the
                        // new thread's first check, which then posts again.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> startTokenRefresh(context, createTime), StorageConfig.DURATION_5_MIN);

                    }

                    @Override
                    public void onSuccess(String s) {
                        BaseEntity.Response response = new LoginUserEntity.RefreshTokenResponse(s);
                        // The thread field is cleared before the restart, so the startTokenRefresh
                        // call below can create a new thread instead of finding the old one.
                        if (refreshThread != null) {
                            refreshThread.interrupt();
                            refreshThread = null;
                        }

                        // A new loop begins from now, so the next refresh posts once another
                        // StorageConfig.DURATION_1_HOUR has passed. A rejected refresh only logs,
                        // and with refreshThread already null the refresh loop stops until the
                        // next login.
                        if (response.isSuccess()) {
                            startTokenRefresh(context,System.currentTimeMillis());
                        } else {
                            BlackLog.showLogE("refreshToken -> LoginControl.refreshId:"+refreshId+" Fail~");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                // An interrupt during the sleep is caught and the method still calls itself, so an
                // interrupt alone does not end the loop. Only createTime 0 or a posted request
                // does.
                try{
                    BlackLog.showLogE("refreshTokens -> LoginControl.r:false");
                    Thread.sleep(StorageConfig.DURATION_5_MIN);//5分鐘
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
                // Recursive call on the same thread: the loop keeps checking every
                // StorageConfig.DURATION_5_MIN until the threshold is reached or createTime
                // becomes 0.
                LoginControl.refreshTokens(context);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Maps a login-type string to the numeric user type used by logout(act, int). A string that is
     * not listed, including "fbcloud", does nothing. Example: "naver" becomes type 9.
     */
    public static void logout(Activity act, String loginType) {
        CustomLog.showLogI("LoginControl -> logout loginType:" + loginType);
        switch (loginType) {
            case "guest":
                logout(act, 4);
                break;
            case "account":
                logout(act, 1);
                break;
            case "facebook":
                logout(act, 2);
                break;
            case "google":
                logout(act, 3);
                break;
            case "twitter":
                logout(act, 5);
                break;
            case "wechat":
                logout(act, 6);
                break;
            case "amazon":
                logout(act, 7);
                break;
            case "naver":
                logout(act, 9);
                break;
            case "hms":
                logout(act, 11);
                break;
        }
    }

    /**
     * Types 0, 1 and 4 keep their saved user type; any other type resets the saved type to 0 with
     * the name "None", which makes isAutoLogin(context) return false later. Provider sessions are
     * closed only for types 2, 3, 5, 7, 9 and 11.
     */
    public static void logout(Activity act, int userType) {
        CustomLog.showLogI("LoginControl -> logout userType:" + userType);
        if (userType == 0 ||
                userType == 1 ||
                userType == 4) {
        } else {
            AccountInfoControl.saveLoginSuccessUserType(act, 0, "None");
        }

        // Types not listed, such as 10, return before the refresh state is cleared. For type 10
        // the saved type is already 0 at this point, but createTime is left unchanged.
        switch (userType) {
            case 0:
            case 1:
            case 4:
            case 6:
                break;
            case 2:
                FacebookApi.getInstance().logOut(act);
                break;
            case 3:
                GoogleApi.getInstance().logOut(act);
                break;
            case 5:
                TwitterApi.getInstance().logOut(act);
                break;
            case 9:
                NaverApi.getInstance().logOut(act);
                break;
            case 11:
                HmsApi.getInstance().logOut(act);
                break;
            case 7:
                AmazonApi.getInstance().logOut(act);
                break;
            default:
                return;
        }
        // Setting createTime to 0 makes the createTime loop stop at its next check. refreshId 0
        // makes any thread sleeping in scheduleTokenRefresh exit when it wakes.
        refreshId = 0;
        createTime = 0;
    }


    /**
     * Logs out whichever type was last saved as a successful login, so no login type has to be
     * passed in.
     */
    public static void logout(Activity act) {
        logout(act, AccountInfoControl.getLoginSuccessUserType(act));
    }


    /**
     * Returns true at most once per process. The latch is set before the type is checked, so even
     * a false answer uses up the automatic attempt. Only saved types 1, 2, 3, 4, 5, 7, 9, 10 and
     * 11 give true; 0 and 6 do not.
     */
    public static boolean isAutoLogin(Context context) {
        if (AUTO_LOGIN_COMPLETE) {
            return false;
        }
        AUTO_LOGIN_COMPLETE = true;
        int userType = AccountInfoControl.getLoginSuccessUserType(context);
        BlackLog.showLogI("LoginControl", userType);
        switch (userType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlike the overload above, the latch is set only on a match. Example: saved type 3, call
     * with 2 gives false and the latch stays open; a later call with 3 gives true and closes it.
     */
    public static boolean isAutoLogin(Context context, int userType) {
        if (AUTO_LOGIN_COMPLETE) {
            return false;
        }
        int lastLoginUserType = AccountInfoControl.getLoginSuccessUserType(context);
        if (lastLoginUserType == userType) {
            AUTO_LOGIN_COMPLETE = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts a saved user type to the string that login and quickLogin accept. Types 0 and 1
     * both map to "account", and 4 or any unknown value maps to "guest".
     */
    public static String userTypeToLoginType(int userType) {
        switch (userType){
            case 0:
            case 1:
                return "account";
            case 2:
                return "facebook";
            case 3:
                return "google";
            case 5:
                return "twitter";
            case 6:
                return "wechat";
            case 7:
                return "amazon";
            case 9:
                return "naver";
            case 10:
                return "fbcloud";
            case 11:
                return "hms";
            default:
                return "guest";
        }
    }

    /**
     * Opens the binding dialog only while the current user is a guest (type 4). Any other user
     * type gets ERR_USER_TYPE_NOT_GUEST, and with a null callback the call simply does nothing.
     */
    public static void guestBindingPopUp(Activity act,ISDK.Callback<String> callback_){
        if(4 == SdkUserInfo.getInstance().getUserType()){
            LoginDialog.create(act).showWithCallback(callback_).show();
        }else{
            if (callback_ != null) {
                callback_.onError(SdkError.ERR_USER_TYPE_NOT_GUEST);
            }

        }
    }


    /**
     * Runs a single login attempt. Each do* method first stores the activity, the callback and any
     * credentials in these fields; executeLogin's callbacks and onModelSuccess and onModelFail
     * read them later. That is why the statics above always create a new instance for each
     * attempt.
     */
    public static class LoginClient {
        private final String TAG = "";
        private Activity mAct;
        private ISDK.Callback<String> mCallback;
        private String mAccount;
        private String mPassword;

        /**
         * Posts the prepared request and returns the okhttp3.Call from RequestControl. Every
         * outcome ends in onModelSuccess or onModelFail. A reply counts as success only when the
         * parsed LoginUserResponse says so, not merely because the HTTP call worked.
         */
        public final okhttp3.Call executeLogin(BaseEntity.Request loginRequest) {
            BlackLog.showLogD(TAG, "executeLogin() is called");
            return RequestControl.getInstance().doPost(loginRequest, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(info);
                }

                @Override
                public void onSuccess(String entityString) {
                    LoginUserEntity.LoginUserResponse object = new LoginUserEntity.LoginUserResponse(entityString);
                    if (object.isSuccess()) {
                        onModelSuccess(object);
                    } else {
                        onModelFail(object.getError());
                        try {
                            // For requests of type ThirdLoginRequestData, a server rejection also
                            // clears the stored web access token for that open type, so the next
                            // attempt cannot reuse it. Any exception from this cleanup is ignored,
                            // so the failure report above is unaffected.
                            if (loginRequest instanceof LoginUserEntity.ThirdLoginRequestData) {
                                String loginPlatformType =
                                        ((LoginUserEntity.ThirdLoginRequestData) loginRequest).getOpenType();
                                WebLoginControl.clearAccessTokenBy(mAct, loginPlatformType);
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onCancel() {
                    onModelFail(SdkError.ERR_TASK_CANCEL);
                }
            });
        }


        /**
         * Runs the shared success handling first, so stored user data and token refresh are ready
         * before the caller sees the token. The float ball and bulletin steps run only when a
         * callback is present.
         */
        public void onModelSuccess(LoginUserEntity.LoginUserResponse object) {
            onLoginSuccess(mAct, object, mAccount, mPassword);
            if (mCallback != null) {
                mCallback.onSuccess(object.getToken());
                FloatBallControl.afterLogin();
                BulletinControl.getBulletinConfigInfo(mAct);
            }
        }

        /**
         * Chooses the feedback by error state: a network toast for a null response, only a log for
         * a cancelled task, the invalid-credentials prompt for state 102, and a toast with the
         * error message for anything else. All of these then reach the callback and the
         * login-error report.
         */
        public void onModelFail(ErrorInfo info) {
            if (SdkError.ERR_RESPONSE_NULL.getState() == info.getState()) {
                BlackLog.showLogE("response is null");
                CustomLog.Toast(mAct, R.string.vsdk_network_error);
            } else if (SdkError.ERR_TASK_CANCEL.getState() == info.getState()) {
                BlackLog.showLogE("user cancel the task");
            } else if (102 == info.getState()) {
                // The two Google in-progress and null-result states skip the toast and return
                // early, so they are not sent to reportLoginError. The callback still receives the
                // error.
                PromptDialog.create(mAct).showInvalidCredentials().show();
            } else if(info.getState() == SdkError.ERR_GP_LOGIN_CURRENTLY_IN_PROGRESS.getState() || SdkError.ERR_GP_LOGIN_RESULT_NULL.getState() == info.getState()){
                // google login 登入失敗都不會積極清除 user
                onLoginFail(false);
                if (mCallback != null) {
                    mCallback.onError(info);
                }
                return;
            } else {
                CustomLog.Toast(mAct, info.getMsg());
            }

            onLoginFail(false);
            if (mCallback != null) {
                mCallback.onError(info);
            }

            LogReportControl.reportLoginError(mAct, info);
        }

        /**
         * Silent login with the account and password from the last successful login.
         * CheckUtil.checkUID decides whether the saved account is sent as a uid login or as a
         * platform login. Keeping mAccount and mPassword lets onLoginSuccess save them as a type 1
         * login again.
         */
        public void doSdkQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doSdkQuickLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = AccountInfoControl.getLastLoginSuccessAccount(act);
            mPassword = AccountInfoControl.getLastLoginSuccessPwd(act);
            if (CheckUtil.checkUID(mAccount)) {
                executeLogin(new LoginUserEntity.UidLoginRequest(act, mAccount, mPassword));
            } else {
                executeLogin(new LoginUserEntity.PlatformLoginRequest(act, mAccount, mPassword));
            }
        }

        /**
         * Guest login with null credentials, so onLoginSuccess saves the server's user type rather
         * than 1.
         */
        public void doGuestLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doGuestLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            executeLogin(new LoginUserEntity.ThirdLoginRequestData(act));
        }


        /**
         * Same as doGuestLogin, but the request is built with the extra true flag used by the
         * app-guest flow.
         */
        public void doAppGuestLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doAppGuestLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, true));
        }


        /**
         * Gets a credential from FacebookCloudApi and, on success, sends it as a third-party login
         * with open type "fbcloud". Errors and cancellation are wrapped in new ErrorInfo codes
         * before onModelFail.
         */
        public void doFbCloud(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doFbCloud() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            FacebookCloudApi.getInstance().login(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(new ErrorInfo(-1005, info != null ? info.toString() : "Null"));
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "fbcloud", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1006, String.format(MSG_USER_CANCEL_LOGIN, "fbCloud")));
                }
            });
        }

        public void doFacebookLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doFacebookLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;

            // The silent path is taken only when this provider was the last saved login type and
            // the auto-login latch is still open. Otherwise the interactive sign-in starts.
            if (isAutoLogin(act, 2)) {
                doFacebookQuickLogin(act, callback);
            } else {
                FacebookApi.getInstance().startLogin(act, new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        onModelFail(new ErrorInfo(-1003, info != null ? info.toString() : "Null"));
                    }

                    @Override
                    public void onSuccess(String message) {
                        executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "facebook", message));
                    }

                    @Override
                    public void onCancel() {
                        // A cancel while the provider still reports a session closes that session
                        // and, after one second, calls doFacebookLogin again. The sleep runs on a
                        // separate thread so the UI thread is not blocked, and the retry itself
                        // runs on the UI thread.
                        if (FacebookApi.getInstance().isLogin(act)) {
                            FacebookApi.getInstance().logOut(act);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //等待1秒鐘後重新登入
                                        Thread.sleep(1000);
                                        act.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                doFacebookLogin(act, callback);
                                            }
                                        });
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            onModelFail(new ErrorInfo(-1003, String.format(MSG_USER_CANCEL_LOGIN, "Facebook")));
                        }
                    }
                });
            }
        }

        /**
         * Silent variant with no user interaction.
         */
        public void doFacebookQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doFacebookQuickLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            FacebookApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(new ErrorInfo(-1003, info != null ? info.toString() : "Null"));
                    // After the failure is reported, the provider is logged out through
                    // logout(act, "facebook"). That resets the saved user type to 0, so
                    // isAutoLogin will not pick this silent path again.
                    logout(mAct, "facebook");
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "facebook", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1003, String.format(MSG_USER_CANCEL_LOGIN, "Facebook")));
                }
            });
        }

        /**
         * Same pattern as doFacebookLogin: a silent path when the last saved type is 5 and the
         * latch is open, and otherwise an interactive sign-in whose credential is posted with open
         * type "twitter".
         */
        public void doTwitterLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doTwitterLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;

            if (isAutoLogin(act, 5)) {
                doTwitterQuickLogin(act, callback);
            } else {
                TwitterApi.getInstance().startLogin(act, new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        onModelFail(new ErrorInfo(-1007, info != null ? info.toString() : "Null"));
                    }

                    @Override
                    public void onSuccess(String message) {
                        executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "twitter", message));
                    }

                    @Override
                    public void onCancel() {
                        onModelFail(new ErrorInfo(-1007, String.format(MSG_USER_CANCEL_LOGIN, "Twitter")));
                    }
                });
            }
        }

        public void doTwitterQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doTwitterQuickLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            TwitterApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(new ErrorInfo(-1007, info != null ? info.toString() : "Null"));
                    // After a failed silent sign-in the saved type is reset and the provider
                    // session closed, so the next attempt is interactive.
                    logout(mAct, "twitter");
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "twitter", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1007, String.format(MSG_USER_CANCEL_LOGIN, "Twitter")));
                }
            });
        }

        /**
         * The silent path is used for saved type 9. Otherwise NaverApi's interactive sign-in
         * supplies the credential for a third-party login request.
         */
        public void doNaverLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doNaverLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            if (isAutoLogin(act, 9)) {
                doNaverQuickLogin(act, callback);
            } else {
                NaverApi.getInstance().startLogin(act, new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        onModelFail(new ErrorInfo(-1008, info != null ? info.toString() : "Null"));
                    }

                    @Override
                    public void onSuccess(String message) {
                        executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "naver", message));
                    }

                    @Override
                    public void onCancel() {
                        onModelFail(new ErrorInfo(-1008, String.format(MSG_USER_CANCEL_LOGIN, "Naver")));
                    }
                });
            }
        }

        public void doNaverQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doNaverQuickLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            NaverApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(new ErrorInfo(-1008, info != null ? info.toString() : "Null"));
                    logout(mAct, "naver");
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "naver", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1008, String.format(MSG_USER_CANCEL_LOGIN, "Naver")));
                }
            });
        }

        /**
         * The silent path is used for saved type 3. Otherwise GoogleApi's interactive sign-in
         * runs, and its credential is posted with open type "google".
         */
        public void doGoogleLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doGoogleLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            if (isAutoLogin(act, 3)) {
                doGoogleQuickLogin(act, callback);
            } else {
                GoogleApi.getInstance().startLogin(act, new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        // An in-progress error is passed through unchanged so onModelFail can
                        // recognise its state and take the early-return branch. Other errors are
                        // wrapped in a new ErrorInfo.
                        if(info.getState() == SdkError.ERR_GP_LOGIN_CURRENTLY_IN_PROGRESS.getState()){
                            onModelFail(info);
                        }else{
                            onModelFail(new ErrorInfo(-1004, info != null ? info.toString() : "Null"));
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        LoginUserEntity.ThirdLoginRequestData res = new LoginUserEntity.ThirdLoginRequestData(act, "google", message);
                        executeLogin(res);
                    }

                    @Override
                    public void onCancel() {
                        onModelFail(new ErrorInfo(-1004, String.format(MSG_USER_CANCEL_LOGIN, "Google")));
                    }
                });
            }
        }

        public void doGoogleQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doGoogleQuickLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            GoogleApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    // A null-result error keeps its original state for the same early-return
                    // branch in onModelFail. The logout below then runs for every error.
                    if(info.getState() == SdkError.ERR_GP_LOGIN_RESULT_NULL.getState()){
                        onModelFail(info);
                    }else{
                        onModelFail(new ErrorInfo(-1004, info != null ? info.toString() : "Null"));
                    }
                    logout(mAct, "google");
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "google", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1004, String.format(MSG_USER_CANCEL_LOGIN, "Google")));
                }
            });
        }

        /**
         * This sign-in has no isAutoLogin check, so every call, including quickLogin("wechat"),
         * starts the interactive flow.
         */
        public void doWechatLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doWechatLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            WechatApi.getInstance().startLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(new ErrorInfo(-1005, info != null ? info.toString() : "Null"));
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "wechat", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1005, String.format(MSG_USER_CANCEL_LOGIN, "Wechat")));

                }
            });
        }

        /**
         * The silent path is used for saved type 7. Otherwise AmazonApi's interactive sign-in runs
         * and its credential is posted with open type "amazon".
         */
        public void doAmazonLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doAmazonLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            if (isAutoLogin(act, 7)) {
                doAmazonQuickLogin(act, callback);
            } else {
                AmazonApi.getInstance().startLogin(act, new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        onModelFail(new ErrorInfo(-1006, info != null ? info.toString() : "Null"));
                    }

                    @Override
                    public void onSuccess(String message) {
                        executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "amazon", message));
                    }

                    @Override
                    public void onCancel() {
                        onModelFail(new ErrorInfo(-1006, String.format(MSG_USER_CANCEL_LOGIN, "Amazon")));
                    }
                });
            }
        }

        public void doAmazonQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doAmazonQuickLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            AmazonApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(new ErrorInfo(-1006, info != null ? info.toString() : "Null"));
                    logout(mAct, "amazon");
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "amazon", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1006, String.format(MSG_USER_CANCEL_LOGIN, "Amazon")));
                }
            });
        }

        /**
         * The silent path is used for saved type 11. Otherwise HmsApi's interactive sign-in
         * supplies a credential posted with open type "hms".
         */
        public void doHmsLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doHmsLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            if (isAutoLogin(act, 11)) {
                doHmsQuickLogin(act, callback);

            } else {
                HmsApi.getInstance().startLogin(act, new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        onModelFail(new ErrorInfo(-1006, info != null ? info.toString() : "Null"));
                    }

                    @Override
                    public void onSuccess(String message) {
                        executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "hms", message));
                    }

                    @Override
                    public void onCancel() {
                        onModelFail(new ErrorInfo(-1006, String.format(MSG_USER_CANCEL_LOGIN, "Hms")));
                    }
                });
            }
        }

        public void doHmsQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doHmsQuickLogin() is called");
            mAct = act;
            mCallback = callback;
            mAccount = null;
            mPassword = null;
            HmsApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo info) {
                    onModelFail(new ErrorInfo(-1003, info != null ? info.toString() : "Null"));
                    // The error is reported first and the saved type is reset afterwards, so the
                    // callback sees the failure before logout runs.
                    logout(mAct, "hms");
                }

                @Override
                public void onSuccess(String message) {
                    executeLogin(new LoginUserEntity.ThirdLoginRequestData(act, "hms", message));
                }

                @Override
                public void onCancel() {
                    onModelFail(new ErrorInfo(-1003, String.format(MSG_USER_CANCEL_LOGIN, "Facebook")));
                }
            });
        }

    }


    /**
     * Refresh timer that uses a generation id instead of a shared thread. Each call records its
     * id, sleeps delayTime on a new thread, and posts only if no newer call or logout changed
     * refreshId. A failed request retries after 200000 ms; a successful refresh is followed by
     * another one after StorageConfig.DURATION_1_HOUR.
     */
    private static void scheduleTokenRefresh(Context context, long refreshid, long delayTime) {
        BlackLog.showLogD("refreshTokens -> LoginControl.refreshId:"+refreshId
                        +" refreshId:"+refreshid+" delayTime:"+delayTime);
        refreshId = refreshid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(delayTime);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }

                // Example: a call with id A is followed by one with id B. When A's thread wakes,
                // refreshId is B, so it exits and only B's thread posts. After logout, refreshId
                // is 0 and every sleeping thread exits.
                if(refreshId != refreshid){
                    BlackLog.showLogE("refreshTokens -> LoginControl.refreshId:" +refreshId+" != Thread.refreshId:"+refreshid);
                    return;
                }


                // This request is built from the context alone, without the createTime value the
                // other refresh loop passes.
                LoginUserEntity.RefreshTokenRequest mod = new LoginUserEntity.RefreshTokenRequest(context);
                RequestControl.getInstance().doPost(mod,new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        scheduleTokenRefresh(context, System.currentTimeMillis(),200000L);

                    }

                    @Override
                    public void onSuccess(String s) {

                        BaseEntity.Response response = new LoginUserEntity.RefreshTokenResponse(s);

                        // A rejected refresh only logs and schedules nothing more, so this chain
                        // ends until something calls scheduleTokenRefresh again.
                        if (response.isSuccess()) {
                            scheduleTokenRefresh(context,System.currentTimeMillis(),StorageConfig.DURATION_1_HOUR);
                        } else {
                            BlackLog.showLogE("refreshToken -> LoginControl.refreshId:"+refreshId+" Fail~");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }).start();
    }

}
