/*
 * Reports a finished HMS purchase to the server. It builds an IAB pay-result request from the
 * order id, purchase data and signature, with the channel set to "hms". It then runs
 * RechargeControl's send-order flow and passes the flow's success or failure to the caller's
 * callback.
 */
package com.welnemex.sdk.core.thirdparty.hms.pay;

import android.app.Activity;

import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class PurchaseFlow {
    public static void sendPayResult(final Activity activity, String payData, String sign, final IabOrderInfo orderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        RechargeEntity.IabPayResultRequest payResultRequest = new RechargeEntity.IabPayResultRequest(activity, orderInfo.getOrderId(), null, payData, sign, "hms");
        payResultRequest.setProductId(orderInfo.getProductId());
        RechargeControl.sendOrderToServerFlow(activity, payResultRequest, orderInfo, new RechargeControl.SendOrderListener() {
            @Override
            public void onSuccess(IabOrderInfo orderInfo) {
                // The callback may be null; the outcome is then discarded.
                if (callback != null) {
                    callback.onSuccess(orderInfo);
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener consumeListener) {
                // The flow's consume step is resumed at once, with no consumption call to the
                // store made here.
                consumeListener.resume();
            }

        });
    }

}
