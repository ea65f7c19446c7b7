/*
 * Declares the operations a game calls on the SDK core. These cover Activity and Application
 * lifecycle hooks, login and guest-account flows, payment and subscription calls, sharing, role
 * and server reports, dialogs, splash screens, ads, screen recording and translation. Many
 * operations answer through an ISDK.Callback or one of ISDK's listener types, while the rest
 * return a boolean or a value directly. login, getProducts, requestPermissions, splashPopUp and
 * fbSharePhoto are overloaded, so the argument types select the variant.
 */
package com.welnemex.sdk.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK 核心接口, 由 core.Core 实现
 */
public interface ICore {

    /**
     * The version is exposed two ways, as text from getVersionDate and as an int from
     * getVersionCode, and both return directly.
     */
    String getVersionDate();

    int getVersionCode();

    /**
     * The four WXAPIEvent methods take the Activity first. OnCreate and OnNewIntent also take an
     * IWXAPIEventHandler from the imported open SDK, while OnReq and OnResp take the BaseReq or
     * BaseResp that such a handler receives.
     */
    void WXAPIEventOnCreate(Activity act, Bundle savedInstanceState, IWXAPIEventHandler iwxapiEventHandler);

    void WXAPIEventOnNewIntent(Activity act, Intent intent, IWXAPIEventHandler iwxapiEventHandler);

    void WXAPIEventOnReq(Activity act, BaseReq baseReq);

    void WXAPIEventOnResp(Activity act, BaseResp baseResp);

    /**
     * In this interface, AdsListener appears only among advertReady's parameters. advertShow takes
     * no listener and returns a boolean of its own.
     */
    boolean advertReady(Activity act, ISDK.AdsListener callback);

    boolean advertShow(Activity act);

    void appGuestLogin(Activity act, ISDK.Callback<String> callback);

    void appUserCenterPopUp(Activity act, ISDK.Callback<String> callback);

    /**
     * Takes the Application rather than an Activity, unlike the per-Activity lifecycle hooks
     * further down.
     */
    void applicationOnCreate(Application application);

    void askClearAppGuestInfoPopUp(Activity act, ISDK.Callback<String> callback);

    boolean bulletinDialogPopUp(Activity act);

    boolean bulletinEventDialogPopup(Activity act);

    /**
     * Returns its boolean directly and needs only a Context. askClearAppGuestInfoPopUp, by
     * contrast, needs an Activity and answers through a Callback.
     */
    boolean clearAppGuestInfo(Context ctx);

    boolean dispatchTouchEvent(Activity act, MotionEvent event);

    void exitGameDialogPopUp(Activity act, ISDK.ExitGameCallback callback);

    boolean facePaintingDialogPopup(Activity act);

    boolean fbLikeFanPage(Activity act);

    void fbShareLink(Activity act, int fBShareSceneType, String contentUrl, String hashTag, ISDK.Callback<String> callback);

    void fbShareMedia(Activity act, int fBShareSceneType, List<Bitmap> imageList, List<File> videoFileList, String hashTag, ISDK.Callback<String> callback);

    /**
     * hashTag comes before imageList here, but after the media lists in fbShareMedia.
     */
    void fbSharePhoto(Activity act, int fBShareSceneType, String hashTag, List<Bitmap> imageList, ISDK.Callback<String> callback);

    void fbShareVideo(Activity act, int fBShareSceneType, String contentTitle, String contentDescription, Bitmap previewPhoto, File videoFile, String hashTag, ISDK.Callback<String> callback);

    void feedBackDialogPopUp(Activity act);

    void fiveStarPraiseDialogPopUp(Activity act);

    void gamDialogPopUp(Activity act);

    AppLaunchDataInfo getAppLaunchDataInfo(Activity act);

    boolean getCurrentRoleVipLevelCompliance();

    /**
     * Returns the link directly. All seven values are Strings in a fixed order, so swapping
     * serverId and roleId would still compile.
     */
    String getGameInviteShareLink(Context ctx, String serverId, String serverName, String roleId, String roleName, String roleLevel, String customInviteCode);

    String getLatestLoginToken(Activity act);

    /**
     * Product details come back as a HashMap<String, String>. The overload further down adds a
     * productType String between the ids and the callback.
     */
    void getProducts(Activity act, ArrayList<String> productIDs, ISDK.Callback<HashMap<String, String>> callback);

    TakeOverClient getTakeOverClient(Activity act);

