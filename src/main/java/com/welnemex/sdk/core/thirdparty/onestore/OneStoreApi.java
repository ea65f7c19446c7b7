/*
 * Runs ONE store purchases for the SDK. startInAppBuy keeps the activity, order and callback in
 * fields, connects a PurchaseClient and launches the purchase with the SDK order id as the
 * developer payload. onPurchaseResult then picks the ordered product out of the update. sendOrder
 * stores that purchase locally, closes the connection and hands it to RechargeControl's server
 * flow, which may ask OnestoreConsumeHelper to consume it. launchOrderReissue stores unconsumed
 * purchases the same way. Results reach the caller through notifySuccess, notifyCancel or
 * notifyError.
 */
package com.welnemex.sdk.core.thirdparty.onestore;

import android.app.Activity;
import android.content.Context;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.onestore.sku.OnestoreConsumeHelper;
import com.welnemex.sdk.core.thirdparty.onestore.sku.OnestorePayResultDb;
import com.welnemex.sdk.core.thirdparty.onestore.sku.SkuDetailHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapping ONE store in-app purchase ("inapp" products only). Every entry point first
 * checks that the ONE store classes are present.
 */
public class OneStoreApi extends BaseThirdPartyApi {

    private static final String TAG = "OneStoreApi";

    private static OneStoreApi instance;

    /**
     * One purchase at a time: a new startInAppBuy replaces the state of the previous one.
     */
    private PurchaseClient payClient;
    /**
     * These are set in startInAppBuy before the client is built. The purchase listener and
     * sendOrder read them later, because they do not capture them.
     */
    private Activity payActivity;
    private IabOrderInfo payOrderInfo;
    private ISDK.Callback<String> payCallback;

    private OneStoreApi() {
    }

