/*
 * Routes the SDK's Facebook features through one lazily created singleton: event logging, login,
 * sharing, deferred app links and activity results. Almost every public method first passes the
 * caller's stack frame to isClassRun, which checks a fixed set of Facebook and related classes and
 * is also false when loading them throws. When it is false, the method returns or reports
 * ERR_FB_MISS_FRAME. Login-related calls first read TempState.LoginPlatforms.FACEBOOK and, when it
 * is set, hand off to WebLoginControl under the key "facebook". Share calls run a one-time
 * user-type check, which may log the user out, before FacebookShareHelper takes over.
 */
package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLink;
import bolts.Task;

import com.ixbevia.tools.log.BlackLog;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.all.All;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.applinks.AppLinks;
import com.facebook.login.Login;
import com.facebook.messenger.Messenger;
import com.facebook.share.ShareApi;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.thirdparty.facebook.login.FacebookLoginHelper;
import com.welnemex.sdk.core.thirdparty.facebook.share.FacebookShareHelper;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;
import java.util.Currency;
import java.util.List;

/**
 * @extend BaseThirdPartyApi
 * @implements 1.Facebook登录接口 2.Facebook分享接口 3.事件追踪延迟深层链接
 */
public class FacebookApi extends BaseThirdPartyApi {
    /**
     * Log tag used by every BlackLog call in this class.
     */
    public final static String TAG = "FacebookApi";

    /**
     * Names of custom app events logged here; PAY_IN_SDK is written by eventsLogger_PAY_IN_SDK.
     */
    public interface EventNames {
        String PAY_IN_SDK = "pay_in_sdk";
    }

    /**
     * Filled once by getInstance and shared by all callers, so sessionCheckPending is effectively
     * process-wide.
     */
    private static FacebookApi instance;

