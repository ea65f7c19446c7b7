/*
 * Hands a completed Samsung purchase to the shared recharge flow and keeps a local copy of it.
 * sendOrder builds an IabPayResultRequest tagged "samsung" and saves it with insertOrderToDb. It
 * then runs RechargeControl.sendOrderToServerFlow, forwarding success or failure to the caller and
 * consuming the purchase through SamsungApi when the flow asks. The missed-order recovery path
 * also calls insertOrderToDb.
 */
package com.welnemex.sdk.core.thirdparty.samsung.iap;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.samsung.SamsungApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class SamsungOrderProcessor {

    public static void sendOrder(Activity activity, String jsonData, String inAppPurchaseDataSignature, IabOrderInfo orderInfo, ISDK.Callback<IabOrderInfo> callback){
        RechargeEntity.IabPayResultRequest iabPayRequest = new RechargeEntity.IabPayResultRequest(activity, orderInfo.getOrderId(),
                null, jsonData, inAppPurchaseDataSignature, "samsung");
        iabPayRequest.setProductId(orderInfo.getProductId());

        // The order is saved before the server flow starts, so a record exists even if the flow
        // fails.
        insertOrderToDb(activity, iabPayRequest);

        // With a null callback the flow still runs, but its success or failure is not reported to
        // anyone.
        RechargeControl.sendOrderToServerFlow(activity, iabPayRequest, orderInfo, new RechargeControl.SendOrderListener(){
            @Override
            public void onSuccess(IabOrderInfo orderInfo) {
                if(callback != null){
                    callback.onSuccess(orderInfo);
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                if(callback != null){
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener listener) {
                // Consumption uses the signature argument, which SamsungPaymentHelper fills with
                // the Samsung purchase id.
                SamsungApi.getInstance().consumePurchasedItems(inAppPurchaseDataSignature, listener);
            }
        });
    }

    public static void insertOrderToDb(Context context, RechargeEntity.IabPayResultRequest iabPayRequest){
        BlackLog.showLogD("insertOrderToDB is called");
        if(iabPayRequest == null){
            return;
        }

        // Product ids that start with "sub_" are not saved. This check runs outside the try block,
        // so the product id must be non-null.
        if (iabPayRequest.getProductId().startsWith("sub_")) {
            return;
        }

        // Database errors are caught and logged here, so a failed insert never stops the caller
        // from sending the order.
        try {
            SamsungPayResultDb resultDb = new SamsungPayResultDb(context);
            resultDb.insertPayResult(iabPayRequest);
            BlackLog.showLogD("insertOrderToDB success");
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogD("insertOrderToDB faile:" + e.toString());
        }
    }

}
