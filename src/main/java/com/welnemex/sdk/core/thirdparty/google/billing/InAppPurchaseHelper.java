/*
 * Runs one Google Play in-app purchase from connection to result. startPurchase builds a
 * BillingClient whose purchase updates go to PurchasesUpdateListener, then connects. Once setup
 * returns OK, queryExistingPurchases either handles an owned purchase of the same product or calls
 * launchOrder, which loads the SKU details and opens the Google purchase screen. Outcomes end in
 * onPaySuccess, onPayCancel or onPayError, which post the result to payCallback on the UI thread
 * and end the billing connection. payCallback and billingClient are shared by all these steps and
 * are replaced by each startPurchase call.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixbevia.tools.algorithm.Base64;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌应用内支付帮助类.
 */
public class InAppPurchaseHelper {

    private final String tag = "GPInAppHelper";
    /**
     * Every query and launch in this class uses the in-app product type, never subscriptions.
     */
    private final String inAppType = BillingClient.SkuType.INAPP;

    public InAppPurchaseHelper() {
    }

    /**
     * Created anew by each startPurchase and null before the first call; queryExistingPurchases
     * reports null as an error, while launchOrder then does nothing and makes no callback.
     */
    private BillingClient billingClient;

    /**
     * Receives the outcome of the purchase; it is replaced on each startPurchase, so overlapping
     * purchases on one helper report to the latest caller.
     */
    private ISDK.Callback<String> payCallback;

    /**
     * Application内支付，发起支付.
     *
     * @param activity
     * @param iabPayData    购买信息，包含了要购买的商品和设置的参数
     * @param payCallback   购买结果的回调，在主线程中运行
     */
    public void startPurchase(Activity activity, IabOrderInfo iabPayData, ISDK.Callback<String> payCallback) {
        BlackLog.showLogD(tag,"GPInAppHelper startBuy ");
        // Stored before connecting because the callbacks reached from the connection listener read
        // it.
        this.payCallback = payCallback;

        // The listener set here receives the results of the purchase screen that launchOrder opens
        // later.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdateListener(this, activity, iabPayData))
                .build();
        // The connection is asynchronous; the flow continues in
        // BillingStateListener.onBillingSetupFinished.
        billingClient.startConnection(new BillingStateListener(activity, iabPayData));

    }