    public static OneStoreApi getInstance() {
        if (instance == null) {
            synchronized (OneStoreApi.class) {
                if (instance == null) {
                    instance = new OneStoreApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The base init runs even when the ONE store library is missing; only the steps below
        // depend on the library.
        super.init();
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Consumes need this context. Until it is set, a consume only resumes its listener without
        // consuming.
        OnestoreConsumeHelper.init(context);
        RechargeControl.startOrderReissueHandler(context);
    }

    /**
     * Stores the purchases ONE store still holds unconsumed and starts the reissue handler. It runs
     * on every role entry, so it does nothing off the "onestore" channel.
     */
    public void launchOrderReissue(Context context) {
        if (!"onestore".equals(TempState.defaultLoginChannel)) {
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // The application context is used because the query answers asynchronously, possibly after
        // the Activity is gone.
        final Context appContext = context.getApplicationContext();
        final PurchaseClient purchaseClient = PurchaseClient.newBuilder(appContext).setBase64PublicKey(GameConfig.getOneStoreLicenseKey()).build();
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                // On a failed connection or a null result, nothing is stored and the reissue
                // handler is not restarted.
                if (result == null || result.getResponseCode() != 0) {
                    BlackLog.showLogE(TAG, "launchOrderReissue connect onError -> " + result);
                    purchaseClient.endConnection();
                    return;
                }
                purchaseClient.queryPurchasesAsync("inapp", new PurchasesListener() {
                    @Override
                    public void onPurchasesResponse(IapResult result, List<PurchaseData> purchaseDataList) {
                        BlackLog.showLogI(TAG, "launchOrderReissue queryPurchases -> " + result
                                + " size:" + (purchaseDataList != null ? purchaseDataList.size() : 0));
                        // Rows are stored only after a successful, non-empty query, but the
                        // connection is closed either way.
                        if (result != null && result.getResponseCode() == 0 && purchaseDataList != null && purchaseDataList.size() > 0) {
                            // One database helper serves every purchase of this query, instead of
                            // one helper per row.
                            OnestorePayResultDb resultDb = new OnestorePayResultDb(appContext);
                            // The SDK order id went along as the developer payload when the
                            // purchase started.
                            for (PurchaseData purchaseData : purchaseDataList) {
                                insertOrderToDb(appContext, resultDb, buildPayResultRequest(appContext, purchaseData.getDeveloperPayload(), purchaseData));
                            }
                            // The handler is restarted only when at least one purchase was found.
                            RechargeControl.startOrderReissueHandler(appContext);
                        }
                        purchaseClient.endConnection();
                    }
                });
            }

            @Override
            public void onServiceDisconnected() {
                BlackLog.showLogI(TAG, "launchOrderReissue -> OneStore Service disconnected");
            }
        });
    }

    /**
     * Product details come from SkuDetailHelper for the given ids, all as the inapp type; a
     * missing library gives ERR_OS_MISS_FRAME.
     */
    public void queryInAppProducts(Activity activity, ArrayList<String> productIdsList, ISDK.Callback<HashMap<String, String>> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_OS_MISS_FRAME);
            return;
        }
        new SkuDetailHelper().requestProducts(activity, productIdsList, "inapp", callback);
    }

    /**
     * The purchase is stored, then sent through the server flow, which asks for the consume when
     * it needs it. The outcome reaches the callback on the UI thread.
     */
    public void startInAppBuy(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_OS_MISS_FRAME);
            return;
        }
        BlackLog.showLogD(TAG, "startInAppBuy -> " + orderInfo.getProductId());
        payActivity = activity;
        payOrderInfo = orderInfo;
        payCallback = callback;
        // Every purchase update goes to onPurchaseResult, which reads the fields set just above.
        payClient = PurchaseClient.newBuilder(activity)
                .setBase64PublicKey(GameConfig.getOneStoreLicenseKey())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchaseDataList) {
                        onPurchaseResult(result, purchaseDataList);
                    }
                })
                .build();
        payClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                // A null setup result maps to ERR_OS_UNKNOWN_ERROR; any other failure keeps ONE
                // store's response code and message.
                if (result == null || result.getResponseCode() != 0) {
                    endPayFlowWithError(result == null ? SdkError.ERR_OS_UNKNOWN_ERROR : new ErrorInfo(result.getResponseCode(), result.getMessage()));
                    return;
                }
                // The SDK order id goes along as the developer payload, so launchOrderReissue can
                // get it back from a purchase left unconsumed.
                PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                        .setProductId(payOrderInfo.getProductId())
                        .setProductType("inapp")
                        .setDeveloperPayload(payOrderInfo.getOrderId())
                        .build();
                // When the launch works, the result arrives later in onPurchaseResult. Only a
                // non-null result with a non-zero code ends the flow here.
                IapResult launchResult = payClient.launchPurchaseFlow(payActivity, params);
                if (launchResult != null && launchResult.getResponseCode() != 0) {
                    endPayFlowWithError(new ErrorInfo(launchResult.getResponseCode(), launchResult.getMessage()));
                }
            }

            @Override
            public void onServiceDisconnected() {
                BlackLog.showLogI(TAG, "startInAppBuy -> OneStore Service disconnected");
            }
        });
    }

    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            return super.isClassRun(st, PurchaseClient.class, PurchaseData.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    /**
     * Code 1 is the user's cancel. A success without the ordered product is an error.
     */
    private void onPurchaseResult(IapResult result, List<PurchaseData> purchaseDataList) {
        BlackLog.showLogD(TAG, "onPurchasesUpdated -> " + result);
        if (result == null) {
            endPayFlowWithError(SdkError.ERR_OS_UNKNOWN_ERROR);
            return;
        }
        if (result.getResponseCode() == 1) {
            endPayConnection();
            notifyCancel(payActivity, payCallback);
            return;
        }
        if (result.getResponseCode() != 0) {
            endPayFlowWithError(new ErrorInfo(result.getResponseCode(), result.getMessage()));
            return;
        }
        // Only the first entry whose product id equals the ordered one is used. For example, a
        // list [A, B] for an order of B sends only B.
        PurchaseData purchased = null;
        if (purchaseDataList != null) {
            for (PurchaseData purchaseData : purchaseDataList) {
                if (purchaseData != null && payOrderInfo.getProductId().equals(purchaseData.getProductId())) {
                    purchased = purchaseData;
                    break;
                }
            }
        }
        if (purchased == null) {
            endPayFlowWithError(SdkError.ERR_OS_UNKNOWN_ERROR);
            return;
        }
        sendOrder(purchased);
    }

    private void sendOrder(final PurchaseData purchaseData) {
        // The shared fields are copied into locals, so a later startInAppBuy that replaces them
        // cannot redirect this order's result.
        final Activity activity = payActivity;
        final IabOrderInfo orderInfo = payOrderInfo;
        final ISDK.Callback<String> callback = payCallback;
        RechargeEntity.IabPayResultRequest iabPayRequest = buildPayResultRequest(activity, orderInfo.getOrderId(), purchaseData);
        // The purchase is stored before the server call, so it is kept locally even if the server
        // flow fails. The null database argument makes insertOrderToDb open its own helper.
        insertOrderToDb(activity, null, iabPayRequest);
        // The pay connection closes here; a consume later opens its own connection.
        endPayConnection();
        RechargeControl.sendOrderToServerFlow(activity, iabPayRequest, orderInfo, new RechargeControl.SendOrderListener() {
            @Override
            public void onSuccess(IabOrderInfo iabOrderInfo) {
                notifySuccess(activity, callback, orderInfo);
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                notifyError(activity, callback, errorInfo);
            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener listener) {
                // The consume runs only when the server flow asks for it, and its listener lets
                // the flow go on once the consume ends.
                OnestoreConsumeHelper.consumePurchaseWithListener(purchaseData, listener);
            }
        });
    }

    /**
     * Builds the request from the given order id, the purchase's original JSON and signature, and
     * "onestore". The third constructor argument is passed as null, and the product id is set on
     * the request afterwards.
     */
    private static RechargeEntity.IabPayResultRequest buildPayResultRequest(Context context, String orderId, PurchaseData purchaseData) {
        RechargeEntity.IabPayResultRequest iabPayRequest = new RechargeEntity.IabPayResultRequest(context, orderId,
                null, purchaseData.getOriginalJson(), purchaseData.getSignature(), "onestore");
        iabPayRequest.setProductId(purchaseData.getProductId());
        return iabPayRequest;
    }

    /**
     * A row already stored for the order is kept as it is. A failed insert is only logged.
     */
    private static void insertOrderToDb(Context context, OnestorePayResultDb db, RechargeEntity.IabPayResultRequest iabPayRequest) {
        try {
            // Uses the helper passed in, or opens a new one when the argument is null.
            OnestorePayResultDb resultDb = db != null ? db : new OnestorePayResultDb(context);
            if (!resultDb.containsOrder(iabPayRequest.getOrderId())) {
                resultDb.insertPayResult(iabPayRequest);
            }
            BlackLog.showLogD(TAG, "insertOrderToDb success -> orderId:" + iabPayRequest.getOrderId());
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "insertOrderToDb faile:" + e.toString());
        }
    }

    /**
     * Clearing the field after closing means a second call does nothing, so the cancel and error
     * paths can both call it.
     */
    private void endPayConnection() {
        if (payClient != null) {
            payClient.endConnection();
            payClient = null;
        }
    }

    /**
     * Reports to whatever activity and callback the fields hold at the time of the call.
     */
    private void endPayFlowWithError(ErrorInfo error) {
        endPayConnection();
        notifyError(payActivity, payCallback, error);
    }

    /**
     * The result JSON carries pay_type "onestore", the order's cp_trade_sn, ext_data, goods_id,
     * and the product id as third_goods_id. A JSONException leaves the object only partly filled,
     * but it is still sent.
     */
    private static void notifySuccess(Activity activity, final ISDK.Callback<String> callback, final IabOrderInfo orderInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "onSuccess() Sku:" + orderInfo.getProductId());
                if (callback != null) {
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("pay_type", "onestore");
                        jsonResult.put("cp_trade_sn", orderInfo.getCpTradeSn());
                        jsonResult.put("ext_data", orderInfo.getExtData());
                        jsonResult.put("third_goods_id", orderInfo.getProductId());
                        jsonResult.put("goods_id", orderInfo.getGoodsId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(jsonResult.toString());
                }
            }
        });
    }

    private static void notifyCancel(Activity activity, final ISDK.Callback<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    private static void notifyError(final Activity activity, final ISDK.Callback<String> callback, final ErrorInfo error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogE(TAG, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                if (callback != null) {
                    callback.onError(error);
                }
                // The pay error is reported even when there is no callback.
                LogReportControl.reportPayError(activity, error);
            }
        });
    }
}
