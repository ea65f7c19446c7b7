/*
 * Finds consumable HMS purchases the user still owns and reports each purchased one to the SDK
 * server on a worker thread. An item is consumed only after the server's order query confirms it.
 * A static isRunning flag keeps passes from overlapping. It is cleared when the query fails, when
 * the result has no list, or when the worker loop finishes or throws. Passes start from
 * HmsApi.onCreate and when a purchase reports that the product is already owned.
 */
package com.welnemex.sdk.core.thirdparty.hms.pay;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.support.api.client.Status;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONException;

public class OrderMissedRemedialer {
    private static String TAG = "HmsOrderMissedRemedialer";
    /**
     * Set for a whole pass, from the owned-purchases query until the worker loop ends.
     */
    private static boolean isRunning;

    public static void remedyMissedOrders(Activity activity) {
        // A call made while a pass is running, or with a null activity, does nothing.
        if (isRunning || activity == null) {
            return;
        }
        isRunning = true;
        BlackLog.showLogI(TAG, "singleSupplement:");
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Only consumable purchases are queried, so subscriptions are not handled by this class.
        req.setPriceType(ProductType.CONSUME.getValue());
        IapClient mClient = Iap.getIapClient(activity);
        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(result -> processOwnedPurchases(activity, result))
                .addOnFailureListener(OrderMissedRemedialer::handleQueryFailure);
    }

    private static void processOwnedPurchases(Activity activity, OwnedPurchasesResult result) {
        BlackLog.showLogI(TAG, "singleSupplement: OwnedPurchasesResult");
        if (null != result && result.getInAppPurchaseDataList() != null) {
            // sendOrderToSdkServer and NetworkUtil.doRequest return their results directly, so the
            // whole loop runs on its own thread instead of the listener's.
            new Thread() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            // The signature is read at the same index as the purchase data, which
                            // assumes the two lists line up one to one.
                            String inAppSignature = result.getInAppSignature().get(i);
                            BlackLog.showLogI(TAG, "inAppPurchaseData:" + inAppPurchaseData);
                            BlackLog.showLogI(TAG, "inAppSignature:" + inAppSignature);
                            // Report paid orders to the server and consume them once the server confirms.
                            try {
                                // A purchase whose JSON fails to parse is logged and skipped, and
                                // the loop goes on with the next one.
                                InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                                int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                                // Only purchases whose state is 0 are reported; all others are
                                // left untouched.
                                if (purchaseState == 0) {
                                    // The developer payload carries the SDK order id that
                                    // InAppPayHelper.startPurchase stored.
                                    String orderId = inAppPurchaseDataBean.getDeveloperPayload();
                                    RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(activity, orderId, null, inAppPurchaseData, inAppSignature, "hms");
                                    iabPayResultRequest.setProductId(inAppPurchaseDataBean.getProductId());
                                    int stateCode = RechargeControl.sendOrderToSdkServer(activity, iabPayResultRequest, false);
                                    // Only a state code of 1 leads on to the order query and
                                    // consumption; any other code leaves the purchase owned for a
                                    // later pass.
                                    if (stateCode == 1) {
                                        queryOrderAndDeliver(activity, orderId, inAppPurchaseData, false);
                                    }
                                }
                            } catch (JSONException e) {
                                BlackLog.showLogE(e.toString());
                            }
                        }
                        isRunning = false;
                    } catch (Exception e) {
                        // An exception that is not a JSONException ends the pass early, and the
                        // remaining purchases wait for the next run.
                        isRunning = false;
                        BlackLog.showLogI(TAG, "singleSupplement:" + e.toString());
                    }
                }
            }.start();
        } else {
            isRunning = false;
        }
    }

    private static void handleQueryFailure(Exception e) {
        isRunning = false;
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            int returnCode = apiException.getStatusCode();
            BlackLog.showLogI(TAG, "returnCode :" + returnCode + "   status:" + status);
        } else {
            // Other external errors.
            BlackLog.showLogI(TAG, "exception:" + e.toString());
        }
    }

    private static void queryOrderAndDeliver(Activity activity, String orderId, String purchaseData, boolean async) {
        BlackLog.showLogI(TAG, "getInAppOrderQueryResult:");
        // Without a signed-in user id nothing is queried, so the purchase stays unconsumed.
        if (activity != null && SdkUserInfo.getInstance().getUserId() != null) {
            String resultJson = NetworkUtil.doRequest(new RechargeEntity.QueryOrderRequest(activity, SdkUserInfo.getInstance().getUserId(), orderId, async));
            if (null != resultJson) {
                BaseEntity.Response queryResult = new BaseEntity.Response(resultJson);
                // The purchase is consumed only when the order query succeeds; a null response or
                // an unsuccessful one leaves the item for a later pass.
                if (queryResult.isSuccess()) {
                    InAppPayHelper.getInstance().consumePurchase(activity, purchaseData);
                }
            }
        }
    }
}
