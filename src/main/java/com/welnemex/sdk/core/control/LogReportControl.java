/*
 * Builds form POST requests for login, payment, ad, push, face-painting and log reports and sends
 * them through send without a result callback. The role report is the exception and passes its
 * result to the caller. A main-thread Handler drives the role online timer. startRoleOnlineHelper
 * schedules a repeating tick that reports "online" with the seconds since start and adds one
 * interval to today's online total; stopRoleOnlineHelper cancels it and reports "offline". The
 * daily total in SharedPreferences triggers one AdjustEventHelper event per day when it crosses 90
 * minutes.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustEventHelper;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.hms.HmsApi;
import com.welnemex.sdk.core.util.DateUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Log and report requests. All are fire-and-forget except the role report, whose answer goes to
 * the game's callback. Every request carries the current user; role and online reports also carry
 * the current role.
 */
public class LogReportControl {
    private static final String TAG = "LogReportControl";

    // 没有 ApiUrls 地址的上报, 建在日志服务器上
    private static final String ROUTE_ROLE_REPORT = "?ct=role&ac=report";
    private static final String ROUTE_ADS_LOG = "?ct=advert&ac=log";
    private static final String ROUTE_FACE_PAINTING_LOG = "?ct=facePainting&ac=log";

    private static final String _EVENT = "event";
    private static final String _ERROR_CODE = "error_code";
    private static final String _ERROR_MSG = "error_msg";
    private static final String _LOGIN_TYPE = "login_type";
    private static final String _STATE = "state";
    private static final String _ACCOUNT = "account";
    private static final String _EXTRA = "extra";
    private static final String _PUSH_TYPE = "push_type";
    private static final String _PUSH_TOKEN = "push_token";
    private static final String _PLATFORM = "ads_platform";
    private static final String _PLACEMENT_ID = "placement_id";
    private static final String _CODE = "code";
    private static final String _OLD_UID = "old_uid";
    private static final String _ACTION = "action";
    private static final String _IMAGE_ID = "image_id";
    private static final String _IMAGE_TITLE = "image_title";
    private static final String _IMAGE_URL = "image_url";
    private static final String _LOG_TYPE = "log_type";
    private static final String _LOG_TEXT = "log_text";
    private static final String _ONLINE_SECONDS = "online_seconds";

    // 角色在线: 每 5 分钟上报一次
    private static final long ONLINE_INTERVAL_MS = StorageConfig.DURATION_5_MIN;
    /**
     * 90 minutes in milliseconds, 5,400,000; the daily online total is compared against it.
     */
    private static final long ONLINE_ADJUST_MS = 90 * 60 * 1000L;
    private static final String KEY_ONLINE_DAY = "Sdk_Online_Day";
    private static final String KEY_ONLINE_DAY_MS = "Sdk_Online_Day_Ms";

    /**
     * Bound to the main looper, so ticks and their reports run on the main thread whichever thread
     * started the timer.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while the timer is running; start and stop use it as the running flag.
     */
    private static Runnable onlineTicker;
    /**
     * Set once per start; every online report and the final offline report count seconds from
     * here, not from the previous tick.
     */
    private static long onlineStartMs;

