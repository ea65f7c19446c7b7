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
 * Static helpers that load Adjust event tokens from the server into TempState.launchInfo and send
 * events with those tokens.
 */
public class AdjustEventHelper {
    public static final String LOG_TAG = "AdjustEventHelper";

    /**
     * Runs asynchronously; the report methods send whatever token is stored when they are called,
     * so a report made before this request succeeds uses the earlier value of that field.
     */
    public static void fetchEventTokens(Context context) {
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.getEventToken() start do");
        ConfigInfoEntity.AdjustEventTokenRequest adjustEventTokenRequest = new ConfigInfoEntity.AdjustEventTokenRequest(context);
        RequestControl.getInstance().doPost(adjustEventTokenRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                ConfigInfoEntity.AdjustEventTokenResponse adjustEventTokenResponse = new ConfigInfoEntity.AdjustEventTokenResponse(s);
                // On success all eleven tokens are overwritten together, so each field takes
                // whatever the response returns for it, including an empty value.
                if (adjustEventTokenResponse.isSuccess()) {
                    {
                        TempState.launchInfo.RegisterGameAccount = adjustEventTokenResponse.getRegisterGameAccountEventToken();
                        TempState.launchInfo.CompleteNewbieTask = adjustEventTokenResponse.getCompleteNewbieTaskEventToken();
                        TempState.launchInfo.LoginAfter7DaysFromActivation = adjustEventTokenResponse.getLoginAfter7DaysFromActivationEventToken();
                        TempState.launchInfo.LoginTwiceWithin5DaysFromActivation = adjustEventTokenResponse.getLoginTwiceWithin5DaysFromActivationEventToken();
                        TempState.launchInfo.FiveLoginsInDay = adjustEventTokenResponse.getFiveLoginsInDayEventToken();
                        TempState.launchInfo.OnlineOver90MinutesInDay = adjustEventTokenResponse.getOnlineOver90MinutesInDayEventToken();
                        TempState.launchInfo.NumberOfSuccessfulPayment = adjustEventTokenResponse.getNumberOfSuccessfulPaymentEventToken();
                        TempState.launchInfo.CompleteAllDailyTask = adjustEventTokenResponse.getCompleteAllDailyTaskEventToken();
                        TempState.launchInfo.JoinGameGuild = adjustEventTokenResponse.getJoinGameGuildEventToken();
                        TempState.launchInfo.AccumulatedThreeTimesSuccessfulPayment = adjustEventTokenResponse.getAccumulatedThreeTimesSuccessfulPaymentEventToken();
                        TempState.launchInfo.AccumulatedTenTimesSuccessfulPayment = adjustEventTokenResponse.getAccumulatedTenTimesSuccessfulPaymentEventToken();
                    }
                } else {
                    // When the safety-control flag is set, a failed response is dropped silently,
                    // with no toast and the old tokens left in place.
                    if (IConfig.getQualificationSafetyControl())
                        return;

                    // The toast lists the tokens currently held, which are values from before this
                    // failed request, next to the server error message.
                    BlackLog.Toast(context,
                            "AdjustEventToken -> " + adjustEventTokenResponse.getErrorMsg()
                                    + "\nRegisterGameAccount:" + TempState.launchInfo.RegisterGameAccount
                                    + "\nCompleteNewbieTask:" + TempState.launchInfo.CompleteNewbieTask
                                    + "\nLoginAfter7DaysFromActivation:" + TempState.launchInfo.LoginAfter7DaysFromActivation
                                    + "\nLoginTwiceWithin5DaysFromActivation:" + TempState.launchInfo.LoginTwiceWithin5DaysFromActivation
                                    + "\nFiveLoginsInDay:" + TempState.launchInfo.FiveLoginsInDay
                                    + "\nOnlineOver90MinutesInDay:" + TempState.launchInfo.OnlineOver90MinutesInDay
                                    + "\nNumberOfSuccessfulPayment:" + TempState.launchInfo.NumberOfSuccessfulPayment
                                    + "\nCompleteAllDailyTask:" + TempState.launchInfo.CompleteAllDailyTask
                                    + "\nJoinGameGuild:" + TempState.launchInfo.JoinGameGuild
                                    + "\nAccumulatedThreeTimesSuccessfulPayment:" + TempState.launchInfo.AccumulatedThreeTimesSuccessfulPayment
                                    + "\nAccumulatedTenTimesSuccessfulPayment:" + TempState.launchInfo.AccumulatedTenTimesSuccessfulPayment, true);
                }
            }

            // Transport errors and cancellation are ignored, so the earlier tokens stay in use and
            // nothing is retried here.
            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public static void reportAccumulatedThreeTimesSuccessfulPayment() {
        //累计三次充值
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportAccumulatedThreeTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.AccumulatedThreeTimesSuccessfulPayment);
    }

    public static void reportCompleteAllDailyTask() {
        //完成了所有日常任务。
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportCompleteAllDailyTask() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.CompleteAllDailyTask);
    }

    public static void reportCompleteNewbieTask() {
        //完成新手教学关卡。
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportCompleteNewbieTask() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.CompleteNewbieTask);
    }

    public static void reportFiveLoginsInDay() {
        //一天累计登入五次
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportFiveLoginsInDay() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.FiveLoginsInDay);
    }

    public static void reportJoinGameGuild() {
        //加入游戏的公会
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportJoinGameGuild() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.JoinGameGuild);
    }

    public static void reportLoginAfter7DaysFromActivation() {
        //激活7天后登入游戏
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportLoginAfter7DaysFromActivation() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.LoginAfter7DaysFromActivation);
    }

    public static void reportLoginTwiceWithin5DaysFromActivation() {
        //激活后5天内登入两次
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportLoginTwiceWithin5DaysFromActivation() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.LoginTwiceWithin5DaysFromActivation);
    }

    public static void reportRegisterGameAccount() {
        //注册游戏帐号
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportRegisterGameAccount() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.RegisterGameAccount);
    }

    /**
     * The price is passed to sendEvent along with the token; no other report method carries a
     * value.
     */
    public static void reportNumberOfSuccessfulPayment(String pPrice) {
        //充值成功次数
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportNumberOfSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.NumberOfSuccessfulPayment, pPrice);
    }

    public static void reportAccumulatedTenTimesSuccessfulPayment() {
        //累计10次充值
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportAccumulatedTenTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.AccumulatedTenTimesSuccessfulPayment);
    }

    /**
     * isStart is only logged; the same event is sent whether it is true or false.
     */
    public static void reportOnlineOver90MinutesInDay(boolean isStart) {
        BlackLog.showLogD(LOG_TAG, "AdjustEventHelper.reportOnlineOver90MinutesInDay() isStart = " + isStart);
        AdjustApi.getInstance().sendEvent(TempState.launchInfo.OnlineOver90MinutesInDay);
    }
}
