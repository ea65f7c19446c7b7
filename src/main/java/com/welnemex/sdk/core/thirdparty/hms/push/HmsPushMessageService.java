/*
 * Handles HMS push callbacks. onMessageReceived logs each field of an incoming message, and
 * onNewToken logs a refreshed token. dealMessaging keeps a persisted count of successful payments
 * in SharedPreferences and reports payment milestone events through EventControl.
 */
package com.welnemex.sdk.core.thirdparty.hms.push;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixbevia.tools.log.BlackLog;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.welnemex.sdk.core.control.EventControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;

public class HmsPushMessageService extends HmsMessageService {

    private static final String TAG = "HmsPushMessageService";


    /**
     * Reads the stored count (default 0), adds one, and reports the per-payment event. It then
     * reports a milestone: a count of 10 or more reports the ten-times event, and a count of 3 to
     * 9 reports the three-times event. For example, a stored 2 becomes 3 and reports three-times,
     * and a stored 9 becomes 10 and reports ten-times. Each later payment reports the matching
     * milestone again.
     */
    private void dealMessaging(RemoteMessage message) {
        String orderSn = "sdfs";
        BlackLog.showLogD(TAG, "dealMessaging -> orderSn:" + orderSn);
        EventControl.reportNumberOfSuccessfulPayment(this, orderSn);
        int successfulPaymentNumber = SharedPreferencesControl.getInt(this, "Successful_Payment_Number", 0);
        successfulPaymentNumber++;
        BlackLog.showLogD(TAG, "successfulPaymentNumber -> " + successfulPaymentNumber);
        if (successfulPaymentNumber >= 10) {
            //累计支付次数达到10次
            EventControl.reportAccumulatedTenTimesSuccessfulPayment(this);
        } else if (successfulPaymentNumber >= 3) {
            //累计支付次数达到3次
            EventControl.reportAccumulatedThreeTimesSuccessfulPayment(this);
        }
        // The new count is saved only after the events are reported, so it holds the incremented
        // value.
        SharedPreferencesControl.putInt(this, "Successful_Payment_Number", successfulPaymentNumber);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived is called");
        // 判断消息是否为空
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        // 获取消息内容
        Log.i(TAG, "get Data: " + message.getData()
                + "\n getFrom: " + message.getFrom()
                + "\n getTo: " + message.getTo()
                + "\n getMessageId: " + message.getMessageId()
                + "\n getSentTime: " + message.getSentTime()
                + "\n getDataMap: " + message.getDataOfMap()
                + "\n getMessageType: " + message.getMessageType()
                + "\n getTtl: " + message.getTtl()
                + "\n getToken: " + message.getToken());

    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        Log.i(TAG, "have received refresh token " + token);
        // 判断token是否为空
        TextUtils.isEmpty(token);
    }

}