    /**
     * 角色上报; 回调得到服务器的原始响应, 失败状态转为 onError
     */
    public static void reportGameRole(Context context, String type, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "reportGameRole -> type:" + type);
        RequestControl.FormRequest request = new RequestControl.FormRequest(context, IConfig.getApiLogHost() + ROUTE_ROLE_REPORT)
                .withRole().put(_EVENT, type);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity.Response response = new BaseEntity.Response(result);
                if (callback == null) {
                    return;
                }
                // A failed status goes to onError with the error parsed from the response, so
                // onSuccess only ever receives bodies the response marks as successful.
                if (response.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(response.getError());
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * 已在计时时不重复开始
     */
    public static void startRoleOnlineHelper(final Context context) {
        if (onlineTicker != null) {
            return;
        }
        onlineStartMs = System.currentTimeMillis();
        onlineTicker = new Runnable() {
            @Override
            public void run() {
                reportOnline(context, "online");
                addOnlineTimeOfDay(context, ONLINE_INTERVAL_MS);
                // Reposts itself after every run; the chain ends only through removeCallbacks in
                // stopRoleOnlineHelper.
                handler.postDelayed(this, ONLINE_INTERVAL_MS);
            }
        };
        // The first tick comes one interval after start, so a session stopped before then sends
        // only the offline report.
        handler.postDelayed(onlineTicker, ONLINE_INTERVAL_MS);
    }

    public static void stopRoleOnlineHelper(Context context) {
        if (onlineTicker == null) {
            return;
        }
        // Clearing the field lets a later start build a new ticker with a fresh start time.
        handler.removeCallbacks(onlineTicker);
        onlineTicker = null;
        // Sent after the timer is cancelled and carries the total seconds since start.
        reportOnline(context, "offline");
    }

    public static void reportActive(Context context) {
        send(new RequestControl.FormRequest(context, ApiUrls.getActiveUrl()));
    }

    /**
     * 登录后重新请求启动配置
     */
    public static void reRequestStart(Context context) {
        TempState.requestInitConfig(context);
    }

    public static void reportFirebasePush(Context context) {
        FirebaseApi.getInstance().getPushToken(pushReport(context, ApiUrls.getPushTokenUrl(), "firebase"));
    }

    public static void reportHmsPush(Context context) {
        HmsApi.getInstance().getPushToken(context, pushReport(context, ApiUrls.getPushCallbackTokenUrl(), "hms"));
    }

    public static void reportLoginError(Context context, ErrorInfo errorInfo) {
        send(withError(new RequestControl.FormRequest(context, ApiUrls.getLoginErrorLogUrl()), errorInfo));
    }

    public static void reportLoginClickEvent(Context context, String loginType, int termsAccepted) {
        // The terms flag is sent as its decimal text, e.g. 1 becomes "1".
        send(new RequestControl.FormRequest(context, ApiUrls.getClickLoginUrl())
                .put(_LOGIN_TYPE, loginType).put(_STATE, String.valueOf(termsAccepted)));
    }

    public static void reportLoginClickEvent(Context context, String loginType, int state, String account, String extra) {
        send(new RequestControl.FormRequest(context, ApiUrls.getClickLoginUrl())
                .put(_LOGIN_TYPE, loginType).put(_STATE, String.valueOf(state))
                .put(_ACCOUNT, account).put(_EXTRA, extra));
    }

    public static void reportPayError(Context context, ErrorInfo errorInfo) {
        send(withError(new RequestControl.FormRequest(context, ApiUrls.getPayErrorLogUrl()).withRole(), errorInfo));
    }

    public static void reportAds(Context context, String platform, String placementId, String event, int code) {
        send(new RequestControl.FormRequest(context, IConfig.getApiLogHost() + ROUTE_ADS_LOG).withRole()
                .put(_PLATFORM, platform).put(_PLACEMENT_ID, placementId)
                .put(_EVENT, event).put(_CODE, String.valueOf(code)));
    }

    public static void reportClearAppGuestInfo(Context context, String oldUid) {
        send(new RequestControl.FormRequest(context, ApiUrls.getCleanLogDataUrl()).put(_OLD_UID, oldUid));
    }

    public static void reportFacePaintingLog(Context context, String action, String imageId, String imageTitle, String imageUrl) {
        send(new RequestControl.FormRequest(context, IConfig.getApiLogHost() + ROUTE_FACE_PAINTING_LOG).withRole()
                .put(_ACTION, action).put(_IMAGE_ID, imageId)
                .put(_IMAGE_TITLE, imageTitle).put(_IMAGE_URL, imageUrl));
    }

    public static void reportLogInfo(Context context, String logType, String text) {
        send(new RequestControl.FormRequest(context, ApiUrls.getRecordAndroidLogUrl())
                .put(_LOG_TYPE, logType).put(_LOG_TEXT, text));
    }

    private static void reportOnline(Context context, String state) {
        // Integer division drops partial seconds, e.g. 299,999 ms gives 299.
        long seconds = (System.currentTimeMillis() - onlineStartMs) / 1000;
        send(new RequestControl.FormRequest(context, ApiUrls.getOnlineUrl()).withRole()
                .put(_STATE, state).put(_ONLINE_SECONDS, String.valueOf(seconds)));
    }

    /**
     * 累计当天在线时长, 首次满 90 分钟时上报 Adjust 事件
     */
    private static void addOnlineTimeOfDay(Context context, long addMs) {
        String today = DateUtil.getDataFormatToDay(System.currentTimeMillis());
        // A stored day other than today restarts the total at 0, so the total covers one day
        // string at a time.
        long before = today.equals(SharedPreferencesControl.getString(context, KEY_ONLINE_DAY, ""))
                ? SharedPreferencesControl.getLong(context, KEY_ONLINE_DAY_MS, 0L) : 0L;
        // Each tick adds a fixed interval rather than the measured time, so time after the last
        // tick before a stop is not added.
        long after = before + addMs;
        SharedPreferencesControl.putString(context, KEY_ONLINE_DAY, today);
        SharedPreferencesControl.putLong(context, KEY_ONLINE_DAY_MS, after);
        // Fires only on the tick that crosses the limit. With 5-minute ticks, going from 85 to 90
        // minutes fires, but 90 to 95 does not because before is no longer under the limit.
        if (before < ONLINE_ADJUST_MS && after >= ONLINE_ADJUST_MS) {
            AdjustEventHelper.reportOnlineOver90MinutesInDay(true);
        }
    }

    /**
     * 推送 token 取得后上报; 取不到时只记日志
     */
    private static ISDK.Callback<String> pushReport(final Context context, final String url, final String pushType) {
        return new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                // The push type tells the server which service issued the token that is sent with
                // it.
                send(new RequestControl.FormRequest(context, url).put(_PUSH_TYPE, pushType).put(_PUSH_TOKEN, token));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogW(TAG, "report " + pushType + " push -> " + errorInfo);
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private static RequestControl.FormRequest withError(RequestControl.FormRequest request, ErrorInfo errorInfo) {
        // A null errorInfo sends the request without the error code and message fields.
        if (errorInfo != null) {
            request.put(_ERROR_CODE, String.valueOf(errorInfo.getState())).put(_ERROR_MSG, errorInfo.getMsg());
        }
        return request;
    }

    private static void send(BaseEntity.Request request) {
        // Passes no callback, so the outcome of these reports is never looked at here.
        RequestControl.getInstance().doPost(request, null);
    }
}
