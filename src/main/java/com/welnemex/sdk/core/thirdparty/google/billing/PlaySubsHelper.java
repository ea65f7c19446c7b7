/*
 * Runs a Google Play subscription purchase, a price-change confirmation or a subscription change
 * through the Play Billing client, and reports one outcome to the caller's callback. Each public
 * start method stores the order type, order info and callback in fields, then builds a new
 * BillingClient. When setup succeeds, the stored order type picks the path to run. The buy path
 * reads purchase history, then current purchases, asks the SDK server for subscription state, and
 * only submits a server order and launches the billing flow when no live subscription blocks it.
 * Purchase results come back through PurchasesListener, and the finish methods deliver the outcome
 * on the UI thread and close the connection.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.ixbevia.tools.algorithm.Base64;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaySubsHelper {
    private final String TAG = "GPSubsHelper";

    /**
     * These three values are the only ones stored in orderType, and the setup listener switches on
     * them to choose the flow that runs after connecting.
     */
    private final String BUY_ORDER = "buy_order";
    private final String CHANGE_PRICE = "change_price";
    private final String CHANGE_ORDER = "change_order";
    private final String SUBS = BillingClient.SkuType.SUBS;

    /**
     * Replaced by a new client on every start call; all later steps use whichever client the
     * latest start call built.
     */
    BillingClient billingClient;
    /**
     * Shared by every step of a flow; submitIabOrder overwrites its order id with the server's
     * response before the billing flow is launched.
     */
    IabOrderInfo orderInfo;
    /**
     * Single receiver of the flow's outcome; the finish methods call it on the UI thread, and a
     * null callback just skips delivery.
     */
    private ISDK.Callback<String> callback;
    private String orderType;// buy_order, change_order or change_price
    private String previousOrderId;

    /**
     * Receives the result of startConnection and keeps the activity so the chosen flow and any
     * error report can use it.
     */
    private class BillingSetupListener implements BillingClientStateListener {
        private Activity activity;

        public BillingSetupListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            BlackLog.showLogD(TAG, "startConnection onBillingSetupFinished ->  responseCode: " + responseCode);
            // The handler's callOK runs the next step for a successful setup, and
            // setDefaultResponse turns other codes into an ErrorInfo that carries the raw response
            // code.
            BillingResponseHandler.runBillingResponseCode(TAG, "startConnection.onBillingSetupFinished", responseCode,
                    new BillingResponseHandler() {
                        @Override
                        void callOK(String paraJsonText) {
                            // orderType is set by the start method before the connection begins,
                            // so it holds one of the three constants here.
                            switch (orderType) {
                                case BUY_ORDER:
                                    queryPurchaseHistory(activity);
                                    break;
                                case CHANGE_PRICE:
                                    confirmPriceChange(activity);
                                    break;
                                case CHANGE_ORDER:
                                    launchChangeOrderFlow(activity);
                                    break;
                            }
                        }

                        @Override
                        void setDefaultResponse(String paraString) {
                            finishError(activity, new ErrorInfo(responseCode, paraString));
                        }
                    });
        }

        @Override
        public void onBillingServiceDisconnected() {
            BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected ");
        }
    }

    /**
     * First step of the buy path. History is read asynchronously, and the callback continues in
     * onPurchaseHistoryResult with the same activity.
     */
    private void queryPurchaseHistory(Activity activity) {
        if (billingClient == null) {
            finishError(activity, SdkError.ERR_GP_PAY_BILLINGCLIENT_NULL);
            return;
        }

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, purchaseHistoryRecordList) -> {
            onPurchaseHistoryResult(activity, billingResult, purchaseHistoryRecordList);
        });
    }

    // 检查当前订阅：已存在时按服务端状态处理，否则提交新订单
    private void checkActivePurchases(Activity activity) {
        // Guards against a call made before any start method has built a client.
        if (billingClient == null) {
            finishError(activity, SdkError.ERR_GP_PAY_BILLINGCLIENT_NULL);
            return;
        }

        // queryPurchases answers synchronously from the client, unlike the history query, so the
        // result is checked inline.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        BlackLog.showLogD(TAG, "PurchasesResult -> ResponseCode : " + result.getResponseCode());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchasesList = result.getPurchasesList();
            if (purchasesList != null) {
                BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList : " + purchasesList.size());
                boolean found = false;
                // The loop stops at the first purchase whose SKUs include the ordered product, and
                // found records whether any matched so the no-match case can still submit an
                // order.
                for (Purchase purchase : purchasesList) {
                    BlackLog.showLogD(TAG, "purchase : " + purchase.toString() + " iabPayData.productId:" + orderInfo.getProductId());
                    if (purchase.getSkus().contains(orderInfo.getProductId())) {
                        found = true;
                        BlackLog.showLogD(TAG, "launchOrder:" + purchase.getOriginalJson());
                        PurchaseConsumeHelper.querySubOrderState(activity, purchase, new ISDK.Callback<RechargeEntity.SubOrderStateResponse>() {
                            @Override
                            public void onSuccess(RechargeEntity.SubOrderStateResponse result) {
                                if (result == null) {
                                    return;
                                }

                                BlackLog.showLogD("SubOrderStateResponse" + result.toString());

                                // Decision on server state: not expired with auto-renew reports
                                // ALREADY_EXISTS; not expired without auto-renew reports
                                // ALREADY_EXISTS and opens the subscription page; expired with
                                // auto-renew does the same; only expired without auto-renew
                                // submits a new order.
                                if (!result.isExpiryTime()) {
                                    if (result.isAutoRenewing()) {
                                        finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                                    } else {
                                        finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                                        BlackLog.showLogD("checkSubOrderState234");
                                        // Builds the Play subscription management link from the
                                        // product id and the app's package name, e.g.
                                        // sku=vip_month&package=com.example.app.
                                        String url = "https://play.google.com/store/account/subscriptions?sku=" + orderInfo.getProductId() + "&package=" + activity.getPackageName();
                                        OpenUrlControl.openGooglePlay(activity, url);
                                    }
                                } else if (result.isAutoRenewing()) {
                                    finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                                    BlackLog.showLogD("checkSubOrderState Expiry and Auto");
                                    String url = "https://play.google.com/store/account/subscriptions?sku=" + orderInfo.getProductId() + "&package=" + activity.getPackageName();
                                    OpenUrlControl.openGooglePlay(activity, url);
                                } else {
                                    submitIabOrder(activity);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // When the server query is cancelled, the local purchase's
                                // auto-renew flag, not server data, chooses between submitting a
                                // new order and opening the subscription page.
                                finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                                if (purchase.isAutoRenewing()) {
                                    submitIabOrder(activity);
                                } else {
                                    String url = "https://play.google.com/store/account/subscriptions?sku=" + orderInfo.getProductId() + "&package=" + activity.getPackageName();
                                    OpenUrlControl.openGooglePlay(activity, url);
                                }
                            }

                            @Override
                            public void onError(ErrorInfo e) {
                                // The server error is replaced by ALREADY_EXISTS, and the same
                                // auto-renew choice as in onCancel follows.
                                finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                                if (purchase.isAutoRenewing()) {
                                    submitIabOrder(activity);
                                } else {
                                    String url = "https://play.google.com/store/account/subscriptions?sku=" + orderInfo.getProductId() + "&package=" + activity.getPackageName();
                                    OpenUrlControl.openGooglePlay(activity, url);
                                }
                            }
                        });
                        break;
                    }
                }
                // No current purchase holds this product, so a fresh server order is created.
                if (!found) {
                    submitIabOrder(activity);
                }
                return;
            }
            BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList = null");
            // A null purchase list is handled like an empty one, and a new order is submitted.
            submitIabOrder(activity);
        } else {
            // Any non-OK query code also leads straight to a new order rather than an error.
            submitIabOrder(activity);
        }
    }

    /**
     * Picks the first history record whose SKUs include the ordered product. A non-OK code, a null
     * list or no match all pass null on, so the next step runs without history.
     */
    private void onPurchaseHistoryResult(Activity activity, BillingResult billingResult, List<PurchaseHistoryRecord> historyList) {
        int responseCode = billingResult.getResponseCode();
        BlackLog.showLogD(TAG, "checkPurchaseHistoryAsync code :" + responseCode);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (historyList != null) {
                BlackLog.showLogD(TAG, "checkPurchaseHistoryAsync list :" + historyList.size());
                for (PurchaseHistoryRecord record : historyList) {
                    if (record.getSkus().contains(orderInfo.getProductId())) {
                        BlackLog.showLogD(TAG, "checkPurchaseHistoryAsync record json:" + record.getOriginalJson());
                        BlackLog.showLogD(TAG, "checkPurchaseHistoryAsync record sign:" + record.getSignature());

                        checkPurchaseState(activity, record);
                        // Only the first matching record is used, and the return skips the
                        // fallback call below.
                        return;
                    }
                }
            }
        }
        checkPurchaseState(activity, null);
    }

    /**
     * Second step of the buy path. It looks for a current purchase of the product and decides
     * between a server state check and the already-exists handling for a stored previous order.
     */
    private void checkPurchaseState(Activity activity, PurchaseHistoryRecord historyRecord) {
        if (billingClient == null) {
            finishError(activity, SdkError.ERR_GP_PAY_BILLINGCLIENT_NULL);
            return;
        }

        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        BlackLog.showLogD(TAG, "PurchasesResult -> ResponseCode : " + result.getResponseCode());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchasesList = result.getPurchasesList();
            if (purchasesList != null) {
                BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList : " + purchasesList.size());
                for (Purchase purchase : purchasesList) {

                    BlackLog.showLogD(TAG, "purchase : " + purchase.toString() + " iabPayData.productId:" + orderInfo.getProductId());
                    if (purchase.getSkus().contains(orderInfo.getProductId())) {
                        BlackLog.showLogD(TAG, "launchOrder:" + purchase.getOriginalJson());

                        String orderId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
                        BlackLog.showLogD(TAG, "orderId:" + orderId);

                        // The stored order number is read under the key iab_ plus the product id,
                        // e.g. iab_vip_month, and defaults to an empty string when absent.
                        String prevOrderNo = SharedPreferencesControl.getString(activity, "iab_" + orderInfo.getProductId(), "");
                        // The already-exists handling runs only when all three hold: the purchase
                        // has no order id, a history record was found, and a previous order number
                        // is stored. Every other combination goes to the server state check.
                        if (!TextUtils.isEmpty(orderId) || historyRecord == null || TextUtils.isEmpty(prevOrderNo)) {
                            checkSubOrderState(activity, historyRecord, purchase);
                        } else {
                            BlackLog.showLogD(TAG, "notifySubsPurchaseToSdkServer");
                            // The existing purchase is passed with the stored order number; cancel
                            // and error end the flow through the finish methods.
                            PurchaseConsumeHelper.handleSubsAlreadyExists(activity, purchase, prevOrderNo, new ISDK.Callback<IabOrderInfo>() {
                                @Override
                                public void onSuccess(IabOrderInfo iabOrderInfo) {

                                }

                                @Override
                                public void onCancel() {
                                    finishCancel(activity);
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    finishError(activity, errorInfo);
                                }
                            });
                        }
                        // Returns after the first matching purchase, so later purchases in the
                        // list are never examined.
                        return;
                    }
                }
            }
        }

        // Reached when the query fails, the list is null or nothing matches; the state check then
        // uses only the history record, if any.
        checkSubOrderState(activity, historyRecord, null);
    }

    /**
     * Builds one callback for the server's subscription state, then queries with the live purchase
     * if there is one, otherwise with the history record, and submits a new order when neither
     * exists.
     */
    private void checkSubOrderState(Activity activity, PurchaseHistoryRecord historyRecord, Purchase purchase){
        ISDK.Callback<RechargeEntity.SubOrderStateResponse> callback = new ISDK.Callback<RechargeEntity.SubOrderStateResponse>() {
            @Override
            public void onSuccess(RechargeEntity.SubOrderStateResponse result) {
                // A null result returns without calling any finish method.
                if (result == null) {
                    return;
                }

                BlackLog.showLogD("SubOrderStateResponse" + result.toString());

                // A state of 999 goes straight to a new order, and a state of 1 goes through the
                // expiry and auto-renew table. Any other state value matches neither branch, and
                // nothing further is called.
                if (result.getState() == 999) {
                    // 直接发起购买流程
                    submitIabOrder(activity);
                } else if (result.getState() == 1) {
                    if (!result.isExpiryTime()) {
                        if (result.isAutoRenewing()) {
                            finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                        } else {
                            finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                            // 未过期，也不是自动
                            String url = "https://play.google.com/store/account/subscriptions?sku=" + orderInfo.getProductId() + "&package=" + activity.getPackageName();
                            OpenUrlControl.openGooglePlay(activity, url);
                        }
                    } else {
                        if (result.isAutoRenewing()) {
                            // Here an expired but auto-renewing subscription reports
                            // ALREADY_PAUSE, whereas checkActivePurchases reports ALREADY_EXISTS
                            // for the same combination.
                            finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_PAUSE);
                            BlackLog.showLogD("checkSubOrderState Expiry and Auto");
                            String url = "https://play.google.com/store/account/subscriptions?sku=" + orderInfo.getProductId() + "&package=" + activity.getPackageName();
                            OpenUrlControl.openGooglePlay(activity, url);
                        } else {
                            // 直接发起购买流程
                            submitIabOrder(activity);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                // Both a cancel and an error from the state query become ALREADY_EXISTS, and the
                // original ErrorInfo is dropped.
                finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
            }

            @Override
            public void onError(ErrorInfo e) {
                finishError(activity, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
            }
        };

        // The live purchase takes precedence over the history record when both are present.
        if (purchase != null) {
            PurchaseConsumeHelper.querySubOrderState(activity, purchase, callback);
            BlackLog.showLogD("checkSubOrderState purchase");
        } else if (historyRecord != null) {
            PurchaseConsumeHelper.querySubOrderStateFromHistory(activity, historyRecord, callback);
            BlackLog.showLogD("checkSubOrderState record");
        } else {
            submitIabOrder(activity);
        }
    }

    /**
     * Fields are set before connecting because the setup listener reads orderType and every later
     * step reads orderInfo and callback. A second start call during a running flow overwrites all
     * of them.
     */
    public void startBuy(Activity activity, IabOrderInfo order, ISDK.Callback<String> callback) {
        orderType = BUY_ORDER;
        orderInfo = order;
        this.callback = callback;

        startBillingConnection(activity);
    }

    public void startPriceChange(Activity activity, IabOrderInfo order, ISDK.Callback<String> callback) {
        orderType = CHANGE_PRICE;
        orderInfo = order;
        this.callback = callback;

        startBillingConnection(activity);
    }

    /**
     * Same as startBuy, and it also stores the previous order id before connecting.
     */
    public void startChangeOrder(Activity activity, IabOrderInfo order, String previousOrderId, ISDK.Callback<String> callback) {
        orderType = CHANGE_ORDER;
        orderInfo = order;
        this.callback = callback;
        this.previousOrderId = previousOrderId;

        startBillingConnection(activity);
    }

    /**
     * Each call builds a new client. enablePendingPurchases is required by the billing library
     * before build. The PurchasesListener receives the results of any billing flow this client
     * launches.
     */
    private void startBillingConnection(Activity activity) {
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesListener(this, activity)).build();
        billingClient.startConnection(new BillingSetupListener(activity));
    }

    /**
     * Holds explicit references to the helper and activity so its nested handlers can reach the
     * finish methods.
     */
    class PurchasesListener implements PurchasesUpdatedListener {
        final PlaySubsHelper helper;
        final Activity act;

        PurchasesListener(PlaySubsHelper helper, Activity act) {
            this.helper = helper;
            this.act = act;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            BlackLog.showLogD(TAG, "onPurchasesUpdated -> responseCode:" + responseCode);

            // Dispatches the update code into PurchaseResponseHandler, which also keeps the
            // purchase list and the raw code for error reporting.
            BillingResponseHandler.runBillingResponseCode(TAG, "startBuy.onPurchasesUpdated", responseCode, new PurchaseResponseHandler(this, purchases, responseCode));
        }


        /**
         * Maps the purchase update code to an outcome. On OK, the matching purchase is sent to the
         * server; on cancel or other codes, the flow ends.
         */
        class PurchaseResponseHandler extends BillingResponseHandler {
            final PurchasesListener listener;
            final List purchases;
            final int responseCode;

            PurchaseResponseHandler(PurchasesListener listener, List purchases, int responseCode) {
                this.listener = listener;
                this.purchases = purchases;
                this.responseCode = responseCode;
            }

            @Override
            void callOK(String paraJsonText) {
                // The raw List field is assigned to a typed list here; its elements are the
                // Purchase objects from the update.
                List<Purchase> purchases = this.purchases;

                for (Purchase purchase : purchases) {
                    if (purchase == null) {
                        continue;
                    }

                    BlackLog.showLogD(TAG, "purchase -> " + purchase.toString() + " isAutoRenewing -> " + purchase.isAutoRenewing());

                    // Only the first non-empty SKU of each purchase is compared, because the break
                    // ends the inner loop whether or not it matched. For SKUs ["", "vip_month"],
                    // the empty one is skipped, vip_month is compared, and the loop stops.
                    for (String skuId : purchase.getSkus()) {
                        if (TextUtils.isEmpty(skuId)) {
                            continue;
                        }

                        if (listener.helper.orderInfo.getProductId().equals(skuId)) {
                            // The server step saves the purchase token and sends the order, and
                            // OrderCallback turns its result into success, cancel or error.
                            PurchaseConsumeHelper.saveTokenAndSendOrder(listener.act, purchase, listener.helper.orderInfo, new OrderCallback(this));
                        }
                        break;
                    }
                }
            }

            @Override
            void callUSER_CANCELED(String paraJsonText) {
                listener.helper.finishCancel(listener.act);
            }

            @Override
            void setDefaultResponse(String paraString) {
                listener.helper.finishError(listener.act, new ErrorInfo(responseCode, paraString));
            }

            /**
             * Relays the server's order result to the helper's finish methods through the
             * handler's listener.
             */
            class OrderCallback implements ISDK.Callback<IabOrderInfo> {
                final PurchaseResponseHandler handler;

                OrderCallback(PurchaseResponseHandler handler) {
                    this.handler = handler;
                }

                @Override
                public void onSuccess(IabOrderInfo result) {
                    PurchasesListener listener = handler.listener;
                    listener.helper.finishSuccess(listener.act);
                }

                @Override
                public void onCancel() {
                    PurchasesListener listener = handler.listener;
                    listener.helper.finishCancel(listener.act);
                }

                @Override
                public void onError(ErrorInfo e) {
                    PurchasesListener listener = handler.listener;
                    listener.helper.finishError(listener.act, e);
                }
            }
        }
    }

    /**
     * Loads the product's SKU details, then shows Play's price-change confirmation with them; the
     * outcome flows through PriceChangeCallback.
     */
    public void confirmPriceChange(Activity activity) {
        new SkuDetailHelper().loadSkuDetails(activity, new String[]{orderInfo.getProductId()}, SUBS, new PriceChangeCallback(this, activity));
    }

    /**
     * Continues the price-change path once SKU details arrive, carrying the helper and activity
     * explicitly.
     */
    class PriceChangeCallback implements ISDK.Callback<HashMap<String, SkuDetails>> {
        final PlaySubsHelper helper;
        final Activity act;

        PriceChangeCallback(PlaySubsHelper helper, Activity activity1) {
            this.helper = helper;
            this.act = activity1;
        }

        @Override
        public void onSuccess(HashMap<String, SkuDetails> result) {
            if (result != null && result.size() > 0) {
                // A map that lacks this product yields null here, which the log line below shows
                // as Null.
                SkuDetails skuDetails = result.get(helper.orderInfo.getProductId());
                BlackLog.showLogI(TAG, "productId -> " + helper.orderInfo.getProductId() + " skuDetails ->" + (skuDetails == null ? "Null" : skuDetails.toString()));
                PriceChangeFlowParams params = PriceChangeFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // Uses the client built by the same start call; the confirmation result is handled
                // by PriceChangeConfirmationHandler.
                helper.billingClient.launchPriceChangeConfirmationFlow(act, params, new PriceChangeConfirmationHandler(this));
            } else {
                // A null or empty details map is reported as an error with state 0.
                helper.finishError(act, new ErrorInfo(0, "HashMap<String, SkuDetails> == null || .size() <= 0"));
            }
        }

        @Override
        public void onCancel() {
            helper.finishCancel(act);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            helper.finishError(act, errorInfo);
        }

        class PriceChangeConfirmationHandler implements PriceChangeConfirmationListener {
            final PriceChangeCallback callback;

            PriceChangeConfirmationHandler(PriceChangeCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onPriceChangeConfirmationResult(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                BlackLog.showLogD(TAG, "tipsPriceChange.onPriceChangeConfirmationResult -> responseCode : " + responseCode);
                // The handler turns OK into success, user cancel into cancel, and any other code
                // into an error carrying that code.
                BillingResponseHandler.runBillingResponseCode(TAG, "", responseCode, new PriceChangeResponseHandler(this, responseCode));
            }

            class PriceChangeResponseHandler extends BillingResponseHandler {
                final PriceChangeConfirmationHandler handler;
                final int responseCode;

                PriceChangeResponseHandler(PriceChangeConfirmationHandler handler, int responseCode) {
                    this.handler = handler;
                    this.responseCode = responseCode;
                }

                @Override
                void callOK(String paraJsonText) {
                    PriceChangeCallback callback = handler.callback;
                    callback.helper.finishSuccess(callback.act);
                }

                @Override
                void callUSER_CANCELED(String paraJsonText) {
                    PriceChangeCallback callback = handler.callback;
                    callback.helper.finishCancel(callback.act);
                }

                @Override
                void setDefaultResponse(String paraString) {
                    PriceChangeCallback callback = handler.callback;
                    callback.helper.finishError(callback.act, new ErrorInfo(responseCode, paraString));
                }
            }
        }
    }

    /**
     * Posts the result to the UI thread after a one-second pause. The JSON always has pay_type
     * google and adds cp_trade_sn, ext_data, third_goods_id and goods_id only when orderInfo is
     * set.
     */
    void finishSuccess(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "onSuccess() Sku:" + (orderInfo != null ? orderInfo.getProductId() : ""));
                try {
                    // 延时，
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("pay_type", "google");
                        if (orderInfo != null) {
                            jsonObject.put("cp_trade_sn", orderInfo.getCpTradeSn());
                            jsonObject.put("ext_data", orderInfo.getExtData());
                            jsonObject.put("third_goods_id", orderInfo.getProductId());
                            jsonObject.put("goods_id", orderInfo.getGoodsId());
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed, and the callback still receives whatever
                        // fields were added before it.
                        e.printStackTrace();
                    }

                    callback.onSuccess(jsonObject.toString());
                }
            }
        });

        // endConnection runs right after posting, before the posted runnable has necessarily run;
        // the runnable reads only fields, not the client.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Delivers cancel on the UI thread, then ends the billing connection at once.
     */
    void finishCancel(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * A null error is neither delivered nor reported. A non-null one is logged, passed to the
     * callback and sent to the pay error report, all on the UI thread.
     */
    void finishError(final Activity activity, final ErrorInfo error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    BlackLog.showLogE(TAG, "onError() State:" + error.getState() + " Msg:" + error.getMsg());

                    if (callback != null) {
                        callback.onError(error);
                    }

                    LogReportControl.reportPayError(activity, error);
                }
            }
        });

        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Launches a billing flow for the product using SKU details, with the Base64 of the user id as
     * the account id and the Base64 of orderInfo's current order id as the profile id.
     */
    public void launchChangeOrderFlow(Activity act) {
        new SkuDetailHelper().loadSkuDetails(act, new String[]{orderInfo.getProductId()}, SUBS, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onSuccess(HashMap<String, SkuDetails> result) {
                if (result != null && result.size() > 0) {
                    SkuDetails skuDetails = result.get(orderInfo.getProductId());
                    if (skuDetails == null) {
                        finishError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetail == null"));
                    } else {
                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(Base64.encode(SdkUserInfo.getInstance().getUserId().getBytes()))
                                .setObfuscatedProfileId(Base64.encode(orderInfo.getOrderId().getBytes()))
                                .build();

                        if (billingClient != null) {
                            // This code only tells whether the flow launched; the purchase result
                            // itself arrives later in PurchasesListener, which is why callOK does
                            // nothing.
                            int responseCode = billingClient.launchBillingFlow(act, params).getResponseCode();
                            BlackLog.showLogD(TAG, "launchChangeOrder.launchBillingFlow -> responseCode : " + responseCode);
                            BillingResponseHandler.runBillingResponseCode(TAG, "", responseCode, new BillingResponseHandler() {
                                @Override
                                void callUSER_CANCELED(String paraJsonText) {
                                    finishCancel(act);
                                }

                                @Override
                                void callOK(String paraJsonText) {
                                }

                                @Override
                                void setDefaultResponse(String paraString) {
                                    finishError(act, new ErrorInfo(responseCode, paraString));
                                }
                            });
                        }
                    }
                } else {
                    finishError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
                }
            }

            @Override
            public void onCancel() {
                finishCancel(act);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                finishError(act, errorInfo);
            }
        });
    }


    /**
     * Asks the SDK server to create an order. The returned text becomes orderInfo's order id, and
     * then the billing flow is launched with it.
     */
    void submitIabOrder(Activity activity) {
        RechargeControl.submitSdkIabOrderTask(activity, orderInfo, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String jsonText) {
                orderInfo.setOrderId(jsonText);
                launchBuyFlow(activity);
            }

            @Override
            public void onCancel() {
                finishCancel(activity);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                finishError(activity, errorInfo);
            }
        });
    }

    void launchBuyFlow(Activity activity) {
        BlackLog.showLogD(TAG, "launchOrder -> skuId:" + orderInfo.getProductId() + " order:" + orderInfo.getOrderId());

        String developerPayload = orderInfo.getOrderId();
        new SkuDetailHelper().loadSkuDetails(activity, new String[]{orderInfo.getProductId()}, SUBS, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onSuccess(HashMap<String, SkuDetails> result) {
                if (result != null && result.size() > 0) {
                    SkuDetails skuDetails = result.get(orderInfo.getProductId());
                    if (skuDetails == null) {
                        finishError(activity, new ErrorInfo(0, "launch billing change flow failed. SkuDetail == null"));
                    } else {
                        BlackLog.showLogD(TAG, "launchOrder -> skuDetail:" + skuDetails.toString());

                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(Base64.encode(SdkUserInfo.getInstance().getUserId().getBytes()))
                                .setObfuscatedProfileId(Base64.encode(developerPayload.getBytes()))
                                .build();

                        if (billingClient != null) {
                            // A non-OK launch code is reported as an error with that code. An OK
                            // code leaves the outcome to onPurchasesUpdated.
                            int responseCode = billingClient.launchBillingFlow(activity, params).getResponseCode();
                            BlackLog.showLogD(TAG, "launchOrder.launchBillingFlow -> responseCode:" + responseCode);
                            BillingResponseHandler.runBillingResponseCode(TAG, "launchOrder.launchBillingFlow", responseCode, new BillingResponseHandler() {
                                @Override
                                void setDefaultResponse(String paraString) {
                                    finishError(activity, new ErrorInfo(responseCode, paraString));
                                }

                                @Override
                                void callOK(String paraJsonText) {
                                }
                            });
                        }
                    }

                } else {
                    // A null or empty details map ends the buy flow with an error of state 0.
                    finishError(activity, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
                }
            }

            @Override
            public void onCancel() {
                finishCancel(activity);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                finishError(activity, errorInfo);
            }
        });
    }
}