    /**
     * 查询当前用户已经购买的商品
     *
     * @param iabPayData
     */
    private void queryExistingPurchases(Activity activity, IabOrderInfo iabPayData) {
        // Runs only after setup returns OK; a null client ends the purchase with
        // ERR_GP_PAY_BILLINGCLIENT_NULL.
        if (null == billingClient) {
            onPayError(activity, SdkError.ERR_GP_PAY_BILLINGCLIENT_NULL);
            return;
        }

        // Synchronous query of the in-app purchases the user already owns; any non-OK code skips
        // straight to a new order below.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(inAppType);

        BlackLog.showLogD(tag, "PurchasesResult -> ResponseCode : " + purchasesResult.getResponseCode());
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();

            if (purchasesList != null) {
                BlackLog.showLogD(tag, "PurchasesResult -> purchasesList : " + purchasesList.size());
                for (final Purchase purchase : purchasesList) {
                    BlackLog.showLogD(tag, "purchase : " + purchase.toString() + " " + iabPayData.getProductId());
                    List<String> skuList = purchase.getSkus();

                    // 现在只处理 INAPP 的操作，如果是 SUB 的操作则跳过
                    if(iabPayData.getProductId().startsWith("sub_")) {
                        continue;
                    }

                    // A purchase is handled when any of its SKUs equals the requested product id;
                    // the first match returns, so later purchases are not examined.
                    for (String sku : skuList) {
                        if (!TextUtils.isEmpty(sku) && sku.equals(iabPayData.getProductId())) {
                            BlackLog.showLogD(tag, "purchase.getSku : " + sku);

                            String responseJson = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);

                            // The prompt path is taken only when responseJson and the purchase's
                            // order id are both empty; sku is already known to be non-empty from
                            // the check above, so the last test always passes here.
                            if (TextUtils.isEmpty(responseJson) && TextUtils.isEmpty(purchase.getOrderId()) && !TextUtils.isEmpty(sku)) {
                                // Only the positive choice is handled here: it sends the owned
                                // purchase with its consumption and reports success for the
                                // requested order without launching a new purchase.
                                PromptDialog.create(activity).showPromo(sku, new PromptDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive(String value) {
                                        PurchaseConsumeHelper.sendOrderWithConsume(activity, purchase, iabPayData, new ISDK.Callback<IabOrderInfo>() {
                                            @Override
                                            public void onCancel() {
                                                onPayCancel(activity);
                                            }

                                            @Override
                                            public void onError(ErrorInfo error) {
                                                onPayError(activity, error);
                                            }

                                            @Override
                                            public void onSuccess(IabOrderInfo iabOrderInfo) {
                                                onPaySuccess(activity, iabPayData);
                                            }
                                        });
                                    }
                                }).show();
                            } else {
                                // Otherwise the owned purchase is consumed first, and on success a
                                // fresh purchase of the same SKU is launched under the current SDK
                                // order id.
                                PurchaseConsumeHelper.launchNewOrderAfterConsume(activity, purchase, iabPayData, new ISDK.Callback<IabOrderInfo>() {
                                    @Override
                                    public void onCancel() {
                                        onPayCancel(activity);
                                    }

                                    @Override
                                    public void onError(ErrorInfo error) {
                                        onPayError(activity, error);
                                    }

                                    @Override
                                    public void onSuccess(IabOrderInfo iabOrderInfo) {
                                        launchOrder(activity, sku, inAppType, iabPayData.getOrderId());
                                    }
                                });
                            }
                            // Returning here keeps the fallback launchOrder below from opening a
                            // second purchase for the same product.
                            return;
                        }
                    }
                }
            } else {
                BlackLog.showLogD(tag, "PurchasesResult -> purchasesList = null");
            }
        }
        // Reached when the query fails, returns no list, finds no matching SKU, or the product id
        // starts with "sub_".
        launchOrder(activity, iabPayData.getProductId(), inAppType, iabPayData.getOrderId());
    }

    /**
     * 发起计费请求
     *
     * @param activity
     * @param skuId    商品ID
     * @param skuType  商品类型
     * @param orderId  SDK订单ID
     */
    void launchOrder(final Activity activity, final String skuId, final String skuType, final String orderId) {
        // Loads SKU details for the single id and continues asynchronously in the callback; a
        // cancel or error from the loader ends the purchase directly.
        new SkuDetailHelper().loadSkuDetails(activity, new String[]{skuId}, skuType, new ISDK.Callback<HashMap<String, com.android.billingclient.api.SkuDetails>>() {
            @Override
            public void onCancel() {
                onPayCancel(activity);
            }

            @Override
            public void onError(ErrorInfo error) {
                onPayError(activity, error);
            }

            @Override
            public void onSuccess(HashMap<String, com.android.billingclient.api.SkuDetails> skuDetailList) {
                // 成功获得 SkuDetail 信息则继续
                if (skuDetailList != null && skuDetailList.size() > 0) {
                    // The map is looked up by skuId, so details returned under any other key still
                    // fail with state 0.
                    com.android.billingclient.api.SkuDetails skuDetail = skuDetailList.get(skuId);
                    if (skuDetail == null) {
                        onPayError(activity, new ErrorInfo(0, "launch billing change flow failed. SkuDetail == null"));
                        return;
                    }
                    // setObfuscatedAccountId: 设置用户唯一标志
                    BillingFlowParams params = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .setObfuscatedAccountId(Base64.encode(SdkUserInfo.getInstance().getUserId().getBytes()))
                            .setObfuscatedProfileId(Base64.encode(orderId.getBytes()))
                            .build();

                    // If the client is null at this point, nothing further happens and no callback
                    // is made.
                    if (billingClient != null) {

                        // The duplicate check runs before the purchase screen opens; a repeated
                        // SDK order id fails locally and is also reported through RechargeControl.
                        if (RechargeControl.checkIsDuplicateSDKOrderId(activity, orderId)) {
                            onPayError(activity, SdkError.ERR_PLATFORM_ORDERID_REPEAT_ERROR);
                            RechargeControl.sendPaySdKOrderIdDuplicateRequest(activity, skuId, orderId, SdkError.ERR_PLATFORM_ORDERID_REPEAT_ERROR);
                        } else {
                            BillingResult result = billingClient.launchBillingFlow(activity, params);

                            // Saved right after the launch call and before the response code is
                            // examined, so the order id is stored even when the flow failed to
                            // start.
                            RechargeControl.saveCurrentSuccessfulSDKOrderId(activity, orderId);

                            int responseCode = result.getResponseCode();
                            BlackLog.showLogD(tag, "launchBillingFlow -> responseCode : " + responseCode);

                            // OK here only means the purchase screen opened, and the purchase
                            // result arrives later in PurchasesUpdateListener. callOK therefore
                            // does nothing, and every other code ends the purchase as an error
                            // carrying that code.
                            BillingResponseHandler.runBillingResponseCode(tag, "launchOrder.launchBillingFlow", responseCode, new BillingResponseHandler() {
                                @Override
                                void setDefaultResponse(String msg) {
                                    onPayError(activity, new ErrorInfo(responseCode, msg));
                                }

                                @Override
                                void callOK(String msg) {
                                    // 正确启动支付流程
                                }
                            });
                        }
                    }
                } else {
                    onPayError(activity, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
                }
            }
        });
    }


    /**
     * Posts the result to the UI thread, so payCallback is called there; endConnection below runs
     * at once on the calling thread without waiting for the posted work.
     */
    void onPaySuccess(final Activity activity, final IabOrderInfo iabPayData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(tag, "onSuccess() Sku:" + (iabPayData != null ? iabPayData.getProductId() : ""));

                try {
                    // Waits one second on the UI thread before reporting.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The result JSON always has pay_type "google". Order fields are added only when
                // iabPayData is non-null, and a JSON failure still sends whatever was put so far.
                if (payCallback != null) {
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pay_type", "google");
                        if (iabPayData != null) {
                            jsonObject.put("cp_trade_sn", iabPayData.getCpTradeSn());
                            jsonObject.put("ext_data", iabPayData.getExtData());
                            jsonObject.put("third_goods_id", iabPayData.getProductId());
                            jsonObject.put("goods_id", iabPayData.getGoodsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    payCallback.onSuccess(jsonObject.toString());
                }
            }
        });
        if(billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Same pattern as onPaySuccess: the callback is posted to the UI thread and the connection
     * ends right away.
     */
    void onPayCancel(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                BlackLog.showLogW(tag, "onCancel() called in thread " + Thread.currentThread().getId());

                if (payCallback != null) {
                    payCallback.onCancel();
                }
            }
        });
        if(billingClient != null) {
            billingClient.endConnection();
        }
    }


    /**
     * A null error is dropped without calling payCallback or reporting, yet the connection still
     * ends. A non-null error goes to both payCallback and LogReportControl.
     */
    void onPayError(final Activity act, final ErrorInfo error) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    BlackLog.showLogE(tag, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                    if (payCallback != null) {
                        payCallback.onError(error);
                    }
                    LogReportControl.reportPayError(act, error);
                }
            }
        });
        if(billingClient != null) {
            billingClient.endConnection();
        }
    }


    /**
     * Bound to the activity and order of one startPurchase, so that a successful setup continues
     * that same purchase.
     */
    private class BillingStateListener implements BillingClientStateListener {

        private Activity activity;
        private IabOrderInfo orderInfo;

        public BillingStateListener(Activity activity, IabOrderInfo orderInfo) {
            this.activity = activity;
            this.orderInfo = orderInfo;
        }

        /**
         * Only logs; no reconnect is tried and payCallback is not told.
         */
        @Override
        public void onBillingServiceDisconnected() {
            BlackLog.showLogD(tag, "startConnection -> onBillingServiceDisconnected ");
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {

            // Setup OK continues with the owned-purchase query. Any other code, including cancels
            // and unknown codes, ends the purchase as an error with that code.
            final int responseCode = result.getResponseCode();
            BlackLog.showLogD(tag, "startConnection -> onBillingSetupFinished responseCode: " + responseCode);


            BillingResponseHandler.runBillingResponseCode(tag, "startConnection.onBillingSetupFinished", responseCode, new BillingResponseHandler() {
                @Override
                void callOK(String msg) {
                    // 初始化成功
                    // 查询已有的购买记录
                    queryExistingPurchases(activity, orderInfo);
                }

                @Override
                void setDefaultResponse(String msg) {
                    onPayError(activity, new ErrorInfo(responseCode, msg));
                }
            });
        }


    }
}