    /**
     * Stays true until the first share call reaches logOutIfWrongUserType; after that the
     * user-type check is never repeated for this singleton.
     */
    private boolean sessionCheckPending = true;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private FacebookApi() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an object.
     */
    public static FacebookApi getInstance() {
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookApi();
                }
            }
        }

        return instance;
    }

    /**
     * 添加事件到AppEventsLogger来追踪。
     *
     * @param context
     * @param event_name   事件名称
     * @param value_to_sum 事件值
     * @param parameters   事件参数
     */
    public void AddEventsLogger(Context context, String event_name,
                                double value_to_sum, Bundle parameters) {
        // Index 2 of the current thread's stack trace is the frame that called this method (0 is
        // getStackTrace, 1 is this method), and isClassRun receives that caller frame; every gated
        // method below uses the same idiom.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // A null context or an empty event name is dropped inside logCustomEvent.
        logCustomEvent(context, event_name, value_to_sum, parameters);
    }

    /**
     * 自定义事件上报 sdk支付成功：pay_in_sdk&充值成功：fb_mobile_purchase
     *
     * @param context
     * @param value_to_sum
     * @param currency
     * @param parameter
     */
    public void eventsLogger_PAY_IN_SDK(Context context, double value_to_sum,
                                         Currency currency, Bundle parameter) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Without a currency there is no code to attach, so neither the custom event nor the
        // purchase event is logged.
        if (context == null || currency == null) {
            return;
        }
        // A caller-supplied bundle is the same object, so the currency key is written into the
        // caller's bundle; a null bundle is replaced by a fresh one.
        Bundle bundle = parameter;
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Example: value_to_sum 4.99 with the USD Currency stores "USD" under the currency
        // parameter, then both events below are logged with 4.99 and this bundle.
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
                currency.getCurrencyCode());
        logCustomEvent(context, FacebookApi.EventNames.PAY_IN_SDK,
                value_to_sum, bundle);
        BlackLog.showLogI(
                TAG,
                "eventsLogger_PAY_IN_SDK event_name = "
                        + FacebookApi.EventNames.PAY_IN_SDK
                        + " value_to_sum = " + value_to_sum);
        // The purchase event is logged second with the identical bundle, so both events carry the
        // same currency and caller parameters.
        logPurchaseEvent(context, value_to_sum, bundle);
    }

    public void init(Application application) {
        // Base initialization runs before the class check, so it happens even when the Facebook
        // library is missing.
        super.init();
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG,
                "init - context() ");
        FacebookSdk.setAutoInitEnabled(true);//fbsdk自动初始化
        try {
            BlackLog.showLogD(TAG,
                    "init - Application() ");
            // If full initialization throws, the catch falls back to sdkInitialize with the
            // Application; activateApp then runs in both cases.
            FacebookSdk.fullyInitialize();
        }catch (Exception e){
            FacebookSdk.sdkInitialize(application);
        }
        // Starts app-activation logging for this Application; onStop pairs with it through
        // onContextStop.
        AppEventsLogger.activateApp(application);
    }

    /**
     * Deffered App Linking
     */
    public void onCreate(Activity this_activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (this_activity == null) {
            return;
        }
        try {
            // The deferred link is fetched, but the completion handler discards the result; any
            // exception from the fetch is only printed.
            AppLinkData.fetchDeferredAppLinkData(this_activity,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(
                                AppLinkData appLinkData) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clazz arguments from callers are ignored, because this override always checks its own
     * fixed list, which includes a ZXing class. A NoClassDefFoundError or Exception from loading
     * them is logged as a warning and becomes false.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... clazz) {
        try {
            return super.isClassRun(stackTraceElement,
                    All.class, AppLinks.class,
                    FacebookActivity.class, FacebookSdk.class,
                    Login.class, Messenger.class,
                    ShareApi.class,AppLink.class,
                    Task.class, com.google.zxing.FormatException.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    public boolean isLogin(Context context) {
        // In web-login mode the answer comes from WebLoginControl and the native class check is
        // skipped entirely.
        if (TempState.LoginPlatforms.FACEBOOK) {
            return WebLoginControl.isLogin(context,
                    "facebook");
        }
        // Missing Facebook classes are treated as not logged in.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        return FacebookLoginHelper.getInstance().isLogin();
    }

    public void logOut(Context context) {
        // Web-login mode logs out only through WebLoginControl and does not touch
        // FacebookLoginHelper.
        if (TempState.LoginPlatforms.FACEBOOK) {
            WebLoginControl.logOut(context,
                    "facebook");
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        FacebookLoginHelper.getInstance().logOut();
    }

    /**
     * FB Activity回调处理，分发到登录与分享
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity mactivity, int requestCode,
                                 int resultCode, Intent data) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // The log call is wrapped so that a failure while building the message, for example from
        // data.toString(), cannot stop the dispatch below.
        try {
            BlackLog.showLogD(TAG,
                    "onActivityResult() requestCode:" + requestCode
                            + " resultCode:" + resultCode + " data:" + (data == null ? "null" : data.toString()));
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "onActivityResult -> Exception : " + e.toString());
        }
        // Every result goes to both helpers, login first and then share; nothing here filters by
        // requestCode.
        FacebookLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 收尾
     *
     * @param this_activity
     */
    public void onStop(Activity this_activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG,
                "onStop()");
        // Counterpart of activateApp in init.
        AppEventsLogger.onContextStop();
    }

    /**
     * 快速登陆
     * listener 结果监听器
     */
    public void quickLogin(Activity mactivity, ISDK.Callback<String> listener) {
        // Web-login mode returns before the class check, so it works without the Facebook library.
        if (TempState.LoginPlatforms.FACEBOOK) {
            WebLoginControl.quickLogin(mactivity,
                    "facebook", listener);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            // A missing library is reported as ERR_FB_MISS_FRAME; with a null listener the call
            // just ends.
            if (listener != null)
                listener.onError(SdkError.ERR_FB_MISS_FRAME);
            return;
        }
        FacebookLoginHelper.getInstance().quickLogin(listener);
    }

    /**
     * Facebook 分享链接
     *
     * @param this_activity
     * @param share_to      分享至哪个平台
     * @param contentTitle  分享标题
     * @param contentUrl    分享连接
     * @param listener      结果监听器
     */
    public void shareLink(Activity this_activity, int share_to,
                          String contentTitle, String contentUrl, ISDK.Callback<String> listener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (listener != null)
                listener.onError(SdkError.ERR_FB_MISS_FRAME);
            return;
        }
        // May log the user out before the first share of this process; see logOutIfWrongUserType.
        logOutIfWrongUserType(this_activity);
        FacebookShareHelper.getInstance().shareLink(this_activity, share_to, contentTitle, contentUrl,
                listener);
    }

    /**
     * Facebook 分享媒体:图片与视频
     *
     * @param this_activity
     * @param share_to      分享至哪个平台
     * @param images        Bitmap图片内容
     * @param videos        视频内容
     * @param caption       图片描述
     * @param listener      结果监听器
     */
    public void shareMedia(Activity this_activity, int share_to,
                           List<Bitmap> images, List<File> videos, String caption,
                           ISDK.Callback<String> listener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (listener != null)
                listener.onError(SdkError.ERR_FB_MISS_FRAME);
            return;
        }
        // Same one-time session check as shareLink, done before the helper starts the share.
        logOutIfWrongUserType(this_activity);
        FacebookShareHelper.getInstance().shareMedia(this_activity, share_to, images,
                videos, caption, listener);
    }

    /**
     * Facebook 分享视频
     *
     * @param this_activity
     * @param share_to      分享至哪个平台
     * @param contentTitle  分享标题
     * @param contentDescription 分享描述
     * @param image         Bitmap图片内容
     * @param videoFile     分享视频文件
     * @param shareHashtag  分享话题
     * @param listener      结果监听器
     */
    public void shareVideo(Activity this_activity, int share_to,
                           String contentTitle, String contentDescription, Bitmap image,
                           File videoFile, String shareHashtag, ISDK.Callback<String> listener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (listener != null)
                listener.onError(SdkError.ERR_FB_MISS_FRAME);
            return;
        }
        logOutIfWrongUserType(this_activity);
        FacebookShareHelper.getInstance().shareVideo(this_activity, share_to, contentTitle, contentDescription,
                image, videoFile, shareHashtag, listener);
    }

    /**
     * 登陆接口
     *
     * @param mactivity activity
     * @param listener  回掉
     */
    public void startLogin(Activity mactivity, ISDK.Callback<String> listener) {
        // This class's TAG goes to WebLoginControl as the fourth argument.
        if (TempState.LoginPlatforms.FACEBOOK) {
            WebLoginControl.startLogin(mactivity,
                    "facebook", TAG, listener);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (listener != null)
                listener.onError(SdkError.ERR_FB_MISS_FRAME);
            return;
        }
        FacebookLoginHelper.getInstance().startLogin(mactivity, listener);
    }

    /**
     * Facebook 分享图片:通过File 方式
     *
     * @param this_activity
     * @param share_to      分享至哪个平台
     * @param image         图片文件
     * @param caption       图片描述
     * @param listener      结果监听器
     */
    public void sharePhoto(Activity this_activity, int share_to,
                           List<File> image, String caption, ISDK.Callback<String> listener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (listener != null)
                listener.onError(SdkError.ERR_FB_MISS_FRAME);
            return;
        }
        logOutIfWrongUserType(this_activity);
        FacebookShareHelper.getInstance().sharePhoto(this_activity, share_to, image, caption,
                listener);
    }

    /**
     * 通过Bitmap 分享
     *
     * @param this_activity
     * @param share_to      分享至哪个平台
     * @param caption       图片描述
     * @param images        Bitmap图片内容
     * @param listener      结果监听器
     */
    public void sharePhoto(Activity this_activity, int share_to,
                           String caption, List<Bitmap> images, ISDK.Callback<String> listener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (listener != null)
                listener.onError(SdkError.ERR_FB_MISS_FRAME);
            return;
        }
        logOutIfWrongUserType(this_activity);
        FacebookShareHelper.getInstance().sharePhoto(this_activity, share_to, caption, images,
                listener);
    }

    /**
     * 添加事件到AppEventsLogger来追踪。
     *
     * @param context
     * @param event_name   事件名称
     * @param value_to_sum 事件值
     * @param parameters   事件参数
     */
    private void logCustomEvent(Context context, String event_name,
                                double value_to_sum, Bundle parameters) {
        // Only context and name are checked; parameters may be null and are passed on as they are.
        if (context == null || TextUtils.isEmpty(event_name))
            return;
        AppEventsLogger.newLogger(context).logEvent(event_name, value_to_sum,
                parameters);
        BlackLog.showLogI(TAG,
                "eventsLogger event_name = " + event_name + " value_to_sum = "
                        + value_to_sum);
    }

    /**
     * No null checks are made here, so callers must supply a non-null context;
     * eventsLogger_PAY_IN_SDK checks it before calling.
     */
    private void logPurchaseEvent(Context context, double value_to_sum,
                                  Bundle parameters) {
        AppEventsLogger.newLogger(context).logEvent(
                AppEventsConstants.EVENT_NAME_PURCHASED, value_to_sum,
                parameters);
        BlackLog.showLogI(TAG,
                "autoLoggerEventPurchased event_name = "
                        + AppEventsConstants.EVENT_NAME_PURCHASED
                        + " value_to_sum = " + value_to_sum);
    }

    // 仅首次调用有效：登录用户类型不为2时先退出Facebook登录
    private void logOutIfWrongUserType(Context act) {
        // The flag is cleared whatever the user type turns out to be, so no later share can
        // trigger a logout.
        if (this.sessionCheckPending) {
            // User type 2 keeps the session. Any other value from AccountInfoControl, for example
            // 1, calls logOut, which itself chooses between web and native mode.
            if (2 != AccountInfoControl.getLoginSuccessUserType(act)) {
                logOut(act);
            }

            this.sessionCheckPending = false;
        }
    }
}
