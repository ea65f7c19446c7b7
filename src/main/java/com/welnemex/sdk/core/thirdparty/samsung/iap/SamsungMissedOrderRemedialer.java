/*
 * Recovers Samsung purchases that the device still owns so they reach the SDK server. remedy asks
 * IapHelper for the owned "item" list. The callback hands a successful list to a new worker
 * thread, which for each product consumes it, saves it locally through SamsungOrderProcessor and
 * sends it to the server, deleting the saved record when the server answers 1. A static flag stops
 * a second remedy call while a query is pending.
 */
package com.welnemex.sdk.core.thirdparty.samsung.iap;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.thirdparty.samsung.SamsungApi;

import java.util.ArrayList;

public class SamsungMissedOrderRemedialer {

    private static String TAG = "SamsungOrderMissedRemedialer";

    /**
     * Cleared as soon as the owned-list callback returns, not when the worker thread finishes, so
     * a new remedy call can start while earlier orders are still being sent.
     */
    private static boolean running = false;

    public static void remedy(Context context){
        if(running || context == null){
            return;
        }
        running = true;
        BlackLog.showLogI(TAG, "singleSupplement:");
        IapHelper.getInstance(context.getApplicationContext()).getOwnedList("item",
                (errorVo, arrayList) -> onOwnedListReceived(context, errorVo, arrayList));
    }

    private static void onOwnedListReceived(Context context, ErrorVo errorVo, ArrayList arrayList){
        if ((errorVo.getErrorCode() == 0) && (arrayList != null)) {
            BlackLog.showLogI(TAG, "singleSupplement arrayList size:" + arrayList.size());
            // The orders are handled on a separate thread because sendOrderToSdkServer returns its
            // result code directly to the loop.
            new Thread(()-> remedyOrders(arrayList, context)).start();
        }
        running = false;
    }

    private static void remedyOrders(ArrayList arrayList, Context context){
        // Each product has its own try block, so an exception on one order is logged and the loop
        // goes on to the next.
        for (OwnedProductVo ownedProductVo : (ArrayList<OwnedProductVo>) arrayList) {
            try {
                SamsungApi.getInstance().consumePurchasedItems(ownedProductVo.getPurchaseId(), null);
                // The pass-through parameter fills the order id slot and the purchase id fills the
                // signature slot, matching how SamsungPaymentHelper passes the purchase id as the
                // signature.
                RechargeEntity.IabPayResultRequest iabPayRequest = new RechargeEntity.IabPayResultRequest(context, ownedProductVo.getPassThroughParam(),
                        null, ownedProductVo.getJsonString(), ownedProductVo.getPurchaseId(), "samsung");
                iabPayRequest.setProductId(ownedProductVo.getItemId());
                // The record is saved before sending, so it stays in the local table if the server
                // call fails or throws.
                SamsungOrderProcessor.insertOrderToDb(context, iabPayRequest);
                int orderCode = RechargeControl.sendOrderToSdkServer(context, iabPayRequest, false);
                // Only a result of 1 removes the saved record; any other code leaves it in place.
                if(orderCode == 1){
                    SamsungPayResultDb resultDb = new SamsungPayResultDb(context);
                    resultDb.deletePayResult(iabPayRequest);
                }
            } catch (Exception e) {
                BlackLog.showLogE(e.toString());
            }
        }
    }

}