    void guestBindingPopUp(Activity act, ISDK.Callback<String> callback);

    void hideFloatBall();

    void importTakeOver(Activity act, String loginType, ISDK.Callback<String> callback);

    void importTakeOverCenterPopUp(Activity act, ISDK.Callback<String> callback);

    boolean isShowFloatBall();

    boolean jumpGooglePlaySubsPage(Activity act, String productId);

    /**
     * This form of login takes only the callback. The later overload adds a loginType String
     * before it.
     */
    void login(Activity act, ISDK.Callback<String> callback);

    Bitmap makeSplashBitmap(Activity act);

    Bitmap makeSplashPermissionTipsBitmap(Activity act);

    /**
     * From here through onWindowFocusChanged, each hook takes the Activity and then exactly the
     * parameters of the Activity method with the same name. The hooks that return boolean mirror
     * Activity's boolean returns.
     */
    void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity act);

    void onConfigurationChanged(Activity act, Configuration newConfig);

    void onCreate(Activity act, Bundle savedInstanceState);

    boolean onCreateOptionsMenu(Activity act, Menu menu);

    void onDestroy(Activity act);

    boolean onKeyUp(Activity act, int keyCode, KeyEvent event);

    void onNewIntent(Activity act, Intent intent);

    boolean onOptionsItemSelected(Activity act, MenuItem item);

    void onPause(Activity act);

    void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity act);

    void onRestoreInstanceState(Activity act, Bundle savedInstanceState);

    void onResume(Activity act);

    void onSaveInstanceState(Activity act, Bundle outState);

    void onStart(Activity act);

    void onStop(Activity act);

    boolean onTouchEvent(Activity act, MotionEvent event);

    void onWindowAttributesChanged(Activity act, WindowManager.LayoutParams params);

    void onWindowFocusChanged(Activity act, boolean hasFocus);

    void openCustomerServicePage(Activity act);

    boolean openFacebookPage(Activity act, String facebookUrl);

    boolean openGooglePlayStore(Activity act);

    void openInAppGooglePlayReviews(Activity act);

    void openLinks(Activity act, String pageUrl);

    void openLinksInApp(Activity act, String pageUrl);

    boolean openMoreGame(Activity act);

    void openNaverHome(Activity act);

    void openPageFullScreen(Activity act, String pageUrl);

    void openReaPacketEvent(Activity act);

    /**
     * payInApp, paySubs and paySubsPriceChange share one list of fifteen Strings after the
     * Activity. Because every one is a String, the compiler cannot catch two arguments passed in
     * the wrong order.
     */
    void payInApp(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String cpTradeSn, String extData, ISDK.Callback<String> callback);

    void paySubs(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String cpTradeSn, String extData, ISDK.Callback<String> callback);

    /**
     * This is the payInApp list with currentProductId inserted between productName and cpTradeSn,
     * making sixteen Strings. An argument list written for the other pay methods therefore does
     * not fit here unchanged.
     */
    void paySubsChange(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String currentProductId, String cpTradeSn, String extData, ISDK.Callback<String> callback);

    void paySubsPriceChange(Activity act, String amount, String currencyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productID, String productName, String cpTradeSn, String extData, ISDK.Callback<String> callback);

    /**
     * quickLogin takes a channel String, while the login overload below takes a loginType String,
     * and both answer through Callback<String>.
     */
    void quickLogin(Activity act, String channel, ISDK.Callback<String> callback);

    void login(Activity act, String loginType, ISDK.Callback<String> callback);

    /**
     * RecordListener declares no methods, so the boolean returned here is this call's only direct
     * result. The pause, resume, start and stop calls return nothing.
     */
    boolean recordScreenInit(Activity act, ISDK.RecordListener callback);

    void recordScreenPause(Activity act);

    void recordScreenResume(Activity act);

    void recordScreenStart(Activity act);

    void recordScreenStop(Activity act);

    /**
     * The seven role reports share one signature: a Context, then gameName, serverId, serverName,
     * roleId, roleName and roleLevel, then the callback.
     */
    void reportRoleCompleteAllDailyTask(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback);

    void reportRoleCompleteNewbie(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback);

    void reportRoleCreate(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback);

    void reportRoleEnter(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback);

    void reportRoleJoinGameGuild(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback);

    void reportRoleLevelUp(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback);

    void reportRoleQuit(Context ctx, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, ISDK.Callback<String> callback);

    /**
     * The two server reports replace the role fields with serverOpenTime, which follows
     * serverName.
     */
    void reportServerEnter(Context ctx, String gameName, String serverId, String serverName, String serverOpenTime, ISDK.Callback<String> callback);

    void reportServerSelect(Context ctx, String gameName, String serverId, String serverName, String serverOpenTime, ISDK.Callback<String> callback);

    /**
     * The overload further down puts requestCode before the permissions, and a rationale String
     * and an isNecessary flag after them.
     */
    void requestPermissions(Activity act, String[] permissions, ISDK.Callback<String> callback);

    /**
     * smallIconResId is a resource id. This call needs only a Context and returns its boolean
     * directly.
     */
    boolean sendLocalNotification(Context ctx, int smallIconResId, String title, String desc);

    void setCustomerRedPointListener(ISDK.CustomerRedPointListener customerRedPointListener);

    void setDebug(boolean isDebug);

    void setFacePaintingCallback(ISDK.Callback<String> callback);

    /**
     * SubmitCpTradeSnListener's only method returns an OrderInfo synchronously, so the game's
     * implementation must have the OrderInfo ready before it returns.
     */
    void setSubmitCpTradeSnFlow(ISDK.SubmitCpTradeSnListener submitCpTradeSnListener);

    void shareLinkDialogPopUp(Activity act, String linkUrl, File imgFile, String title, String content, String hashTag, String extInfo, ISDK.Callback<String> callback);

    void sharePhotoDialogPopUp(Activity act, File imgFile, String content, String hashTag, ISDK.Callback<String> callback);

    void shareTextDialogPopUp(Activity act, String content, String hashTag, ISDK.Callback<String> callback);

    void shareVedioDialogPopUp(Activity act, File videoFile, File imgFile, String title, String content, String hashTag, ISDK.Callback<String> callback);

    boolean showFloatBall();

    /**
     * splashPopUp has three forms that differ only in the third argument: none, an int resID, or a
     * String bitmapResName.
     */
    void splashPopUp(Activity act, long showTime, ISDK.SplashListener listener);

    void splashRecoUp(Activity act);

    void subsServiceTermPopUp(Activity act, ISDK.Callback<String> callback);

    /**
     * translateInit reports through InitListener's single boolean, and translateText delivers a
     * String[] through Callback<String[]>.
     */
    void translateInit(Context ctx, ISDK.InitListener initListener);

    void translateText(Context ctx, String[] entryText, String tarLanguage, ISDK.Callback<String[]> callback);

    /**
     * Takes hashtags as a String[], whereas the other share methods take a single hashTag String.
     */
    void twComposeTweets(Activity act, String tweetText, Bitmap bitmap, String[] hashtags, boolean isDarkTheme, ISDK.Callback<String> callback);

    void userServiceTermPopUp(Activity act, ISDK.Callback<String> callback);

    /**
     * The wxShare methods take an int scene after the Activity, and every one except wxShareText
     * also takes a Bitmap.
     */
    void wxShareImage(Activity act, int scene, Bitmap bitmap, ISDK.Callback<String> callback);

    void wxShareMiniProgram(Activity act, int scene, String webpageUrl, String userName, String path, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback);

    void wxShareMusic(Activity act, int scene, String musicUrl, String musicLowBandUrl, String musicTitle, String musicDesc, Bitmap bitmap, ISDK.Callback<String> callback);

    void wxShareText(Activity act, int scene, String text, ISDK.Callback<String> callback);

    void wxShareVideo(Activity act, int scene, String url, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback);

    void wxShareWebpage(Activity act, int scene, String webpageUrl, String mediaTagName, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback);

    void getProducts(Activity act, ArrayList<String> productIDs, String productType, ISDK.Callback<HashMap<String, String>> callback);

    void requestPermissions(Activity act, int requestCode, String[] permissions, String rationale, boolean isNecessary, ISDK.Callback<String> callback);

    void splashPopUp(Activity act, long showTime, int resID, ISDK.SplashListener listener);

    /**
     * This overload takes a List<File> before hashTag, while the earlier fbSharePhoto takes
     * hashTag and then a List<Bitmap>. Putting the parameters in different positions keeps the
     * erased signatures distinct.
     */
    void fbSharePhoto(Activity act, int fBShareSceneType, List<File> imageList, String hashTag, ISDK.Callback<String> callback);

    void splashPopUp(Activity act, long showTime, String bitmapResName, ISDK.SplashListener listener);
}
