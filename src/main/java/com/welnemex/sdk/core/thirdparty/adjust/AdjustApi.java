/*
 * Wraps the Adjust attribution SDK behind one lazily created object. init builds an AdjustConfig
 * from GameConfig values and starts Adjust with it. onResume and onPause forward lifecycle calls,
 * sendEvent and updatePushToken report events and push tokens, and the getters read advertising
 * and Adjust ids. Each public method first passes an element of the current stack trace to
 * isClassRun and, when the result is false, returns early, returns an empty string or cancels its
 * callback. Apart from init, the methods call static Adjust methods directly and never read
 * adjustConfig.
 */
package com.welnemex.sdk.core.thirdparty.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.installreferrer.commons.InstallReferrerCommons;
import com.ixbevia.config.BConfig;
import com.ixbevia.tools.data.DeviceUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.io.File;

public class AdjustApi extends BaseThirdPartyApi {
    private static final String TAG = "AdjustApi";
    private AdjustConfig adjustConfig;
    private static AdjustApi instance;

    private AdjustApi() {
    }

    public static AdjustApi getInstance() {
        if (instance == null) {
            synchronized (AdjustApi.class) {
                if (instance == null) {
                    instance = new AdjustApi();
                }
            }
        }
        return instance;
    }

    public String getAdjustAmazonAdId(Context mContext) {
        // When the check fails, Adjust is not queried and an empty string is returned.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return "";
        }
        String adjustAmazonAdId = Adjust.getAmazonAdId(mContext);
        BlackLog.showLogI("getAdjustAmazonAdId -> " + adjustAmazonAdId);
        return adjustAmazonAdId;
    }

    public void getAdjustGoogleAdId(Context mContext, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            // The id arrives asynchronously through OnDeviceIdsRead. When the check fails, the
            // callback gets onCancel instead, and a null callback is skipped on both paths.
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        Adjust.getGoogleAdId(mContext, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if (callback != null) {
                    callback.onSuccess(googleAdId);
                }
            }
        });
    }

    public String getAdjustId() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return "";
        }
        BlackLog.showLogI("getAdjustId -> ");
        String adjustId = Adjust.getAdid();
        BlackLog.showLogI("getAdjustId -> " + adjustId);
        return adjustId;
    }

    public void init(Context mContext) {
        // super.init() runs before the isClassRun check, so the base-class setup happens even when
        // the Adjust setup below is skipped.
        super.init();
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        String APPTOKEN = GameConfig.getAdjustAppToken();
        BlackLog.showLogD(TAG, "initAdjust appToken = " + APPTOKEN);
        String APPSECRET = GameConfig.getAdjustAppSecret();
        // A non-empty secret is masked as ******; only a null or empty value is printed as it is.
        BlackLog.showLogD(TAG, "initAdjust appSecret = " + (TextUtils.isEmpty(APPSECRET) ? APPSECRET : "******"));
        String ENVIRONMENT;
        // If a file exists at BConfig.SDCARD_FILE_TEST_LOG, the sandbox environment is used;
        // otherwise production is used.
        File adjustTestFile = new File(BConfig.SDCARD_FILE_TEST_LOG);
        if (adjustTestFile.exists()) {
            ENVIRONMENT = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            ENVIRONMENT = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        BlackLog.showLogD(TAG, "initAdjust environment = " + ENVIRONMENT);

        // adjustConfig is assigned before the secret is validated, so if validation throws, it
        // holds a config that was never passed to Adjust.onCreate.
        adjustConfig = new AdjustConfig(mContext, APPTOKEN, ENVIRONMENT);

        // 判断是否为空
        if (TextUtils.isEmpty(APPSECRET)) {
            throw new IllegalArgumentException("ADJUST_APPSECRET NULL OR EMPTY");
        }
        // 判断格式是否正确
        String[] secretList = APPSECRET.split("-");
        // The secret must be five dash-separated numbers. For example, "1-22-333-4444-55555"
        // yields the id and four info values, while four or six parts throw with that count.
        // Long.parseLong throws NumberFormatException, a subclass of IllegalArgumentException, for
        // any non-numeric or out-of-range part.
        if (secretList.length != 5) {
            throw new IllegalArgumentException("ADJUST_APPSECRET NULL OR ERROR : " + secretList.length);
        }
        // 将其转换为所需要的long值
        long secretId = Long.parseLong(secretList[0]);
        long info1 = Long.parseLong(secretList[1]);
        long info2 = Long.parseLong(secretList[2]);
        long info3 = Long.parseLong(secretList[3]);
        long info4 = Long.parseLong(secretList[4]);
        // 传入参数
        adjustConfig.setAppSecret(secretId, info1, info2, info3, info4);

        // Verbose logging is set in both sandbox and production.
        adjustConfig.setLogLevel(LogLevel.VERBOSE);

        // These three values, along with the fixed platform and the channel and version strings,
        // become session callback parameters, all registered before Adjust.onCreate runs.
        String gameId = GameConfig.getGameId();
        String androidId = DeviceUtils.getAndroidId(mContext);
        String sdkUuid = SoleIdInfo.getUuId(mContext);

        //设置会话回调参数
        Adjust.addSessionCallbackParameter(SessionParams.GAME_ID, gameId);
        Adjust.addSessionCallbackParameter(SessionParams.ANDROID_ID, androidId);
        Adjust.addSessionCallbackParameter(SessionParams.SDK_PLATFORM, "android");
        Adjust.addSessionCallbackParameter(SessionParams.SDK_CHANNEL, "" + GameConfig.getObtainChannelControl());
        Adjust.addSessionCallbackParameter(SessionParams.SDK_UNIQUE, sdkUuid);
        Adjust.addSessionCallbackParameter(SessionParams.SDK_VERSION, "" + VersionInfo.getSdkNewestVersionOfSp(mContext));
        BlackLog.showLogD(TAG, "[ " +
                SessionParams.GAME_ID + " = " + gameId +
                " , " +
                SessionParams.ANDROID_ID + " = " + androidId +
                " , " +
                "sdkUuid = " + sdkUuid +
                " ]");
        // A failure inside Adjust.onCreate is only logged, so init returns normally and still logs
        // the onCreate line.
        try {
            Adjust.onCreate(adjustConfig);
        } catch (Exception e) {
            BlackLog.showLogD(TAG, "Adjust error:" + e.toString());
        }
        BlackLog.showLogD(TAG, "Adjust.onCreate(config)");
    }

    @Override
    public boolean isClassRun(StackTraceElement ste, Class... classes) {
        try {
            // The classes passed in by callers are ignored, and the two Adjust referrer classes
            // are checked instead. Referencing them throws NoClassDefFoundError when they are not
            // on the classpath, and that error or any exception becomes false, which sends the
            // calling method down its early-return path.
            return super.isClassRun(ste, AdjustReferrerReceiver.class, InstallReferrerCommons.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    public void onPause() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Exceptions from Adjust's lifecycle calls are swallowed without logging, and the debug
        // line after them is logged either way.
        try {
            Adjust.onPause();
        } catch (Exception e) {
        }
        BlackLog.showLogD(TAG, "Adjust.onPause()");
    }

    public void onResume() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        try {
            Adjust.onResume();
        } catch (Exception e) {
        }
        BlackLog.showLogD(TAG, "Adjust.onResume()");
    }

    public void sendEvent(String eventToken, String orderId) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (TextUtils.isEmpty(eventToken)) {
            BlackLog.showLogE(TAG, "Adjust.sendEvent(eventToken, orderId) —> Empty : " + eventToken + " orderId:" + orderId);
            return;
        }
        String eventParams = "UnknownEvent";
        // The event uses the trimmed token, but the comparisons below use it untrimmed, so a token
        // with surrounding spaces is still tracked under the log label UnknownEvent.
        AdjustEvent event = new AdjustEvent(eventToken.trim());
        // This chain only picks a label for the log line. Only the payment branch changes the
        // event, and an unrecognized token is still tracked.
        if (TempState.TaskEvents.RegisterGameAccount.equals(eventToken)) {
            eventParams = "RegisterGameAccount";
        } else if (TempState.TaskEvents.CompleteNewbieTask.equals(eventToken)) {
            eventParams = "CompleteNewbieTask";
        } else if (TempState.TaskEvents.LoginAfter7DaysFromActivation.equals(eventToken)) {
            eventParams = "LoginAfter7DaysFromActivation";
        } else if (TempState.TaskEvents.LoginTwiceWithin5DaysFromActivation.equals(eventToken)) {
            eventParams = "LoginTwiceWithin5DaysFromActivation";
        } else if (TempState.TaskEvents.FiveLoginsInDay.equals(eventToken)) {
            eventParams = "FiveLoginsInDay";
        } else if (TempState.TaskEvents.OnlineOver90MinutesInDay.equals(eventToken)) {
            eventParams = "OnlineOver90MinutesInDay";
        } else if (TempState.TaskEvents.CompleteAllDailyTask.equals(eventToken)) {
            eventParams = "CompleteAllDailyTask";
        } else if (TempState.TaskEvents.JoinGameGuild.equals(eventToken)) {
            eventParams = "JoinGameGuild";
        } else if (TempState.TaskEvents.AccumulatedThreeTimesSuccessfulPayment.equals(eventToken)) {
            eventParams = "AccumulatedThreeTimesSuccessfulPayment";
        } else if (TempState.TaskEvents.AccumulatedTenTimesSuccessfulPayment.equals(eventToken)) {
            eventParams = "AccumulatedTenTimesSuccessfulPayment";
        } else if (TempState.TaskEvents.NumberOfSuccessfulPayment.equals(eventToken)) {
            // The payment-count event needs an order id; with an empty one, the method returns
            // before trackEvent, so nothing is sent.
            if (TextUtils.isEmpty(orderId)) {
                BlackLog.showLogE(TAG, "Adjust.sendEvent(eventToken, orderId) Fail —> " + eventToken + " (NumberOfSuccessfulPayment) orderId：" + orderId);
                return;
            }
            event.setOrderId(orderId);
            BlackLog.showLogD(TAG, "Adjust.sendEvent(eventToken, orderId) Success —> " + eventToken + " (NumberOfSuccessfulPayment) orderId：" + orderId);
            eventParams = "NumberOfSuccessfulPayment";
        }
        BlackLog.showLogD(TAG, "Adjust.sendEvent(eventToken) —> " + eventToken + " (" + eventParams + ")");
        Adjust.trackEvent(event);
    }

    public void updatePushToken(String pushToken, Context context) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (TextUtils.isEmpty(pushToken)) {
            BlackLog.showLogE(TAG, "Adjust.updatePushToken(pushToken) —> Empty : " + pushToken);
            return;
        }
        BlackLog.showLogD(TAG, "Adjust.updatePushToken(pushToken) —> " + pushToken);
        // Uses the overload that takes a Context when one is given, and the token-only overload
        // otherwise.
        if (context != null) {
            Adjust.setPushToken(pushToken, context);
        } else {
            Adjust.setPushToken(pushToken);
        }
    }

    public void sendEvent(String eventToken) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (TextUtils.isEmpty(eventToken)) {
            BlackLog.showLogE(TAG, "Adjust.sendEvent(eventToken) —> Empty : " + eventToken);
            return;
        }
        // Passes an empty order id, so calling this with the NumberOfSuccessfulPayment token logs
        // an error and tracks nothing.
        sendEvent(eventToken, "");
    }

    /**
     * Adjust设置回调参数
     */
    private interface SessionParams {
        String GAME_ID = "sdk_game_id"; // 游戏ID
        String IMEI = "sdk_imei";
        String ANDROID_ID = "sdk_android_id";
        String SDK_PLATFORM = "sdk_platform";
        String SDK_CHANNEL = "game_channel";
        String SDK_UNIQUE = "sdk_unique";
        String SDK_VERSION = "sdk_version";
    }

}
