/*
 * Decides from counters and dates kept in SharedPreferences when to send the one-time or threshold
 * attribution events through AdjustEventHelper; the other methods pass straight through. The
 * activation time is written by reportRegisterGameAccount on the first successful login and read
 * by daysSinceActivation. Until it is written, the missing time defaults to now and counts as day
 * 0. The per-day login counter is split by the day string from DateUtil.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustEventHelper;
import com.welnemex.sdk.core.util.DateUtil;

import java.util.concurrent.TimeUnit;

/**
 * Attribution events. The login events run on every successful login and report only when their
 * condition is met, counted from the first login on this install (the activation).
 */
public class EventControl {
    private static final String TAG = "EventControl";

    private static final String KEY_LOGIN_COUNT_5_DAYS = "Sdk_Event_Login_Count_5Days";
    private static final String KEY_LOGIN_7TH_DAY_REPORTED = "Sdk_Event_Login_7thDay_Reported";
    private static final String KEY_LOGIN_DAY = "Sdk_Event_Login_Day";
    private static final String KEY_LOGIN_DAY_COUNT = "Sdk_Event_Login_Day_Count";

    /**
     * 本机第一次登录成功
     */
    public static void reportRegisterGameAccount(Context context) {
        // The first-login flag and the activation time are stored before reporting, so the event
        // goes out once for as long as these preferences are kept.
        if (!SharedPreferencesControl.getBoolean(context, SharedPreferencesControl.Config._KEY_FIRST_LOGIN, false)) {
            SharedPreferencesControl.putBoolean(context, SharedPreferencesControl.Config._KEY_FIRST_LOGIN, true);
            SharedPreferencesControl.putLong(context, SharedPreferencesControl.Config._KEY_ACTIVE_TIME, System.currentTimeMillis());
            AdjustEventHelper.reportRegisterGameAccount();
        }
    }

    /**
     * 激活后 5 天内第二次登录
     */
    public static void reportLoginTwiceWithin5DaysFromActivation(Context context) {
        // Logins from day 5 on are neither counted nor reported, so the counter stops growing.
        if (daysSinceActivation(context) >= 5) {
            return;
        }
        int count = SharedPreferencesControl.getInt(context, KEY_LOGIN_COUNT_5_DAYS, 0) + 1;
        SharedPreferencesControl.putInt(context, KEY_LOGIN_COUNT_5_DAYS, count);
        // Fires only when the count is exactly 2; later logins push it past 2 and never fire
        // again.
        if (count == 2) {
            AdjustEventHelper.reportLoginTwiceWithin5DaysFromActivation();
        }
    }

    /**
     * 激活后第 7 天登录(只报一次)
     */
    public static void reportLoginAfter7DaysFromActivation(Context context) {
        // Only a login while exactly 7 whole days have passed qualifies. For example, 7 days 20
        // hours after activation counts, but 8 days 1 hour does not. The stored flag limits it to
        // one report.
        if (daysSinceActivation(context) == 7
                && !SharedPreferencesControl.getBoolean(context, KEY_LOGIN_7TH_DAY_REPORTED, false)) {
            SharedPreferencesControl.putBoolean(context, KEY_LOGIN_7TH_DAY_REPORTED, true);
            AdjustEventHelper.reportLoginAfter7DaysFromActivation();
        }
    }

    /**
     * 同一天第 5 次登录
     */
    public static void reportFiveLoginsInDay(Context context) {
        String today = DateUtil.getDataFormatToDay(System.currentTimeMillis());
        // A stored day other than today restarts the count at 0, so the count covers one day
        // string at a time.
        int count = today.equals(SharedPreferencesControl.getString(context, KEY_LOGIN_DAY, ""))
                ? SharedPreferencesControl.getInt(context, KEY_LOGIN_DAY_COUNT, 0) : 0;
        count++;
        SharedPreferencesControl.putString(context, KEY_LOGIN_DAY, today);
        SharedPreferencesControl.putInt(context, KEY_LOGIN_DAY_COUNT, count);
        if (count == 5) {
            AdjustEventHelper.reportFiveLoginsInDay();
        }
    }

    public static void reportCompleteAllDailyTask(Context context) {
        AdjustEventHelper.reportCompleteAllDailyTask();
    }

    public static void reportCompleteNewbieTask(Context context) {
        AdjustEventHelper.reportCompleteNewbieTask();
    }

    public static void reportJoinGameGuild(Context context) {
        AdjustEventHelper.reportJoinGameGuild();
    }

    public static void reportAccumulatedTenTimesSuccessfulPayment(Context context) {
        AdjustEventHelper.reportAccumulatedTenTimesSuccessfulPayment();
    }

    public static void reportAccumulatedThreeTimesSuccessfulPayment(Context context) {
        AdjustEventHelper.reportAccumulatedThreeTimesSuccessfulPayment();
    }

    /**
     * 金额取下单时按订单号保存的值
     */
    public static void reportNumberOfSuccessfulPayment(Context context, String orderSn) {
        // When no price was stored for this order number, "" is passed on as the price.
        String price = SharedPreferencesControl.getString(context, SharedPreferencesControl.Config._KEY_PREFIX_ORDER + orderSn, "");
        BlackLog.showLogD(TAG, "reportNumberOfSuccessfulPayment -> orderSn:" + orderSn + " price:" + price);
        AdjustEventHelper.reportNumberOfSuccessfulPayment(price);
    }

    private static long daysSinceActivation(Context context) {
        long activeTime = SharedPreferencesControl.getLong(context, SharedPreferencesControl.Config._KEY_ACTIVE_TIME, System.currentTimeMillis());
        // toDays truncates, e.g. 47 hours after activation gives 1.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - activeTime);
    }
}
