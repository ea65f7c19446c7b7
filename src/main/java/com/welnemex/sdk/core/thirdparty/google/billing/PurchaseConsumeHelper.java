/*
 * Moves a finished Google Play purchase from the billing client to the SDK server and consumes it.
 * In-app purchases go through buildPayResultRequest, which saves an order record through
 * SdCardFileControl and, when the purchase carries a profile id, adds a pay result row to
 * IabResultDatabase if one is missing. Subscriptions, whose SKUs start with "sub_", go through
 * buildSubsPayResultRequest, which builds a request only when PurchaseDatabase says the purchase
 * needs an update. The built request goes to RechargeControl.sendOrderToServerFlow, and the
 * listener's purchaseConsume hook consumes the token through the client held by
 * MissedOrderRemedialer. consumeTokenWithListener resumes its listener whether the consume call
 * was made or the client was not ready, and whatever the consume result.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.control.SdCardFileControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.callback.Callback;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;

public class PurchaseConsumeHelper {


    private final static String TAG = "GPPurchaseConsumeHelper";

    /**
     * A null purchase is ignored; otherwise its token is consumed with no listener, so the caller
     * gets no signal when it finishes.
     */
    public static void consumePurchase(final Purchase purchase) {
        if (purchase == null) {
            return;
        }
        String purchaseToken = purchase.getPurchaseToken();
        consumeToken(purchaseToken);
    }

    /**
     * The request can be null, for example for a "sub_" SKU or a purchase with no usable order id,
     * and it is still passed on as is. The caller's callback, if set, receives the flow's final
     * success or error.
     */
    public static void sendOrderWithConsume(final Activity context, final Purchase purchase, final IabOrderInfo iabOrderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        final RechargeEntity.IabPayResultRequest iabPayResultRequest = buildPayResultRequest(context, purchase, iabOrderInfo, null);
        RechargeControl.sendOrderToServerFlow(context, iabPayResultRequest, iabOrderInfo, new RechargeControl.SendOrderListener() {
            public void onFail(ErrorInfo errorInfo) {
                Callback target = callback;
                if (target != null) {
                    target.onError(errorInfo);
                }

            }

            public void onSuccess(IabOrderInfo iabOrderInfo) {
                Callback target = callback;
                if (target != null) {
                    target.onSuccess(iabOrderInfo);
                }

            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener listener) {
                // Consumption is left to RechargeControl, which decides when in its flow to call
                // this hook.
                PurchaseConsumeHelper.consumePurchaseWithListener(purchase, listener);
            }
        });
    }

    /**
     * Stores the purchase token under "iab_" plus the product id before sending; for example,
     * product "sub_month" uses the key "iab_sub_month", and a later purchase of the same product
     * overwrites it. iabOrderInfo must not be null here.
     */
    public static void saveTokenAndSendOrder(final Activity context, final Purchase purchase, final IabOrderInfo iabOrderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        SharedPreferencesControl.putString(context, "iab_" + iabOrderInfo.getProductId(), purchase.getPurchaseToken());
        // Passing null makes the builder open its own PurchaseDatabase.
        final RechargeEntity.IabPayResultRequest iabPayResultRequest = buildSubsPayResultRequest(context, purchase, iabOrderInfo, null);
        RechargeControl.sendOrderToServerFlow(context, iabPayResultRequest, iabOrderInfo, new RechargeControl.SendOrderListener() {
            public void onFail(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            public void onSuccess(IabOrderInfo iabOrderInfo) {
                if (callback != null) {
                    callback.onSuccess(iabOrderInfo);
                }
            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener listener) {
                consumePurchaseWithListener(purchase, listener);
            }
        });
    }

    /**
     * Fire-and-forget: no listener is attached, so neither success nor failure is reported.
     */
    public static void consumeToken(String token) {
        consumeTokenWithListener(token, null);
    }

    /**
     * 消耗掉一个商品
     *
     * @param purchase
     */
    public static void consumePurchaseWithListener(Purchase purchase, final RechargeControl.ConsumeListener consumeListener) {
        // A null purchase returns without calling resume, so a flow waiting on this listener is
        // never continued.
        if (purchase == null) {
            return;
        }
        String purchaseToken = purchase.getPurchaseToken();
        consumeTokenWithListener(purchaseToken, consumeListener);
    }

    private static void consumeTokenWithListener(String token, final RechargeControl.ConsumeListener consumeListener) {
        BillingClient billingClient = MissedOrderRemedialer.getInstance().getBillingClient();
        // The params are built before the readiness check, even on the path where they go unused.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        if (billingClient != null && billingClient.isReady()) {
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Resumes whatever the billing result code is, so a failed consume looks the
                    // same to the listener as a successful one.
                    if (consumeListener != null) {
                        consumeListener.resume();
                    }
                }
            });

        } else if (consumeListener != null) {
            // Nothing is consumed when the client is null or not ready, but the listener still
            // resumes so the flow does not stall.
            consumeListener.resume();
        }
    }

    /**
     * The built request is discarded; the call is made only for its side effects of saving the
     * order record and, with a profile id, the database row. The reissue handler starts before the
     * consume, and the callback gets the original iabOrderInfo once the consume listener resumes.
     */
    public static void launchNewOrderAfterConsume(final Activity context, final Purchase purchase, final IabOrderInfo iabOrderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        BlackLog.showLogD("launchNewOrderAfterWriteToDBAndConsumed is called");
        buildPayResultRequest(context, purchase, iabOrderInfo, null);
        RechargeControl.startOrderReissueHandler(context);
        consumePurchaseWithListener(purchase, new RechargeControl.ConsumeListener() {
            @Override
            public void resume() {
                if (callback != null) {
                    callback.onSuccess(iabOrderInfo);
                }
            }
        });
    }

    /**
     * Called with no IabOrderInfo, so only purchases that carry a profile id produce a database
     * row; the caller's open database is reused.
     */
    public static void insertOrderToDb(final Context context, final Purchase purchase, final IabResultDatabase resultDb) {
        buildPayResultRequest(context, purchase, null, resultDb);
    }

    /**
     * The first non-empty SKU decides the outcome: a "sub_" SKU returns null, and any other SKU
     * returns within that same iteration.
     */
    private static RechargeEntity.IabPayResultRequest buildPayResultRequest(final Context context, final Purchase purchase, final IabOrderInfo iabOrderInfo, final IabResultDatabase resultDb) {
        BlackLog.showLogD("insertOrderToDB is called");
        if (purchase == null) {
            return null;
        } else {
            ArrayList<String> skusList = purchase.getSkus();
            for (String productId : skusList) {
                if (TextUtils.isEmpty(productId)) {
                    continue;
                } else if (productId.startsWith("sub_")) {
                    return null;
                } else {

                    BlackLog.showLogD("insertOrderToDB purchase -> " + purchase.toString());
                    final String purchaseOrderId = purchase.getOrderId();
                    final String dataJson = purchase.getOriginalJson();
                    final String signature = purchase.getSignature();
                    final String orderId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
                    if (TextUtils.isEmpty(orderId)) {
                        if (iabOrderInfo == null) {
                            return null;
                        } else {
                            String internalOrderId = iabOrderInfo.getOrderId();
                            // Falls back to the SDK's own order id only when Google's order id is
                            // empty. Example: empty profile id, empty Google order id and internal
                            // id "A1" give a saved record and a request under "A1", but no
                            // database row.
                            if (TextUtils.isEmpty(purchaseOrderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(internalOrderId)) {
                                String orderContent = "G-OrderId = " + purchaseOrderId + " G-ProductId = " + productId;
                                SdCardFileControl.saveIabOrder(context, internalOrderId, orderContent, "google");
                                BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);
                                final RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(context, internalOrderId, null, dataJson, signature, "google");
                                BlackLog.showLogD("insertOrderToDB iabPayResultRequest -> " + iabPayResultRequest);
                                return iabPayResultRequest;
                            } else {
                                return null;
                            }
                        }
                    } else {
                        // With a profile id, the record is saved under that id, and a request is
                        // returned whether or not a database row had to be added.
                        String orderContent = "G-OrderId = " + purchaseOrderId + " G-ProductId = " + productId;
                        SdCardFileControl.saveIabOrder(context, orderId, orderContent, "google");
                        BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);
                        IabResultDatabase resultDatabase = resultDb;
                        // A database is opened here only when the caller did not pass one.
                        if (resultDatabase == null) {
                            resultDatabase = new IabResultDatabase(context);
                        }
                        final RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(context, orderId, null, dataJson, signature, "google");
                        // Skips the insert when the order is already stored, so repeated recovery
                        // passes do not add duplicate rows.
                        if (!resultDatabase.containsOrder(orderId)) {
                            BlackLog.showLogD("insertOrderToDB order = " + orderId + " is missed, so notify OffOrder To SDK Server");
                            try {
                                resultDatabase.insertPayResult(iabPayResultRequest);
                            } catch (Exception e) {
                                // A failed insert is reported through the pay request log with
                                // code -6006, and the request is still returned.
                                RechargeControl.sendPayRequestLogData(context, iabPayResultRequest, -6006, "DB InsertNewPayResult Exception");
                            }
                        } else {
                            BlackLog.showLogD("insertOrderToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> " + orderId + " -> 直接生成。");
                        }

                        return iabPayResultRequest;
                    }
                }
            }
            // Reached only when the purchase has no non-empty SKU.
            return null;
        }
    }


    /**
     * Builds a request with no order id and the given subsType, consumes the purchase (its
     * listener only logs), and sends the request on a new thread. The callback gets the
     * already-exists error at once, without waiting for the send or the consume, so callback must
     * not be null.
     */
    public static void handleSubsAlreadyExists(final Activity context, final Purchase purchase, final String subsType, final ISDK.Callback<IabOrderInfo> callback) {
        if (purchase == null) {
            return;
        }
        final RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(context, null, subsType, purchase.getOriginalJson(), purchase.getSignature(), "google");
        consumePurchaseWithListener(purchase, new RechargeControl.ConsumeListener() {
            @Override
            public void resume() {
                BlackLog.showLogI("notifySubsPurchaseToSdkServer launchConsume resume");
            }
        });
        new Thread(new Runnable() {
            public void run() {
                RechargeControl.sendOrderToSdkServer(context, iabPayResultRequest, true);
            }
        }).start();
        // Reported immediately, so the caller sees the error before the background send has
        // finished.
        callback.onError(SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
    }

    /**
     * Posts a sub order state request built from the purchase and wraps the raw reply string in a
     * response object; callback must not be null, since each outcome calls it directly.
     */
    public static void querySubOrderState(Context context, Purchase purchase, final ISDK.Callback<RechargeEntity.SubOrderStateResponse> callback) {
        final RechargeEntity.SubOrderStateRequest subOrderStateRequest = new RechargeEntity.SubOrderStateRequest(context, purchase);
        RequestControl.getInstance().doPost(subOrderStateRequest, new ISDK.Callback<String>() {
            public void onCancel() {
                callback.onCancel();
            }

            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            public void onSuccess(String s) {
                RechargeEntity.SubOrderStateResponse subOrderStateResponse = new RechargeEntity.SubOrderStateResponse(s);
                callback.onSuccess(subOrderStateResponse);
            }
        });
    }

    /**
     * Same flow as querySubOrderState, but the request is built from a purchase history record
     * instead of an owned purchase.
     */
    public static void querySubOrderStateFromHistory(Context context, PurchaseHistoryRecord historyRecord, final ISDK.Callback<RechargeEntity.SubOrderStateResponse> callback) {
        final RechargeEntity.SubOrderStateRequest subOrderStateRequest = new RechargeEntity.SubOrderStateRequest(context, historyRecord);
        RequestControl.getInstance().doPost(subOrderStateRequest, new ISDK.Callback<String>() {
            public void onCancel() {
                callback.onCancel();
            }

            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            public void onSuccess(String s) {
                RechargeEntity.SubOrderStateResponse subOrderStateResponse = new RechargeEntity.SubOrderStateResponse(s);
                callback.onSuccess(subOrderStateResponse);
            }
        });
    }

    /**
     * The first non-empty SKU must start with "sub_"; any other SKU makes this return null at
     * once.
     */
    static RechargeEntity.IabPayResultRequest buildSubsPayResultRequest(final Context context, final Purchase purchase, final IabOrderInfo iabOrderInfo, PurchaseDatabase purchaseDatabase) {
        BlackLog.showLogD("buildSubsPayResultRequest is called");
        if (purchase == null) {
            return null;
        } else {
            ArrayList<String> skusList = purchase.getSkus();
            for (String productId : skusList) {
                if (TextUtils.isEmpty(productId)) {
                    continue;
                } else if (!productId.startsWith("sub_")) {
                    return null;
                } else {
                    BlackLog.showLogD("buildGoogleSubsPayResultRequest purchase -> " + purchase.toString());
                    final String orderId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
                    final String purchaseOrderId = purchase.getOrderId();
                    final String dataJson = purchase.getOriginalJson();
                    final String signature = purchase.getSignature();
                    String payloadOrderId;
                    // The order id comes from the profile id when one is present. Otherwise it
                    // comes from iabOrderInfo, but only when Google's order id is empty. In the
                    // remaining case it falls back to the empty profile id, so no request is
                    // built.
                    if (TextUtils.isEmpty(orderId)) {
                        if (iabOrderInfo == null) {
                            return null;
                        }
                        payloadOrderId = iabOrderInfo.getOrderId();
                        if (TextUtils.isEmpty(purchaseOrderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(payloadOrderId)) {
                            BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId is missed, so notify with newSdkOrderId -> " + payloadOrderId);
                        } else {
                            // Here orderId is empty, so the check below fails and this SKU yields
                            // nothing.
                            payloadOrderId = orderId;
                        }
                    } else {
                        BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId = " + orderId);
                        payloadOrderId = orderId;
                    }

                    if (!TextUtils.isEmpty(payloadOrderId)) {
                        if (purchaseDatabase == null) {
                            purchaseDatabase = new PurchaseDatabase(context);
                        }
                        // Only purchases that PurchaseDatabase reports as needing an update get a
                        // saved record and a request. Otherwise control falls through and the loop
                        // moves on to the next SKU, where a further "sub_" SKU is checked the same
                        // way and any other SKU returns null.
                        if (purchaseDatabase.needsUpdate(purchase)) {
                            String orderContent = "G-OrderId = " + purchaseOrderId + " G-ProductId = " + productId;
                            SdCardFileControl.saveIabOrder(context, payloadOrderId, orderContent, "google");
                            BlackLog.showLogD("buildGoogleSubsPayResultRequest orderContent -> " + orderContent);
                            BlackLog.showLogD("buildGoogleSubsPayResultRequest originalJson -> " + dataJson + "   signature-> " + signature);
                            return new RechargeEntity.IabPayResultRequest(context, payloadOrderId, null, dataJson, signature, "google");
                        }

                        BlackLog.showLogD("buildGoogleSubsPayResultRequest isStateChangeOrder -> orderId:" + purchaseOrderId + " payloadOrderId:" + payloadOrderId);
                    }
                }
            }
            // Reached when no SKU produced a request, for example an unchanged subscription with a
            // single SKU.
            return null;
        }
    }

}
