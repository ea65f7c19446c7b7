/*
 * Drives in-app payment across several app stores. It checks a purchase request, asks the SDK
 * server which pay route to use, and opens either a web pay dialog or the store's own purchase
 * flow. Each finished purchase is then reported back to the SDK server. A purchase whose report
 * fails stays in its store's local result table, and OrderReissueHandler loops over those tables
 * on a worker thread, resending rows until every table is empty. Routing depends on the shared
 * TempState.defaultLoginChannel string and on GameConfig.getObtainChannelControl().
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.Purchase;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.gaa.sdk.iap.PurchaseData;
import com.welnemex.sdk.core.billing.product.ProductQuery;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.db.OrderCallbackDbHelper;
import com.welnemex.sdk.core.data.entity.GameRoleEntity;
import com.welnemex.sdk.core.data.entity.RechargeEntity.GetProductInfoRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.GetProductInfoResponse;
import com.welnemex.sdk.core.data.entity.RechargeEntity.GetThirdUrlRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.GetThirdUrlResponse;
import com.welnemex.sdk.core.data.entity.RechargeEntity.IabGoogleOrderDuplicateLogRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.IabPayResultRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.IabResultLogRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.QueryOrderAmountRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.QueryOrderAmountResponse;
import com.welnemex.sdk.core.data.entity.RechargeEntity.QueryOrderRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.SubmitOrderRequest;
import com.welnemex.sdk.core.data.entity.RechargeEntity.SubmitOrderResponse;
import com.welnemex.sdk.core.data.entity.ReportLogEntity;
import com.welnemex.sdk.core.data.entity.ReportLogEntity.LogResponse;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.amazon.iap.AmazonConsumeHelper;
import com.welnemex.sdk.core.thirdparty.amazon.pay.AmazonPayResultDb;
import com.welnemex.sdk.core.thirdparty.amazon.iap.SkuReceiptBuilder;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookCloudApi;
import com.welnemex.sdk.core.thirdparty.facebook.db.FbCloudPayResultDb;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.google.billing.IabResultDatabase;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.google.billing.PurchaseConsumeHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.PurchaseDatabase;
import com.welnemex.sdk.core.thirdparty.hms.HmsApi;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.thirdparty.onestore.sku.OnestoreConsumeHelper;
import com.welnemex.sdk.core.thirdparty.onestore.sku.OnestorePayResultDb;
import com.welnemex.sdk.core.thirdparty.samsung.SamsungApi;
import com.welnemex.sdk.core.thirdparty.samsung.iap.SamsungPayResultDb;
import com.welnemex.sdk.core.ui.dialog.PayDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Response;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.OrderInfo;
import com.welnemex.sdk.frame.monitor.SubmitOrderMonitor;
import com.welnemex.sdk.frame.util.StringFormat;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class RechargeControl {

    /**
     * Singleton that drains the five per-store pay result tables. Each pass reads all tables and
     * stops when all are empty; otherwise it may sleep, then resends every row. A row is deleted
     * only on a success state, or when the callback table says to drop it.
     */
    private static class OrderReissueHandler {

        /**
         * Static and set only by the constructor, so every resend, including those from the static
         * helpers, uses the context given on the first getInstance call; startOrderReissueHandler
         * passes the application context.
         */
        private static Context mCtx;
        private static volatile OrderReissueHandler instance;

        private IabResultDatabase mGoogleInAppDbHelper = null;
        private OnestorePayResultDb mOnestoreInAppDbHelper = null;

        private AmazonPayResultDb mAmazonInAppDbHelper = null;
        private FbCloudPayResultDb mFbCloudInAppDbHelper = null;
        private OrderCallbackDbHelper mOrderCallbackDBHelper = null;

        private SamsungPayResultDb mSamsungInAppOrderDbHelper = null;

        /**
         * Guards against a second loop: work() checks it before spawning a thread, and working()
         * checks it again while holding the instance monitor.
         */
        private volatile boolean isWorking = false;
        /**
         * Starts true, so the first pass resends at once. Any failed send turns it false, and it
         * is set back to true only when the loop ends, so from then on every pass in the same run
         * sleeps first.
         */
        private volatile boolean allFinished = true;
        /**
         * Passed to getInterceptState so the first pass after launch can be judged differently; it
         * becomes false after the first full pass and is never set back to true.
         */
        private volatile boolean appLaunchRequestFirst = true;

        /**
         * Backoff factor for the sleep between passes. It grows by one per sleep and is not reset
         * when the loop ends, so a later run in the same process starts from the last value.
         */
        private int multiple = 1;


        /**
         * Runs on the thread started by work(). Because the method is synchronized, a second
         * thread that got past work()'s check waits here; once the first loop ends it sees
         * isWorking false and makes its own pass. The loop ends because all five tables are read
         * again at the start of each pass, and rows deleted by the reissue methods drop out of
         * that read.
         */
        public synchronized void working() {
            BlackLog.showLogD(TAG,"OrderReissueHandler working() called");
            if (isWorking) {
                BlackLog.showLogW(TAG,"THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
                return;
            }
            isWorking = true;

            // Loop until every store's database is empty
            while (true) {
                // Query the Google database for all pay results
                ArrayList<IabPayResultRequest> googleOrderList = mGoogleInAppDbHelper.queryAllPayResults();
                // Query the Onestore database for all pay results
                ArrayList<IabPayResultRequest> onestoreOrderList = mOnestoreInAppDbHelper.queryAllPayResults();
                // Query the Amazon database for all pay results
                ArrayList<IabPayResultRequest> amazonOrderList = mAmazonInAppDbHelper.queryAllPayResults();
                // Query the FacebookCloud database for all pay results
                ArrayList<IabPayResultRequest> fbCloudOrderList = mFbCloudInAppDbHelper.queryAllPayResults();
                // Query the Samsung database for all pay results
                ArrayList<IabPayResultRequest> samsungOrderList = mSamsungInAppOrderDbHelper.queryAllPayResults();

                // A null list counts the same as an empty one, so a table helper that returns null
                // counts as drained.
                boolean googleOrderFinished = googleOrderList == null || googleOrderList.size() <= 0;
                boolean onestoreOrderFinished = onestoreOrderList == null || onestoreOrderList.size() <= 0;
                boolean amazonOrderFinished = amazonOrderList == null || amazonOrderList.size() <= 0;
                boolean samsungOrderFinished = samsungOrderList == null || samsungOrderList.size() <= 0;
                boolean fbCloudOrderFinished = fbCloudOrderList == null || fbCloudOrderList.size() <= 0;

                if (googleOrderFinished
                        && onestoreOrderFinished
                        && amazonOrderFinished
                        && samsungOrderFinished
                        && fbCloudOrderFinished) {
                    break;
                }

                // If the pay result was not successfully sent to the server last time,
                // sleep for a growing multiple of 90 seconds before the next cycle
                if (!allFinished) {
                    try {
                        // Worked backoff: with multiple at 1 the first sleep is DURATION_90_SEC,
                        // then twice that, then three times. Three failing passes therefore wait
                        // 1+2+3 = 6 times the base before the fourth pass runs.
                        long cycleTime = StorageConfig.DURATION_90_SEC * multiple;
                        BlackLog.showLogD(TAG,"Thread.sleep -> multiple:" + multiple + " cycleTime:" + cycleTime);
                        multiple++;
                        Thread.sleep(cycleTime);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
                // The stores are resent in a fixed order. Each method handles its own null or
                // empty list, so all five are called on every pass.
                reissueGoogleOrders(googleOrderList);
                reissueOnestoreOrders(onestoreOrderList);
                reissueAmazonOrders(amazonOrderList);
                reissueFbCloudOrders(fbCloudOrderList);
                reissueSamsungOrders(samsungOrderList);

                // After the reissue operation is complete(success or failure),
                // apply the new logic that it is no longer the first application startup.
                appLaunchRequestFirst = false;
            }
            // Thread completes everything,
            // set the flag to false
            // so that the next time you call work(),
            // the thread for sending can be started again.
            BlackLog.showLogW(TAG,"NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
            // Clearing both flags here lets the next work() call start a fresh loop whose first
            // pass resends without sleeping.
            isWorking = false;
            allFinished = true;
        }


        /**
         * reissue all orders placed through Google
         */
        private void reissueGoogleOrders(ArrayList<IabPayResultRequest> results) {
            // Per row, getInterceptState decides what happens: STATE_RESEND sends the row,
            // STATE_DROP deletes it unsent, and any other value leaves it untouched for the next
            // pass.
            if (results != null && results.size() > 0) {
                for (IabPayResultRequest result : results) {
                    // 1 resends the order, -1 drops the record
                    int interceptState = mOrderCallbackDBHelper.getInterceptState(result, appLaunchRequestFirst);
                    switch (interceptState) {
                        case OrderCallbackDbHelper.STATE_RESEND: {
                            // The send blocks on this reissue thread. A success state deletes the
                            // row; anything else marks the run unfinished, so the next pass sleeps
                            // first.
                            int sendState = sendOrderToSdkServer(mCtx, result, false);
                            if (sendState == Response.STATE_SUCCESS) {
                                mGoogleInAppDbHelper.deletePayResult(result);
                            } else {
                                allFinished = false;
                                if (Response.STATE_GOOGLE_NOT_CONSUMED == sendState) {
                                    try {
                                        // For the not-consumed state, the stored JSON and
                                        // signature are rebuilt into a Purchase and consumed. Once
                                        // consumption reports back, resendOrderAsync sends again
                                        // on a new thread. That resend does not delete the row, so
                                        // the row is removed only when a later pass gets a success
                                        // state. An exception from building or consuming is
                                        // printed and the row stays.
                                        Purchase realPurchase = new Purchase(result.getOriginalJson(), result.getPurchaseSignature());
                                        PurchaseConsumeHelper.consumePurchaseWithListener(realPurchase, () -> resendOrderAsync(result));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        // Removes the row without sending it; as the last case it needs no break.
                        case OrderCallbackDbHelper.STATE_DROP: {
                            mGoogleInAppDbHelper.deletePayResult(result);
                        }
                    }
                }
            }
        }

        /**
         * reissue all orders placed through ONE Store
         */
        private void reissueOnestoreOrders(ArrayList<IabPayResultRequest> results) {
            // Same flow as the Google method, but the row is rebuilt as a ONE store PurchaseData
            // with an empty third argument and consumed through OnestoreConsumeHelper. The
            // follow-up resend runs directly in the consume callback, not on a new thread.
            if (results != null && results.size() > 0) {
                for (IabPayResultRequest result : results) {
                    int interceptState = mOrderCallbackDBHelper.getInterceptState(result, appLaunchRequestFirst);
                    switch (interceptState) {
                        case OrderCallbackDbHelper.STATE_RESEND: {
                            int sendState = sendOrderToSdkServer(mCtx, result, false);
                            if (sendState == Response.STATE_SUCCESS) {
                                mOnestoreInAppDbHelper.deletePayResult(result);
                            } else {
                                allFinished = false;
                                if (Response.STATE_ONESTORE_NOT_CONSUMED == sendState) {
                                    try {
                                        PurchaseData purchaseData = new PurchaseData(result.getOriginalJson(), result.getPurchaseSignature(), "");
                                        OnestoreConsumeHelper.consumePurchaseWithListener(purchaseData, () -> resendOnestoreOrder(result));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case OrderCallbackDbHelper.STATE_DROP: {
                            mOnestoreInAppDbHelper.deletePayResult(result);
                        }
                    }
                }
            }
        }

        /**
         * reissue all orders placed through Amazon
         */
        private void reissueAmazonOrders(ArrayList<IabPayResultRequest> results) {
            if (results != null && results.size() > 0) {
                for (IabPayResultRequest result : results) {
                    int interceptState = mOrderCallbackDBHelper.getInterceptState(result, appLaunchRequestFirst);
                    switch (interceptState) {
                        case OrderCallbackDbHelper.STATE_RESEND: {
                            int sendState = sendOrderToSdkServer(mCtx, result, false);
                            if (sendState == Response.STATE_SUCCESS) {
                                mAmazonInAppDbHelper.deletePayResult(result);
                            } else {
                                allFinished = false;
                                // Amazon consumption is triggered by either the Amazon or the
                                // Google not-consumed state. The receipt is rebuilt by
                                // SkuReceiptBuilder from the stored JSON and signature.
                                if (Response.STATE_AMAZON_NOT_CONSUMED == sendState || Response.STATE_GOOGLE_NOT_CONSUMED == sendState) {
                                    try {
                                        Receipt receipt = new SkuReceiptBuilder(result.getOriginalJson(), result.getPurchaseSignature()).build();
                                        AmazonConsumeHelper.consumeReceiptWithListener(receipt, () -> resendAmazonOrder(result));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case OrderCallbackDbHelper.STATE_DROP: {
                            mAmazonInAppDbHelper.deletePayResult(result);
                        }
                    }
                }
            }
        }

        /**
         * reissue all orders placed through Samsung
         */
        private void reissueSamsungOrders(ArrayList<IabPayResultRequest> results) {
            if (results != null && results.size() > 0) {
                // Samsung consumption uses only the stored purchase signature, passed to
                // SamsungApi.consumePurchasedItems, and the row is resent in its callback.
                BlackLog.showLogI(TAG,"forEachSamsungInAppOrder results size :" + results.size());
                for (IabPayResultRequest result : results) {
                    int interceptState = mOrderCallbackDBHelper.getInterceptState(result, appLaunchRequestFirst);
                    switch (interceptState) {
                        case OrderCallbackDbHelper.STATE_RESEND: {
                            int sendState = sendOrderToSdkServer(mCtx, result, false);
                            if (sendState == Response.STATE_SUCCESS) {
                                mSamsungInAppOrderDbHelper.deletePayResult(result);
                            } else {
                                allFinished = false;
                                if (Response.STATE_SAMSUNG_NOT_CONSUMED == sendState) {
                                    try {
                                        SamsungApi.getInstance().consumePurchasedItems(result.getPurchaseSignature(), () -> resendSamsungOrder(result));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case OrderCallbackDbHelper.STATE_DROP: {
                            mSamsungInAppOrderDbHelper.deletePayResult(result);
                        }
                    }

                }
            }
        }

        /**
         * reissue all orders placed through fbCloud
         */
        private void reissueFbCloudOrders(ArrayList<IabPayResultRequest> results) {
            if (results != null && results.size() > 0) {
                for (IabPayResultRequest result : results) {
                    int interceptState = mOrderCallbackDBHelper.getInterceptState(result, appLaunchRequestFirst);
                    switch (interceptState) {
                        case OrderCallbackDbHelper.STATE_RESEND: {
                            int sendState = sendOrderToSdkServer(mCtx, result, false);
                            if (sendState == Response.STATE_SUCCESS) {
                                mFbCloudInAppDbHelper.deletePayResult(result);
                            } else {
                                allFinished = false;
                                // Here the Google not-consumed state triggers consumption by the
                                // purchaseToken read from the stored JSON. The listener is null,
                                // so no resend follows and the row waits for the next pass. An
                                // empty JSON skips consumption; a JSON without purchaseToken
                                // throws from getString, and the catch below prints it.
                                if (Response.STATE_GOOGLE_NOT_CONSUMED == sendState) {
                                    try {
                                        if (!TextUtils.isEmpty(result.getOriginalJson())) {
                                            JSONObject jo = new JSONObject(result.getOriginalJson());
                                            String token = jo.getString("purchaseToken");
                                            FacebookCloudApi.getInstance().consumerPurchase(mCtx,token,null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case OrderCallbackDbHelper.STATE_DROP: {
                            mFbCloudInAppDbHelper.deletePayResult(result);
                        }
                    }
                }
            }
        }

        /**
         * Lazy creation with double-checked locking on the volatile instance field. Once the
         * instance exists, the context passed on later calls is ignored.
         */
        public static OrderReissueHandler getInstance(Context context) {
            if (instance == null) {
                synchronized (OrderReissueHandler.class) {
                    if (instance == null) {
                        instance = new OrderReissueHandler(context);
                    }
                }
            }
            return instance;
        }

        private OrderReissueHandler(Context context) {
            mCtx = context;
            initDbHelpers(context);
        }

        /**
         * Opens one helper per store table, plus the callback table used for intercept decisions;
         * all of them must exist before working() reads them.
         */
        private void initDbHelpers(Context context) {
            mGoogleInAppDbHelper = new IabResultDatabase(context);
            mOnestoreInAppDbHelper = new OnestorePayResultDb(context);

            mAmazonInAppDbHelper = new AmazonPayResultDb(context);
            mFbCloudInAppDbHelper = new FbCloudPayResultDb(context);
            mSamsungInAppOrderDbHelper = new SamsungPayResultDb(context);
            mOrderCallbackDBHelper = new OrderCallbackDbHelper(context);
        }

        /**
         * The resend helpers are static so the consume lambdas can call them. Each one discards
         * the returned state, which leaves deletion to the next pass.
         */
        private static void resendSamsungOrder(IabPayResultRequest result) {
            sendOrderToSdkServer(mCtx, result, false);
        }

        /**
         * Google's consume callback hands the resend to a new thread, so the blocking network call
         * does not run on the thread that delivered the callback.
         */
        private static void resendOrderAsync(IabPayResultRequest result) {
            new Thread(()->resendOrder(result)).start();
        }
        private static void resendOrder(IabPayResultRequest result) {
            sendOrderToSdkServer(mCtx, result, false);
        }

        private static void resendOnestoreOrder(IabPayResultRequest result) {
            sendOrderToSdkServer(mCtx, result, false);
        }

        private static void resendAmazonOrder(IabPayResultRequest result) {
            sendOrderToSdkServer(mCtx, result, false);
        }

        /**
         * Returns at once if a loop is already running. Otherwise it starts a plain thread for
         * working(), and that thread swallows any exception working() throws.
         */
        public void work() {
            if (isWorking) {
                BlackLog.showLogW(TAG,"An Active Handler Thread for sending orders is already running,return");
                return;
            }
            new Thread(){
                @Override
                public void run() {
                    try {
                        working();
                    }catch (Exception e){

                    }
                }
            }.start();
        }

    }

    private static final String TAG = "RechargeControl";
    /**
     * Static hook set by setSubmitCpTradeSnFlow; makeIabOrderInfo returns null until it is set.
     */
    private static ISDK.SubmitCpTradeSnListener mSubmitCpTradeSnListener;

    /**
     * Receiver of the route chosen by startThirdPay and startOfflineThirdPay: the route taken from
     * the server reply is delivered by calling one of these methods.
     */
    private interface PayTypeListener {
        void channelPay();

        void webPay(String payUrl);

        void ugcPay();

        void payChooseDialogPopup(String payUrl);
    }

    /**
     * Binds one order, its Activity and the caller's callback together, so routing can end in a
     * web dialog, a store purchase or a chooser dialog without passing them around again.
     */
    private static class ThirdPayTypeListener implements PayTypeListener {

        private final Activity act;
        private final IabOrderInfo iabOrderInfo;
        private final ISDK.Callback<String> callback;

        public ThirdPayTypeListener(Activity act, IabOrderInfo iabOrder, ISDK.Callback<String> callback) {
            this.act = act;
            this.iabOrderInfo = iabOrder;
            this.callback = callback;
        }

        @Override
        public void webPay(String url) {
            // Opens the pay URL in a WebDialog that reports its result to the same caller
            // callback.
            WebDialog.create(act).showWithLoadingWebLayout(url, callback).show();
        }

        @Override
        public void ugcPay() {
        }

        @Override
        public void channelPay() {
            // An order that already has an SDK order id goes straight to the store. Without one,
            // Google subscriptions (product id starting with sub_) also go straight to the store,
            // while every other product first gets an SDK order id from submitSdkIabOrder.
            // Example: product "sub_month" on channel "Google" (case ignored) with no order id
            // skips order submission.
            if (iabOrderInfo.hasOrderId()) {
                startChannelPay(act, iabOrderInfo, callback);
            } else {
                if (TempState.defaultLoginChannel.equalsIgnoreCase("google") && iabOrderInfo.getProductId().startsWith("sub_")) {
                    startChannelPay(act, iabOrderInfo, callback);
                } else {
                    submitSdkIabOrder(iabOrderInfo);
                }
            }
        }

        /**
         * Submits the order to the SDK server and, on success, sets the returned order id before
         * calling startChannelPay, so store purchases started this way always carry it. Cancel and
         * error go to the caller's callback when it is not null.
         */
        public void submitSdkIabOrder(IabOrderInfo iabOrder) {
            submitSdkIabOrderTask(act, iabOrder, new ISDK.Callback<String>() {

                @Override
                public void onSuccess(String orderSn) {
                    iabOrder.setOrderId(orderSn);
                    startChannelPay(act, iabOrder, callback);
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        }

        /**
         * Asks Google for the current price of this one product and resubmits the order with the
         * store's price and currency code. Any missing entry, parse error, cancel or error falls
         * back to submitting the original order unchanged.
         */
        public void submitSdkGPIabOrder(IabOrderInfo iabOrder) {
            BlackLog.showLogD(TAG, "submitSdkGPIabOrder ->  ");
            ArrayList<String> skus = new ArrayList<>();
            skus.add(iabOrder.getProductId());
            GoogleApi.getInstance().getProducts(act, skus, "inapp", new ISDK.Callback<HashMap<String, String>>() {
                @Override
                public void onSuccess(HashMap<String, String> productsList) {
                    if (productsList != null && productsList.size() > 0) {
                        String productJsonDetail = productsList.get(iabOrder.getProductId());
                        try {
                            JSONObject jsonProduct = new JSONObject(productJsonDetail);
                            String priceCurrency = jsonProduct.getString("price_currency_code");
                            String tempPrice = jsonProduct.getString("price").trim();
                            BlackLog.showLogD(TAG, "currencyCode price:" + priceCurrency + "=" + tempPrice);
                            // Strips text around the number using StringFormat's index helpers:
                            // when startNumIndex returns an index, the text before it is removed;
                            // otherwise the text from endNumIndex onward is removed. For example,
                            // a start index of 1 on "$4.99" leaves "4.99".
                            int startNumIndex = StringFormat.startNumIndex(tempPrice);
                            if (startNumIndex >= 0) {
                                tempPrice = tempPrice.substring(startNumIndex);
                            } else {
                                int endNumIndex = StringFormat.endNumIndex(tempPrice);
                                tempPrice = tempPrice.substring(0, endNumIndex);
                            }


                            BlackLog.showLogD(TAG, "currencyCode2 price:" + priceCurrency + "=" + tempPrice);
                            // The rebuilt order copies every field except money and currency. The
                            // order id is not copied, so submitSdkIabOrder sets the id it receives
                            // on this new object.
                            IabOrderInfo iabOrder2 = new IabOrderInfo(
                                    tempPrice,
                                    priceCurrency,
                                    iabOrder.getGameName(),
                                    iabOrder.getServerId(),
                                    iabOrder.getServerName(),
                                    iabOrder.getRoleId(),
                                    iabOrder.getRoleName(),
                                    iabOrder.getRoleLevel(),
                                    iabOrder.getGoodsId(),
                                    iabOrder.getGoodsName(),
                                    iabOrder.getGoodsDesc(),
                                    iabOrder.getProductId(),
                                    iabOrder.getProductName(),
                                    iabOrder.getCpTradeSn(),
                                    iabOrder.getExtData());
                            // Submission is posted to the Activity's UI thread, because the Google
                            // query result may arrive on a different thread.
                            act.runOnUiThread(() -> {
                                submitSdkIabOrder(iabOrder2);
                            });
                            // This return skips the fallback below, but only after a successful
                            // rebuild.
                            return;
                        } catch (Exception e) {
                            BlackLog.showLogD(TAG, "submitSdkGPIabOrder -> 2 :" + e.toString());
                            e.printStackTrace();
                        }
                    }
                    BlackLog.showLogD(TAG, "submitSdkGPIabOrder -> 3 ");
                    act.runOnUiThread(() -> {
                        submitSdkIabOrder(iabOrder);
                    });
                }

                @Override
                public void onCancel() {
                    // Unlike the success path, cancel and error submit the original order directly
                    // on the thread that delivered the callback.
                    submitSdkIabOrder(iabOrder);
                }

                @Override
                public void onError(ErrorInfo error) {
                    submitSdkIabOrder(iabOrder);
                }
            });
        }

        @Override
        public void payChooseDialogPopup(String payUrl) {
            // Lets the user pick a route. A dialog result of "web" opens the web page only if
            // payUrl passes CheckUtil.checkLink; any other result takes the store route through
            // channelPay.
            PayDialog.create(act).payOrder(iabOrderInfo, new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String type_channel) {
                    if ("web".equals(type_channel)) {
                        if (CheckUtil.checkLink(payUrl)) {
                            webPay(payUrl);
                        }
                    } else {
                        channelPay();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }).show();
        }

    }


    /**
     * 结果上报返回接口，用于内购流程管理执行ui显示与取消订单。
     */
    public interface SendOrderListener {
        void onFail(ErrorInfo errorInfo);

        void onSuccess(IabOrderInfo iabPayData);

        /**
         * sendOrderToServerFlow calls this on the UI thread, then waits up to 5 seconds for
         * listener.resume() before it sends the order.
         */
        void purchaseConsume(ConsumeListener listener);
    }

    public interface ConsumeListener {
        /**
         * Wakes the send thread waiting in onPause. If it is called after that wait has already
         * timed out, the wait is not affected.
         */
        void resume();
    }

    /**
     * 第三方平台订单提交的ID生成监听类
     */
    public static void setSubmitCpTradeSnFlow(ISDK.SubmitCpTradeSnListener listener) {
        // Replaces any earlier listener; passing null makes makeIabOrderInfo return null again.
        BlackLog.showLogI("setSubmitCpTradeSnFlow called");
        mSubmitCpTradeSnListener = listener;
    }

    /**
     * 第三方平台订单提交且获得订单ID监听方法
     */
    public static boolean hasSubmitCpTradeSnListener() {
        return mSubmitCpTradeSnListener != null;
    }

    /**
     * Builds an order from a game-supplied request string by calling the listener's
     * submitRequestSync, which returns the OrderInfo directly. It returns null when no listener is
     * set, when the listener returns null, or when the order reports isIncomplete(), so callers
     * must check the result for null.
     */
    public static IabOrderInfo makeIabOrderInfo(String requestData) {
        if (mSubmitCpTradeSnListener == null) {
            BlackLog.showLogE(TAG, "makeIabOrderInfo ->  SubmitCpTradeSnListener == null");
            return null;
        }
        BlackLog.showLogE(TAG, "makeIabOrderInfo ->  submitRequestSync");
        OrderInfo orderInfo = mSubmitCpTradeSnListener.submitRequestSync(requestData);
        if (orderInfo == null) {
            BlackLog.showLogE(TAG, "makeIabOrderInfo ->  OrderInfo == null");
            return null;
        }
        CustomLog.showLogI("makeIabOrderInfo OrderInfo -> " + orderInfo.toString());
        if (orderInfo.isIncomplete()) {
            BlackLog.showLogE(TAG, "makeIabOrderInfo ->  orderInfo.isIncomplete() = true");
            return null;
        }
        return new IabOrderInfo(orderInfo);
    }

    /**
     * Does nothing unless all role data is present and the request carries a user id. On a reply,
     * the VIP compliance flag is set to whether the response is a success; a network error sets it
     * to false, and cancel leaves the previous value.
     */
    public static void queryRoleVip(Context context) {
        BlackLog.showLogD("queryRoleVip come ");
        if (!GameRoleInfo.getInstance().getAllDataNotEmpty()) {
            BlackLog.showLogE(TAG, "RoleVipRequest AllDataNotEmpty false");
            return;
        }
        ReportLogEntity.LogRequest request = new GameRoleEntity.RoleVipRequest(context);
        if (!request.isHaveUserId()) {
            BlackLog.showLogE(TAG, "queryRoleVip user id is Empty");
            return;
        }
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String results) {
                Response response = new Response(results);
                GameRoleInfo.getInstance().setRoleVipLevelCompliance(response.isSuccess());
            }

            @Override
            public void onError(ErrorInfo error) {
                GameRoleInfo.getInstance().setRoleVipLevelCompliance(false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public static void getProducts(Activity act, ArrayList<String> productIDs, ISDK.Callback<HashMap<String, String>> callback) {
        // The wrapper forwards to the caller first and logs the map afterwards, as "{key=value,
        // ...}", so the caller never waits on the log. A null map is logged as "null".
        ISDK.Callback<HashMap<String, String>> newCallback = new ISDK.Callback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> iabPayData) {
                if (callback != null) {
                    callback.onSuccess(iabPayData);
                }

                StringBuilder result = new StringBuilder();
                result.append("getProducts Callback.onSuccess() -> ");
                if (iabPayData == null) {
                    result.append("null");
                } else {
                    Set<String> keySet = iabPayData.keySet();
                    result.append('{');
                    if (keySet != null && keySet.size() > 0) {
                        for (String key : keySet) {
                            String value = iabPayData.get(key);
                            result.append(key);
                            result.append('=');
                            result.append(value);
                            result.append(',');
                            result.append(' ');
                        }
                    }
                    result.append('}');
                }
                BlackLog.showLogI(TAG, result);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onCancel()");
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onError() -> ", error);
            }
        };

        // With the SDK enabled, ProductQuery is tried first, and only an error whose state is 2
        // falls back to the store query; other errors and cancels go straight to the caller. With
        // the SDK disabled, the store is queried directly.
        if (TempState.sdkEnabled) {
            ProductQuery.getInstance().queryProducts(act, productIDs, "inapp", new ISDK.Callback<HashMap<String, String>>() {
                @Override
                public void onSuccess(HashMap<String, String> productInfoMap) {
                    newCallback.onSuccess(productInfoMap);
                }

                @Override
                public void onCancel() {
                    newCallback.onCancel();
                }

                @Override
                public void onError(ErrorInfo iabResult) {
                    if (iabResult.getState() == 2) {
                        queryProductsByType(act, productIDs, "inapp", newCallback);
                    } else {
                        newCallback.onError(iabResult);
                    }
                }
            });
        } else {
            queryProductsByType(act, productIDs, "inapp", newCallback);
        }
    }

    /**
     * Same as the overload above, except the caller's product type is passed through instead of
     * the fixed "inapp".
     */
    public static void getProducts(Activity act, ArrayList<String> productIDs, String productType, ISDK.Callback<HashMap<String, String>> callback) {
        ISDK.Callback<HashMap<String, String>> newCallback = new ISDK.Callback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> iabPayData) {
                if (callback != null) {
                    callback.onSuccess(iabPayData);
                }

                StringBuilder result = new StringBuilder();
                result.append("getProducts Callback.onSuccess() -> ");
                if (iabPayData == null) {
                    result.append("null");
                } else {
                    Set<String> keySet = iabPayData.keySet();
                    result.append('{');
                    if (keySet != null && keySet.size() > 0) {
                        for (String key : keySet) {
                            String value = iabPayData.get(key);
                            result.append(key);
                            result.append('=');
                            result.append(value);
                            result.append(',');
                            result.append(' ');
                        }
                    }
                    result.append('}');
                }
                BlackLog.showLogI(TAG, result);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onCancel()");
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onError() -> ", error);
            }
        };

        if (TempState.sdkEnabled) {
            ProductQuery.getInstance().queryProducts(act, productIDs, productType, new ISDK.Callback<HashMap<String, String>>() {
                @Override
                public void onSuccess(HashMap<String, String> productInfoMap) {
                    newCallback.onSuccess(productInfoMap);
                }

                @Override
                public void onCancel() {
                    newCallback.onCancel();
                }

                @Override
                public void onError(ErrorInfo iabResult) {
                    if (iabResult.getState() == 2) {
                        queryProductsByType(act, productIDs, productType, newCallback);
                    } else {
                        newCallback.onError(iabResult);
                    }
                }
            });
        } else {
            queryProductsByType(act, productIDs, productType, newCallback);
        }
    }

    private static void queryProductsByType(Activity act, ArrayList<String> productIDs, String productType, ISDK.Callback<HashMap<String, String>> callback) {

        // Chooses the store API by the exact login channel string; Amazon and ONE store ignore
        // productType. Any other channel, including "web" and "fbcloud", is answered with
        // onCancel, so callback must not be null.
        switch (TempState.defaultLoginChannel) {
            case "amazon":
                AmazonApi.getInstance().queryInAppProducts(act, productIDs, callback);
                break;
            case "onestore":
                OneStoreApi.getInstance().queryInAppProducts(act, productIDs, callback);
                break;
            case "samsung":
                SamsungApi.getInstance().getProducts(act, productIDs, productType, callback);
                break;
            case "hms":
                HmsApi.getInstance().getProducts(act, productIDs, productType, callback);
                break;
            case "google":
                GoogleApi.getInstance().getProducts(act, productIDs, productType, callback);
                break;
            default:
                callback.onCancel();
                break;
        }
    }

    /**
     * Passes a null order sn, so the flow gets an SDK order id before a store purchase, except for
     * Google subscriptions.
     */
    public static void startIabPay(
            Activity act,
            String money,
            String currency,
            String gameId,
            String serverId,
            String serverName,
            String roleId,
            String roleName,
            String roleLevel,
            String goodsId,
            String goodsName,
            String goodsDesc,
            String productId,
            String productName,
            String cpTradeSn,
            String extData,
            ISDK.Callback<String> callback
    ) {
        // the game id is always taken from the app label
        startIabPayAndOrderSn(act, null, money, currency, AppPackageInfo.getAppNameLable(), serverId, serverName, roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc, productId, productName, cpTradeSn, extData, callback);
    }

    /**
     * These checks run before any order object exists: ONE store refuses sub_ products, an empty
     * user id is refused, and roleLevel must parse to a positive int. Example: roleLevel "0" gives
     * ERR_ROLE_LEVEL_INCONFORMITY, while "abc" or null throws from Integer.parseInt. The callback
     * must be non-null to receive these errors.
     */
    public static void startIabPayAndOrderSn(
            Activity act,
            String mOrderSn,
            String money,
            String currency,
            String gameId,
            String serverId,
            String serverName,
            String roleId,
            String roleName,
            String roleLevel,
            String goodsId,
            String goodsName,
            String goodsDesc,
            String productId,
            String productName,
            String cpTradeSn,
            String extData,
            ISDK.Callback<String> callback
    ) {

        // The switch holds only the ONE store case; every other channel goes on to the shared
        // checks below.
        switch (TempState.defaultLoginChannel) {

            case "onestore":
                if (productId.startsWith("sub_")) {
                    BlackLog.showLogE(TAG, "startIabPayAndOrderSn ->  The ONEStore does not support subscriptions");
                    callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                    return;
                }
        }

        if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
            BlackLog.showLogE(TAG, "startIabPayAndOrderSn ->  userId == null | Empty ");
            callback.onError(SdkError.ERR_EMPTY_USER_ID);
            return;
        }

        if (Integer.parseInt(roleLevel) <= 0) {
            BlackLog.showLogE(TAG, "startIabPayAndOrderSn ->  roleLevel <= 0");
            callback.onError(SdkError.ERR_ROLE_LEVEL_INCONFORMITY);
            return;
        }

        // 商品基本信息的对象//
        IabOrderInfo iabOrder = new IabOrderInfo(
                money,
                currency,
                gameId,
                serverId,
                serverName,
                roleId,
                roleName,
                roleLevel,
                goodsId,
                goodsName,
                goodsDesc,
                productId,
                productName,
                cpTradeSn,
                extData
        );

        // A null mOrderSn leaves the order without an id, which ThirdPayTypeListener.channelPay
        // uses to decide whether to submit an SDK order first.
        iabOrder.setOrderId(mOrderSn);

        //调用那种支付方式？
        if (GameConfig.getObtainChannelControl() == 1001) {
            // A channel control value of 1001 skips the Google promotion check and starts the
            // server route lookup at once.
            startThirdPay(act, iabOrder, new ThirdPayTypeListener(act, iabOrder, callback));
            return;
        }

        // promotion pay
        if (TempState.defaultLoginChannel.equals("google")) {
            // Google promotion path: if a pending purchase held by MissedOrderRemedialer lists
            // this product id among its skus, the order is submitted and the store purchase is
            // started directly, bypassing startThirdPay. Null purchases and empty skus are
            // skipped.
            List<Purchase> purchases = MissedOrderRemedialer.getInstance().getPurchases();
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    if (purchase == null) {
                        continue;
                    }
                    for (String sku : purchase.getSkus()) {
                        if (!TextUtils.isEmpty(sku) && iabOrder.getProductId().equals(sku)) {
                            BlackLog.showLogD(TAG, "GOOGLE promotion pay sku = " + sku);
                            submitSdkIabOrderTask(act, iabOrder, new ISDK.Callback<String>() {
                                @Override
                                public void onSuccess(String psn) {
                                    iabOrder.setOrderId(psn);
                                    if (iabOrder.getProductId().startsWith("sub_")) {
                                        GoogleApi.getInstance().startSubsBuy(act, iabOrder, callback);
                                    } else {
                                        // Before the in-app buy, the money is stored under
                                        // "Sdk_Trade_Sn:" plus the new order id, the same key
                                        // startChannelPay writes. Example: order id "A1" with
                                        // money "4.99" stores "4.99" under "Sdk_Trade_Sn:A1".
                                        SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                                        GoogleApi.getInstance().startInAppBuy(act, iabOrder, callback);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.onCancel();
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    if (callback != null) {
                                        callback.onError(error);
                                    }
                                }
                            });
                            // Returning here stops at the first matching sku, so only one order is
                            // submitted.
                            return;
                        }
                    }
                }
            }

        }

        // Every remaining case takes the server route lookup, with a listener bound to this order.
        startThirdPay(act, iabOrder, new ThirdPayTypeListener(act, iabOrder, callback));
    }

    /**
     * ONE store, web and Amazon channels are refused. Every other channel, after a user id check,
     * submits an SDK order and then calls GoogleApi.startSubChangeOrder with the old product id;
     * roleLevel is not checked here. submitSdkIabOrderTask has already set the returned order id
     * on iabOrder before onSuccess runs.
     */
    public static void startSubChangeOrder(Activity act,
                                           String money,
                                           String currency,
                                           String gameId,
                                           String serverId,
                                           String serverName,
                                           String roleId,
                                           String roleName,
                                           String roleLevel,
                                           String goodsId,
                                           String goodsName,
                                           String goodsDesc,
                                           String productId,
                                           String productName,
                                           String cpTradeSn,
                                           String extData,
                                           String oldProductId,
                                           ISDK.Callback<String> callback) {
        switch (TempState.defaultLoginChannel) {
            case "onestore":
                BlackLog.showLogE(TAG, "startSubChangeOrder() ->  The ONE store does not support subscriptions");
                callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                return;
            case "web": {
                BlackLog.showLogE(TAG, "startSubChangeOrder() ->  The web does not support subscriptions");
                callback.onError(SdkError.ERR_WEB_PAY_NOT_SUPPORT_SUBS);
                return;
            }
            case "amazon":
                BlackLog.showLogE(TAG, "startSubChangeOrder() ->  The amazon store does not support subscriptions");
                callback.onError(SdkError.ERR_AMZ_PAY_NOT_SUPPORT_SUBS);
                return;
        }

        if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
            BlackLog.showLogE(TAG, "startSubChangeOrder() ->  userId == null | Empty ");
            callback.onError(SdkError.ERR_EMPTY_USER_ID);
            return;
        }

        // 商品基本信息的对象//
        IabOrderInfo iabOrder = new IabOrderInfo(
                money,
                currency,
                gameId,
                serverId,
                serverName,
                roleId,
                roleName,
                roleLevel,
                goodsId,
                goodsName,
                goodsDesc,
                productId,
                productName,
                cpTradeSn,
                extData
        );
        // The change flow sends the SDK order id as its profile id, so the order is submitted first.
        submitSdkIabOrderTask(act, iabOrder, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String orderId) {
                GoogleApi.getInstance().startSubChangeOrder(act, iabOrder, oldProductId, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 支付过程中的提示弹框（目前仅google使用）
     * 比例价格弹框回调提示方法
     */
    public static void subPriceChangeTipsPopUp(Activity act,
                                               String money,
                                               String currency,
                                               String gameId,
                                               String serverId,
                                               String serverName,
                                               String roleId,
                                               String roleName,
                                               String roleLevel,
                                               String goodsId,
                                               String goodsName,
                                               String goodsDesc,
                                               String productId,
                                               String productName,
                                               String cpTradeSn,
                                               String extData,
                                               ISDK.Callback<String> callback) {
        // Uses the same channel and user checks as startSubChangeOrder, but submits no SDK order:
        // the built order goes straight to GoogleApi.startTipsSubPriceChange.
        switch (TempState.defaultLoginChannel) {
            case "onestore":
                BlackLog.showLogE(TAG, "subPriceChangeTipsPopUp() ->  The ONE store does not support subscriptions");
                callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                return;
            case "web": {
                BlackLog.showLogE(TAG, "subPriceChangeTipsPopUp() ->  The Web does not support subscriptions");
                callback.onError(SdkError.ERR_WEB_PAY_NOT_SUPPORT_SUBS);
                return;
            }
            case "amazon":
                BlackLog.showLogE(TAG, "subPriceChangeTipsPopUp() ->  The Amazon does not support subscriptions");
                callback.onError(SdkError.ERR_AMZ_PAY_NOT_SUPPORT_SUBS);
                return;
        }

        if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
            BlackLog.showLogE(TAG, "startPay() ->  userId == null | Empty ");
            callback.onError(SdkError.ERR_EMPTY_USER_ID);
            return;
        }

        // 商品基本信息的对象//
        IabOrderInfo iabOrder = new IabOrderInfo(
                money,
                currency,
                gameId,
                serverId,
                serverName,
                roleId,
                roleName,
                roleLevel,
                goodsId,
                goodsName,
                goodsDesc,
                productId,
                productName,
                cpTradeSn,
                extData
        );
        GoogleApi.getInstance().startTipsSubPriceChange(act, iabOrder, callback);
    }

    /**
     * Starts the purchase on the store for the login channel. Subscriptions go to the Samsung, HMS
     * and Google subscription flows and are refused with an error on ONE store, Amazon and
     * fbcloud. Each in-app purchase first stores the money under "Sdk_Trade_Sn:" plus the order
     * id; "web" and unknown channels get onCancel.
     */
    private static void startChannelPay(Activity act, IabOrderInfo iabOrder, ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "startChannelPay called -> TempData.MarketChannel:" + TempState.defaultLoginChannel);
        switch (TempState.defaultLoginChannel) {
            case "onestore":
                if (iabOrder.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(TAG, "submitSdkIabOrder() ->  The ONEStore does not support subscriptions");
                    callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                    OneStoreApi.getInstance().startInAppBuy(act, iabOrder, callback);
                }
                break;
            case "amazon":
                if (iabOrder.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(TAG, "submitSdkIabOrder() ->  The Amazon does not support subscriptions");
                    callback.onError(SdkError.ERR_AMZ_PAY_NOT_SUPPORT_SUBS);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                    AmazonApi.getInstance().startInAppBuy(act, iabOrder, callback);
                }
                break;
            case "samsung":
                if (iabOrder.getProductId().startsWith("sub_")) {
                    SamsungApi.getInstance().startSubsPay(act, iabOrder, callback);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                    SamsungApi.getInstance().startInAppPay(act, iabOrder, callback);
                }
                break;
            case "fbcloud":
                if (iabOrder.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(TAG, "submitSdkIabOrder() ->  The Amazon does not support subscriptions");
                    callback.onError(SdkError.ERR_AMZ_PAY_NOT_SUPPORT_SUBS);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                    FacebookCloudApi.getInstance().startInAppPay(act, iabOrder, callback);
                }
                break;
            case "hms":
                if (iabOrder.getProductId().startsWith("sub_")) {
                    HmsApi.getInstance().startSubsPay(act, iabOrder, callback);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                    HmsApi.getInstance().startInAppPay(act, iabOrder, callback);
                }
                break;
            case "google":
                if (iabOrder.getProductId().startsWith("sub_")) {
                    GoogleApi.getInstance().startSubsBuy(act, iabOrder, callback);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                    GoogleApi.getInstance().startInAppBuy(act, iabOrder, callback);
                }
                break;
            case "web":
            default:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
        }
    }

    /**
     * Variant of startThirdPay that asks the server for a pay URL with GetThirdUrlRequest.
     * Subscriptions skip the request and go to channelPay. Every other outcome ends in webPay,
     * ugcPay or the chooser dialog; channelPay is never called directly.
     */
    private static void startOfflineThirdPay(Activity act, IabOrderInfo iabOrderInfo, PayTypeListener listener) {
        BlackLog.showLogD(TAG, "getOffLineThirdUrl  iabOrderInfo : " + iabOrderInfo.toString());

        if (iabOrderInfo.getProductId().startsWith("sub_")) {
            listener.channelPay();
            return;
        }

        GetThirdUrlRequest request = new GetThirdUrlRequest(act.getApplicationContext(), iabOrderInfo);
        // The URL suffix is read before the request is sent, so the reply handler and the failure
        // handler can both append the same parameters.
        String webUrlSuffix = request.getWebUrlSuffix();
        RequestControl.getInstance().doPostAndLoadingView(act, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data_response) {
                BlackLog.showLogD(TAG, "offline:" + data_response);
                // Only status 0 ("web") has its own branch. Every other channel, known or not,
                // shares the default branch, so the values 1 to 6 do not change the outcome.
                int channelStatus = 1;
                switch (TempState.defaultLoginChannel) {
                    case "web":
                        channelStatus = 0;
                        break;
                    case "google":
                        channelStatus = 1;
                        break;
                    case "onestore":
                        channelStatus = 2;
                        break;
                    case "amazon":
                        channelStatus = 3;
                        break;
                    case "hms":
                        channelStatus = 4;
                        break;
                    case "fbcloud":
                        channelStatus = 5;
                        break;
                    case "samsung":
                        channelStatus = 6;
                        break;
                }
                switch (channelStatus) {
                    case 0: {
                        String payUrl;
                        // For the web channel, an empty reply opens the special list URL with the
                        // suffix added. A success reply opens UGC pay when flagged, or else its
                        // pay URL if that passes the link check. Anything else falls through to
                        // the generic handling below.
                        if (TextUtils.isEmpty(data_response)) {
                            payUrl = ApiUrls.getPaySpecialListUrl();
                            listener.webPay(CheckUtil.checkLinkAndSpliceParameter(payUrl, webUrlSuffix));
                            return;
                        } else {
                            GetThirdUrlResponse response = new GetThirdUrlResponse(data_response, webUrlSuffix);
                            if (response.isSuccess()) {
                                if (response.getIsOpenUGC()) {
                                    listener.ugcPay();
                                    return;
                                } else {
                                    payUrl = response.getPayUrl();
                                    BlackLog.showLogD(TAG, "GetThirdUrlResponseData pay_url = " + payUrl);
                                    if (CheckUtil.checkLink(payUrl)) {
                                        listener.webPay(payUrl);
                                        return;
                                    }
                                }
                            }
                        }

                        // Generic handling: an empty or unsuccessful reply opens whatever URL
                        // GetThirdUrlResponse yields. A successful reply opens the chooser when
                        // the link is valid and channel pay is enabled, and the web page
                        // otherwise.
                        GetThirdUrlResponse response = new GetThirdUrlResponse(data_response, webUrlSuffix);
                        payUrl = response.getPayUrl();
                        if (TextUtils.isEmpty(data_response)) {
                            listener.webPay(payUrl);
                        } else if (response.isSuccess()) {
                            if (CheckUtil.checkLink(payUrl)) {
                                if (response.getIsOpenChannelPay()) {
                                    listener.payChooseDialogPopup(payUrl);
                                    return;
                                } else {
                                    listener.webPay(payUrl);
                                }
                            } else {
                                listener.webPay(payUrl);
                            }
                            BlackLog.showLogD(TAG, "GetThirdUrlResponse payUrl = " + payUrl);
                        } else {
                            listener.webPay(payUrl);
                        }
                    }
                    break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    default: {
                        // Non-web channels skip the UGC check and use only the generic handling
                        // described above.
                        GetThirdUrlResponse response = new GetThirdUrlResponse(data_response, webUrlSuffix);
                        String payUrl = response.getPayUrl();
                        if (TextUtils.isEmpty(data_response)) {
                            listener.webPay(payUrl);
                        } else if (response.isSuccess()) {
                            if (CheckUtil.checkLink(payUrl)) {
                                if (response.getIsOpenChannelPay()) {
                                    listener.payChooseDialogPopup(payUrl);
                                    return;
                                } else {
                                    listener.webPay(payUrl);
                                }
                            } else {
                                listener.webPay(payUrl);
                            }
                            BlackLog.showLogD(TAG, "GetThirdUrlResponse payUrl = " + payUrl);
                        } else {
                            listener.webPay(payUrl);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                handleFailure();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                handleFailure();
            }

            // Cancel and error are treated alike. The web channel opens the special list URL with
            // the suffix; every other channel opens the URL built from a response with null data.
            // The channel numbering here differs from onSuccess (hms and fbcloud share 4), which
            // changes nothing, since only 0 is special.
            private void handleFailure() {
                int channelStatus = 1;
                switch (TempState.defaultLoginChannel) {
                    case "web":
                        channelStatus = 0;
                        break;
                    case "google":
                        channelStatus = 1;
                        break;
                    case "onestore":
                        channelStatus = 2;
                        break;
                    case "amazon":
                        channelStatus = 3;
                        break;
                    case "hms":
                    case "fbcloud":
                        channelStatus = 4;
                        break;
                    case "samsung":
                        channelStatus = 5;
                        break;
                }

                switch (channelStatus) {
                    case 0: {
                        String payUrl;
                        payUrl = ApiUrls.getPaySpecialListUrl();
                        listener.webPay(CheckUtil.checkLinkAndSpliceParameter(payUrl, webUrlSuffix));
                    }
                    break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    default: {
                        GetThirdUrlResponse response = new GetThirdUrlResponse(null, webUrlSuffix);
                        String payUrl = response.getPayUrl();
                        listener.webPay(payUrl);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Routes one order using the server's product info; subscriptions go straight to channelPay.
     * Otherwise the reply's info key picks the route, case ignored: "md5" means store pay, "rsa"
     * web pay, "all" the chooser. An unknown or empty key, or an unsuccessful reply, falls back to
     * the channel control value: 1001 means web pay, anything else store pay.
     */
    private static void startThirdPay(Activity act, IabOrderInfo iabOrderInfo, PayTypeListener listener) {
        BlackLog.showLogD(TAG, "getThirdUrl  iabOrderInfo : " + iabOrderInfo.toString());

        if (iabOrderInfo.getProductId().startsWith("sub_")) {
            listener.channelPay();
            return;
        }

        GetProductInfoRequest request = new GetProductInfoRequest(act.getApplicationContext(), iabOrderInfo);
        String webUrlSuffix = request.getWebUrlSuffix();
        RequestControl.getInstance().doPostAndLoadingView(act, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data_response) {
                int channelStatus = 1;
                switch (TempState.defaultLoginChannel) {
                    case "web":
                        channelStatus = 0;
                        break;
                    case "google":
                        channelStatus = 1;
                        break;
                    case "onestore":
                        channelStatus = 2;
                        break;
                    case "amazon":
                        channelStatus = 3;
                        break;
                    case "hms":
                    case "fbcloud":
                        channelStatus = 4;
                        break;
                    case "samsung":
                        channelStatus = 5;
                        break;
                }
                switch (channelStatus) {
                    case 0: {
                        String payUrl;
                        if (TextUtils.isEmpty(data_response)) {
                            payUrl = ApiUrls.getPaySpecialListUrl();
                            listener.webPay(CheckUtil.checkLinkAndSpliceParameter(payUrl, webUrlSuffix));
                            return;
                        } else {
                            // The web channel first reads the reply as a GetThirdUrlResponse to
                            // honour its UGC flag and pay URL. Only when neither applies is the
                            // reply parsed again as a GetProductInfoResponse below.
                            GetThirdUrlResponse response = new GetThirdUrlResponse(data_response, webUrlSuffix);
                            if (response.isSuccess()) {
                                if (response.getIsOpenUGC()) {
                                    listener.ugcPay();
                                    return;
                                } else {
                                    payUrl = response.getPayUrl();
                                    BlackLog.showLogD(TAG, "GetThirdUrlResponseData pay_url = " + payUrl);
                                    if (CheckUtil.checkLink(payUrl)) {
                                        listener.webPay(payUrl);
                                        return;
                                    }
                                }
                            }
                        }

                        GetProductInfoResponse response = new GetProductInfoResponse(data_response, webUrlSuffix);
                        payUrl = response.getPayUrl();
                        // Example: a successful reply with info key "RSA" calls webPay with its
                        // pay URL, while a success with an empty key, in a game whose control
                        // value is not 1001, calls channelPay.
                        if (response.isSuccess() && !TextUtils.isEmpty(response.getInfoKey())) {
                            BlackLog.showLogD(TAG, "GetThirdUrlResponse payUrl = " + payUrl);
                            if (response.getInfoKey().equalsIgnoreCase("md5")) {//走渠道支付
                                listener.channelPay();
                            } else if (response.getInfoKey().equalsIgnoreCase("rsa")) {//走web支付
                                listener.webPay(payUrl);
                            } else if (response.getInfoKey().equalsIgnoreCase("all")) {//唤起渠道web支付的选择框
                                listener.payChooseDialogPopup(payUrl);
                            } else {
                                if (GameConfig.getObtainChannelControl() == 1001) {
                                    listener.webPay(payUrl);
                                } else {
                                    listener.channelPay();
                                }
                            }
                        } else {
                            if (GameConfig.getObtainChannelControl() == 1001) {//走Web支付
                                listener.webPay(payUrl);
                            } else {//走渠道支付
                                listener.channelPay();
                            }
                        }
                    }
                    break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    default: {
                        GetProductInfoResponse response = new GetProductInfoResponse(data_response, webUrlSuffix);
                        String payUrl = response.getPayUrl();
                        if (response.isSuccess() && !TextUtils.isEmpty(response.getInfoKey())) {
                            BlackLog.showLogD(TAG, "GetThirdUrlResponse payUrl = " + payUrl);
                            if (response.getInfoKey().equalsIgnoreCase("md5")) {//走渠道支付
                                listener.channelPay();
                            } else if (response.getInfoKey().equalsIgnoreCase("rsa")) {//走web支付
                                listener.webPay(payUrl);
                            } else if (response.getInfoKey().equalsIgnoreCase("all")) {//唤起渠道web支付的选择框
                                listener.payChooseDialogPopup(payUrl);
                            } else {
                                if (GameConfig.getObtainChannelControl() == 1001) {
                                    listener.webPay(payUrl);
                                } else {
                                    listener.channelPay();
                                }
                            }
                        } else {
                            if (GameConfig.getObtainChannelControl() == 1001) {//走Web支付
                                listener.webPay(payUrl);
                            } else {//走渠道支付
                                listener.channelPay();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                handleFailure();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                handleFailure();
            }

            // Unlike startOfflineThirdPay, a failure here can still reach store pay: non-web
            // channels use web pay only when the control value is 1001.
            private void handleFailure() {
                int channelStatus = 1;
                switch (TempState.defaultLoginChannel) {
                    case "web":
                        channelStatus = 0;
                        break;
                    case "google":
                        channelStatus = 1;
                        break;
                    case "onestore":
                        channelStatus = 2;
                        break;
                    case "amazon":
                        channelStatus = 3;
                        break;
                    case "hms":
                    case "fbcloud":
                        channelStatus = 4;
                        break;
                    case "samsung":
                        channelStatus = 5;
                        break;
                }

                switch (channelStatus) {
                    case 0: {
                        String payUrl;
                        payUrl = ApiUrls.getPaySpecialListUrl();
                        listener.webPay(CheckUtil.checkLinkAndSpliceParameter(payUrl, webUrlSuffix));
                    }
                    break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    default: {
                        if (GameConfig.getObtainChannelControl() == 1001) {
                            GetProductInfoResponse response = new GetProductInfoResponse(null, webUrlSuffix);
                            String payUrl = response.getPayUrl();
                            listener.webPay(payUrl);
                        } else {//走渠道支付
                            listener.channelPay();
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Posts the order to the SDK server with a loading view. An empty reply is reported as
     * ERR_RESPONSE_NULL, and a reply whose state is not success passes its error on. On success,
     * the returned order id is set on iabOrder and SubmitOrderMonitor listeners are told before
     * onSuccess runs; with a null callback none of this happens, so the order keeps its old id.
     */
    public static void submitSdkIabOrderTask(Activity act, IabOrderInfo iabOrder, ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "submitSdkIabOrderTask called");
        SubmitOrderRequest submitRequest = new SubmitOrderRequest(act, iabOrder);
        RequestControl.getInstance().doPostAndLoadingView(act, submitRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response_result) {
                if (TextUtils.isEmpty(response_result)) {
                    if (callback != null) {
                        callback.onError(SdkError.ERR_RESPONSE_NULL);
                    }
                } else {
                    Response resultResponse = new Response(response_result);
                    if (resultResponse.isSuccess()) {
                        if (callback != null) {
                            SubmitOrderResponse response = new SubmitOrderResponse(response_result);
                            String tradeSn = response.getOrder();
                            iabOrder.setOrderId(tradeSn);
                            SubmitOrderMonitor.forEach(iabOrder);
                            callback.onSuccess(tradeSn);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(resultResponse.getError());
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        });
    }

    /**
     * 检测是否重发订单上报
     */
    public static boolean checkIsDuplicateSDKOrderId(Context ctx, String developerPayload) {
        // Compares against the id saved by saveCurrentSuccessfulSDKOrderId, with an empty string
        // when nothing is saved. developerPayload must not be null, since equals is called on it.
        // Example: after saving "A1", payload "A1" returns true and "A2" returns false.
        String lastPlatformOrderId = SharedPreferencesControl.getString(ctx, "LastPlatformOrderId_With_GooglePlay", "");

        BlackLog.showLogD(TAG, "checkIsDuplicateSDKOrderId -> developerPayload:" + developerPayload + " lastPlatformOrderId:" + lastPlatformOrderId);

        return developerPayload.equals(lastPlatformOrderId);
    }

    /**
     * 标记当前订单号作为最后一次成功订单号
     */
    public static void saveCurrentSuccessfulSDKOrderId(Context ctx, String developerPayloadOrSdkOrderId) {
        BlackLog.showLogD(TAG, "saveCurrentSuccessfulSDKOrderId -> developerPayloadOrSdkOrderId:" + developerPayloadOrSdkOrderId);
        // Only the last id is kept, because each save overwrites the one before; duplicate
        // detection therefore covers only the most recent success.
        SharedPreferencesControl.putString(ctx, "LastPlatformOrderId_With_GooglePlay", developerPayloadOrSdkOrderId);
    }

    /**
     * 向SDK服务器发送订单数据，返回服务器状态码；请求为空时返回0，返回1为发送成功
     */
    public static int sendOrderToSdkServer(Context context, IabPayResultRequest payData, boolean needRemoveTradeSn) {
        // NetworkUtil.doRequest returns the reply directly, so this method waits on the network;
        // the callers in this class call it from worker threads.
        if (payData == null) {
            return 0;
        }

        int errorState;
        String errorMsg;

        // The order id is read before the request so the pay event can be logged with it after a
        // success.
        String sdkOrderId = payData.getOrderId();
        String result = NetworkUtil.doRequest(payData);
        BlackLog.showLogD(TAG, "sendOrderToSdkServer response :" + result);
        Response resultResponse = new Response(result);

        // On failure, the error state and message are sent to the server log, as 0 and an empty
        // message when the response has no error. On success, the cached "iab_" entry for the
        // product is cleared if asked, and a pay event is logged, marked as a subscription when
        // the product id starts with sub_.
        if (!resultResponse.isSuccess()) {
            BlackLog.showLogE(TAG, "sendOrderToSdkServer -> notify fail");

            ErrorInfo error = resultResponse.getError();
            if (error == null) {
                errorState = 0;
                errorMsg = "";
            } else {
                errorState = error.getState();
                errorMsg = error.getMsg();
            }
            sendPayRequestLogData(context, payData, errorState, errorMsg);
        } else {
            BlackLog.showLogI(TAG, "sendOrderToSdkServer -> notify success");

            if (needRemoveTradeSn) {
                SharedPreferencesControl.putString(context, "iab_" + payData.getProductId(), "");
            }

            String productId = payData.getProductId();
            if (!TextUtils.isEmpty(productId) && (productId.startsWith("sub_"))) {
                logPayEvent(context, sdkOrderId, true);
            } else {
                logPayEvent(context, sdkOrderId, false);
            }
        }
        // The raw state is returned either way. Callers compare it against Response.STATE_SUCCESS
        // or the literal 1, and against the store not-consumed states.
        return resultResponse.getState();
    }

    /**
     * 发送支付订单存入
     */
    public static int sendPayRequestLogData(Context context, IabPayResultRequest payData, int errorCode, String errorMsg) {
        // Sends the failing pay data with the error code as a string, for example -6008 becomes
        // "-6008". The return value is the log request's own response state, which the callers
        // here ignore.
        String result = NetworkUtil.doRequest(new IabResultLogRequest(context, payData, "" + errorCode, errorMsg));

        Response resultResponse = new Response(result);
        return resultResponse.getState();
    }

    /**
     * 上报重复的支付订单号
     */
    public static void sendPaySdKOrderIdDuplicateRequest(Context context, String sdkOrderId, String preOrderId, ErrorInfo errorInfo) {
        // A null context makes this a no-op, and a null errorInfo is reported as code -999 with
        // message "NULL". The post uses a null callback, so its outcome is never seen.
        if (context == null) {
            return;
        }
        String errorMsg;
        int errorCode;
        if (errorInfo != null) {
            errorCode = errorInfo.getState();
            errorMsg = errorInfo.getMsg();
        } else {
            errorCode = -999;
            errorMsg = "NULL";
        }
        IabGoogleOrderDuplicateLogRequest request = new IabGoogleOrderDuplicateLogRequest(context, sdkOrderId, preOrderId, errorCode, errorMsg);


        RequestControl.getInstance().doPost(request, null);

    }

    /**
     * Skipped for a null context or an empty order id. Asks the server for the order's amount; if
     * that parses as a positive number, it logs a Facebook pay event in US dollars with the
     * product id, amount and amount type. Example: "4.99" logs value 4.99, "0" logs nothing, and
     * "abc" is caught as a NumberFormatException and only written to the log.
     */
    private static void logPayEvent(Context context, String sdkOrderId, boolean isSub) {
        if (context == null || TextUtils.isEmpty(sdkOrderId)) {
            return;
        }

        QueryOrderAmountRequest request = new QueryOrderAmountRequest(context, sdkOrderId, isSub);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String results) {
                QueryOrderAmountResponse response = new QueryOrderAmountResponse(results);
                if (response.isSuccess()) {
                    String productId = response.getProductId();
                    String amount = response.getAmount();
                    String amountType = response.getAmountType();

                    BlackLog.showLogD(TAG, "payEventLogger -> productId:" + productId + " amount:" + amount + " amountType:" + amountType);

                    if (!TextUtils.isEmpty(amount)) {
                        try {
                            double value = Double.parseDouble(amount);
                            Bundle parameters = new Bundle();
                            parameters.putString("product_id", productId);
                            parameters.putString("amount", amount);
                            parameters.putString("amount_type", amountType);

                            if (value > 0) {
                                FacebookApi.getInstance().eventsLogger_PAY_IN_SDK(context, value, Currency.getInstance(Locale.US), parameters);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            BlackLog.showLogE(TAG, "Double.parseDouble(amount) NumberFormatException e = " + e.toString());
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 启动重发支付结果的线程
     */
    public static void startOrderReissueHandler(Context context) {
        // The singleton keeps the application context rather than an Activity. A second call while
        // a loop is running returns at once.
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        OrderReissueHandler.getInstance(appContext).work();

    }

    /**
     * 发送订单至服务器
     *
     * @param context 上下文环境
     * @param req     发送数据
     */
    public static void sendOrderToServerFlow(Activity context, IabPayResultRequest req, IabOrderInfo iabPayData, SendOrderListener callback) {
        // Reports a finished store purchase on a new thread. Each of up to two attempts first asks
        // the caller to consume the purchase and waits up to 5 s for resume(), then sends the pay
        // data. A success starts order status polling and the caller's onSuccess, then deletes the
        // stored row. After two failures the flow starts the reissue loop and calls onFail. A null
        // req is refused at once, and callback must not be null.
        if (req == null) {
            callback.onFail(SdkError.ERR_PAY_RESULT_REQUEST_NULL);
            return;
        }

        new Thread() {
            // lock and pause work as a pair: pauseThread sets pause, onPause waits on lock while
            // pause is set, and resumeThread clears pause and notifies.
            private final Object lock = new Object();
            private boolean pause = false;
            final ConsumeListener consumeListener = new ConsumeListener() {
                @Override
                public void resume() {
                    resumeThread();
                }
            };

            // Polls the SDK server for the order after one initial second: up to three tries, one
            // second apart, with every try's result passed to the callback and polling stopping at
            // the first success. Worst case it waits 1 + 3×1 + 0.5 = 4.5 seconds plus request
            // time. The subscription query is used when the product id starts with sub_.
            private void queryOrderResult(Activity context, IabOrderInfo data, ISDK.Callback<LogResponse> callback) {
                boolean queryResult = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (int n = 3; n > 0; n--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    QueryOrderRequest queryOrderEvent;
                    if (!TextUtils.isEmpty(data.getProductId()) && data.getProductId().startsWith("sub_")) {
                        queryOrderEvent = new QueryOrderRequest(context, data.getUserId(), data.getOrderId(), true);
                    } else {
                        queryOrderEvent = new QueryOrderRequest(context, data.getUserId(), data.getOrderId(), false);
                    }

                    String result = NetworkUtil.doRequest(queryOrderEvent);

                    BlackLog.showLogD("getInAppOrderQueryResult url:" + queryOrderEvent.getRequestUrl() + "    --request:" + queryOrderEvent.buildRequestParams());
                    BlackLog.showLogD("getInAppOrderQueryResult url:" + queryOrderEvent.getRequestUrl() + "    --result:" + result);
                    if (TextUtils.isEmpty(result)) {
                        callback.onError(SdkError.ERR_RESPONSE_NULL);
                    } else {
                        Response resp = new Response(result);
                        if (resp.isSuccess()) {
                            queryResult = true;
                            callback.onSuccess(new LogResponse(result));
                        } else {
                            callback.onError(resp.getError());
                        }
                    }

                    if (queryResult) {
                        break;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // If no try succeeded, a built-in success response with state 1 is passed to
                // onSuccess, so the caller's onSuccess(iabPayData) still runs after an accepted
                // send even when the status query never confirms the order.
                if (!queryResult) {
                    callback.onSuccess(new LogResponse("{\"state\":1,\"message\":\"Order Notification Game Success\",\"data\":[]}"));

                }
            }

            // Waits only when pause is set, and for at most 5000 ms, so the send goes ahead even
            // if resume() never comes; an early notify also ends the wait.
            void onPause() {
                if (pause) {
                    synchronized (lock) {
                        try {
                            lock.wait(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            void pauseThread() {
                pause = true;
            }

            // The consume request is posted to the UI thread and the pause flag is set right
            // after, so the next onPause call blocks this worker until resume or timeout.
            void purchaseConsume() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.purchaseConsume(consumeListener);
                    }
                });
                pauseThread();
            }

            void resumeThread() {
                pause = false;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void run() {
                String storeType = req.getPayType();

                boolean notifyResult = false;
                int codeStatus = 0;
                // Two attempts: n takes the values 2 and then 1. Each attempt starts with a
                // consume request and a wait, so even a first-time send waits for the caller's
                // consume step.
                for (int n = 2; n > 0; n--) {
                    purchaseConsume();
                    onPause();
                    try {
                        BlackLog.showLogD("sendOrderToSdkServer start");
                        codeStatus = sendOrderToSdkServer(context, req, false);
                        // Only a state of exactly 1 counts as sent. Any other state, including the
                        // 0 returned for null data, counts as a failure.
                        if (1 == codeStatus) {
                            notifyResult = true;
                        } else {
                            notifyResult = false;
                        }

                        if (notifyResult) {
                            BlackLog.showLogE(TAG, "Time - Start = " + System.currentTimeMillis() + " platformOrderId:" + req.getOrderId());
                            queryOrderResult(context, iabPayData, new ISDK.Callback<LogResponse>() {

                                @Override
                                public void onCancel() {
                                    BlackLog.showLogW(TAG, "getOrderQueryResult - onCancel");
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    BlackLog.showLogE(TAG, "getOrderQueryResult - onError error:" + error.toString());
                                }

                                @Override
                                public void onSuccess(LogResponse results) {
                                    BlackLog.showLogD(TAG, "getOrderQueryResult - onSuccess" + results.getRawResponse());
                                    if (results.isSuccess()) {
                                        // onSuccess fires at most once per accepted send, because
                                        // polling stops at the first success and the built-in
                                        // response is used only when none came.
                                        callback.onSuccess(iabPayData);

                                        BlackLog.showLogE(TAG, "Time - End = " + System.currentTimeMillis());
                                    }
                                }
                            });
                        } else {

                            BlackLog.showLogE("google sub notifyResult send state:" + notifyResult);
                            BlackLog.showLogE(TAG, "Time - Start2 = " + System.currentTimeMillis() + " platformOrderId:" + req.getOrderId());
                            // On failure, specific numeric states per store (107 for
                            // non-subscription Google, 102 for Amazon, 108 for Samsung, 106 for
                            // ONE store) trigger an extra consume request. The pause flag that
                            // request sets is waited on in the next attempt. fbcloud and other
                            // store types do nothing here.
                            switch (storeType) {
                                case "google":
                                    if (!req.getProductId().startsWith("sub_")) {
                                        if (107 == codeStatus) {
                                            purchaseConsume();
                                        }
                                    }
                                    break;
                                case "amazon":
                                    if (102 == codeStatus) {
                                        purchaseConsume();
                                    }
                                    break;
                                case "samsung":
                                    if (108 == codeStatus) {
                                        purchaseConsume();
                                    }
                                    break;
                                case "onestore":
                                    if (106 == codeStatus) {
                                        purchaseConsume();
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        BlackLog.showLogE("google sub notifyResult send :" + e.toString());
                        // An exception during the attempt is sent to the server log with code
                        // -6008. notifyResult keeps whatever value it had when the exception was
                        // thrown.
                        sendPayRequestLogData(context.getApplicationContext(), req, -6008, "NotifySDKServer Exception");
                        e.printStackTrace();
                    }

                    // A successful operation will terminate the loop
                    if (notifyResult) {
                        break;
                    }
                }

                // After a success, the stored row is removed from the table of the purchase's
                // store, but Google subscriptions are kept. Unknown store types delete nothing,
                // and a failure while deleting is only printed.
                if (notifyResult) {
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");

                    try {
                        switch (storeType) {
                            case "google":
                                IabResultDatabase googleDbHelper = new IabResultDatabase(context);
                                if (!req.getProductId().startsWith("sub_")) {
                                    googleDbHelper.deletePayResult(req);
                                }
                                break;
                            case "fbcloud":
                                FbCloudPayResultDb fbCloud = new FbCloudPayResultDb(context);
                                fbCloud.deletePayResult(req);
                                break;
                            case "onestore":
                                OnestorePayResultDb onestore = new OnestorePayResultDb(context);
                                onestore.deletePayResult(req);
                                break;
                            case "amazon":
                                AmazonPayResultDb amazon = new AmazonPayResultDb(context);
                                amazon.deletePayResult(req);
                                break;
                            case "samsung":
                                SamsungPayResultDb samsung = new SamsungPayResultDb(context);
                                samsung.deletePayResult(req);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // On failure, subscription purchases are also saved to PurchaseDatabase from
                    // their original JSON and signature. The reissue loop is started for the
                    // stored rows, a -6009 log is sent, and onFail runs on this worker thread, not
                    // on the UI thread.
                    if (req.getProductId().startsWith("sub_")) {
                        PurchaseDatabase db = new PurchaseDatabase(context);
                        db.savePurchase(req.getOriginalJson(), req.getPurchaseSignature());
                    }

                    BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                    startOrderReissueHandler(context);
                    sendPayRequestLogData(context.getApplicationContext(), req, -6009, "NotifyResult == false");
                    callback.onFail(SdkError.ERR_PAY_CALLBACK_RESPONSE_FAIL);
                }
            }
        }.start();
    }
}
