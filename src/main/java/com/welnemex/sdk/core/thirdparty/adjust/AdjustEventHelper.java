/*
 * Loads Adjust event tokens from the server and sends Adjust events with them. fetchEventTokens
 * posts a request and, when the reply reports success, writes the eleven tokens into static fields
 * of TempState.TaskEvents. Each report method reads one of those fields at the moment it is called
 * and hands it to AdjustApi. A report made before a successful fetch therefore sends whatever
 * value the field held before.
 */
package com.welnemex.sdk.core.thirdparty.adjust;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Static helpers that load Adjust event tokens from the server into TempState.TaskEvents and send
 * events with those tokens.
 */
public class AdjustEventHelper {
    /**
     * Tag passed to every BlackLog call in this class.
     */
    public static final String LOG_TAG = "AdjustEventHelper";

    /**
     * The request is posted with RequestControl and the reply arrives in the callback, so this
     * method returns before any token is stored. Callers that report events right after calling it
     * may still read the older values.
     */
    public static void fetchEventTokens(Context context) {
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.getEventToken() start do");
        ConfigInfoEntity.AdjustEventTokenRequest adjustEventTokenRequest = new ConfigInfoEntity.AdjustEventTokenRequest(context);
        RequestControl.getInstance().doPost(adjustEventTokenRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // The raw reply string is parsed here, and isSuccess decides between storing the
                // tokens and showing the error toast.
                ConfigInfoEntity.AdjustEventTokenResponse adjustEventTokenResponse = new ConfigInfoEntity.AdjustEventTokenResponse(s);
                if (adjustEventTokenResponse.isSuccess()) {
                    {
                        // All eleven fields are overwritten together from the one response. A
                        // failed response never replaces any of them, so a partial set from one
                        // reply cannot mix with another.
                        TempState.TaskEvents.RegisterGameAccount = adjustEventTokenResponse.getRegisterGameAccountEventToken();
                        TempState.TaskEvents.CompleteNewbieTask = adjustEventTokenResponse.getCompleteNewbieTaskEventToken();
                        TempState.TaskEvents.LoginAfter7DaysFromActivation = adjustEventTokenResponse.getLoginAfter7DaysFromActivationEventToken();
                        TempState.TaskEvents.LoginTwiceWithin5DaysFromActivation = adjustEventTokenResponse.getLoginTwiceWithin5DaysFromActivationEventToken();
                        TempState.TaskEvents.FiveLoginsInDay = adjustEventTokenResponse.getFiveLoginsInDayEventToken();
                        TempState.TaskEvents.OnlineOver90MinutesInDay = adjustEventTokenResponse.getOnlineOver90MinutesInDayEventToken();
                        TempState.TaskEvents.NumberOfSuccessfulPayment = adjustEventTokenResponse.getNumberOfSuccessfulPaymentEventToken();
                        TempState.TaskEvents.CompleteAllDailyTask = adjustEventTokenResponse.getCompleteAllDailyTaskEventToken();
                        TempState.TaskEvents.JoinGameGuild = adjustEventTokenResponse.getJoinGameGuildEventToken();
                        TempState.TaskEvents.AccumulatedThreeTimesSuccessfulPayment = adjustEventTokenResponse.getAccumulatedThreeTimesSuccessfulPaymentEventToken();
                        TempState.TaskEvents.AccumulatedTenTimesSuccessfulPayment = adjustEventTokenResponse.getAccumulatedTenTimesSuccessfulPaymentEventToken();
                    }
                } else {
                    // When the safety-control flag is on, a failed reply is dropped silently with
                    // no toast.
                    if (IConfig.getQualificationSafetyControl())
                        return;

                    // The toast shows the server's error message next to the tokens still held,
                    // which are the ones from before this request because the failure branch does
                    // not touch them.
                    BlackLog.Toast(context,
                            "AdjustEventToken -> " + adjustEventTokenResponse.getErrorMsg()
                                    + "\nRegisterGameAccount:" + TempState.TaskEvents.RegisterGameAccount
                                    + "\nCompleteNewbieTask:" + TempState.TaskEvents.CompleteNewbieTask
                                    + "\nLoginAfter7DaysFromActivation:" + TempState.TaskEvents.LoginAfter7DaysFromActivation
                                    + "\nLoginTwiceWithin5DaysFromActivation:" + TempState.TaskEvents.LoginTwiceWithin5DaysFromActivation
                                    + "\nFiveLoginsInDay:" + TempState.TaskEvents.FiveLoginsInDay
                                    + "\nOnlineOver90MinutesInDay:" + TempState.TaskEvents.OnlineOver90MinutesInDay
                                    + "\nNumberOfSuccessfulPayment:" + TempState.TaskEvents.NumberOfSuccessfulPayment
                                    + "\nCompleteAllDailyTask:" + TempState.TaskEvents.CompleteAllDailyTask
                                    + "\nJoinGameGuild:" + TempState.TaskEvents.JoinGameGuild
                                    + "\nAccumulatedThreeTimesSuccessfulPayment:" + TempState.TaskEvents.AccumulatedThreeTimesSuccessfulPayment
                                    + "\nAccumulatedTenTimesSuccessfulPayment:" + TempState.TaskEvents.AccumulatedTenTimesSuccessfulPayment, true);
                }
            }

            // Request errors and cancellation do nothing, so the stored tokens stay as they were
            // and no retry is scheduled here.
            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Like the other report methods, this reads the token from TempState when called, so it uses
     * the most recent successful fetch.
     */
    public static void reportAccumulatedThreeTimesSuccessfulPayment() {
        //累计三次充值
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportAccumulatedThreeTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.AccumulatedThreeTimesSuccessfulPayment);
    }

    public static void reportCompleteAllDailyTask() {
        //完成了所有日常任务。
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportCompleteAllDailyTask() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.CompleteAllDailyTask);
    }

    public static void reportCompleteNewbieTask() {
        //完成新手教学关卡。
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportCompleteNewbieTask() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.CompleteNewbieTask);
    }

    public static void reportFiveLoginsInDay() {
        //一天累计登入五次
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportFiveLoginsInDay() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.FiveLoginsInDay);
    }

    public static void reportJoinGameGuild() {
        //加入游戏的公会
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportJoinGameGuild() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.JoinGameGuild);
    }

    public static void reportLoginAfter7DaysFromActivation() {
        //激活7天后登入游戏
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportLoginAfter7DaysFromActivation() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.LoginAfter7DaysFromActivation);
    }

    public static void reportLoginTwiceWithin5DaysFromActivation() {
        //激活后5天内登入两次
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportLoginTwiceWithin5DaysFromActivation() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.LoginTwiceWithin5DaysFromActivation);
    }

    public static void reportRegisterGameAccount() {
        //注册游戏帐号
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportRegisterGameAccount() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.RegisterGameAccount);
    }

    /**
     * This is the only report that forwards an extra argument, the price string, to AdjustApi
     * alongside the token.
     */
    public static void reportNumberOfSuccessfulPayment(String pPrice) {
        //充值成功次数
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportNumberOfSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.NumberOfSuccessfulPayment, pPrice);
    }

    public static void reportAccumulatedTenTimesSuccessfulPayment() {
        //累计10次充值
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportAccumulatedTenTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.AccumulatedTenTimesSuccessfulPayment);
    }

    public static void reportOnlineOver90MinutesInDay(boolean isStart) {
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportOnlineOver90MinutesInDay() isStart = " + isStart);
        AdjustApi.getInstance().sendEvent(TempState.TaskEvents.OnlineOver90MinutesInDay);
    }
}
