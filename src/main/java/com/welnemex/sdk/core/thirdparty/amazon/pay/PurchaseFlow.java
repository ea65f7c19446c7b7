/*
 * Runs one Amazon consumable purchase for an order. startPurchase stores the activity, order and a
 * wrapped callback, registers an adapter with ReceiverRegistry, then asks the store for purchase
 * updates. Unless that update pass shows a prompt or fetches another page, it ends by caching the
 * order against the Amazon user and requesting the purchase. The purchase receipt is checked
 * through AmazonReceiptVerifier, and each outcome is posted to the UI thread by notifySuccess,
 * notifyError or notifyCancel. The wrapped callback removes the adapter on any outcome, so the
 * flow stops hearing store responses once it has reported.
 */
package com.welnemex.sdk.core.thirdparty.amazon.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.amazon.iap.PurchaseListenerAdapter;
import com.welnemex.sdk.core.thirdparty.amazon.iap.ReceiverRegistry;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlow {

    private static final String TAG = "AZInAppHelper";

    /**
     * Set by startPurchase to a wrapper around the caller's callback; the notify methods call it,
     * so each reported outcome also unregisters this flow's adapter.
     */
    private ISDK.Callback<String> callback;
    private IabOrderInfo orderInfo;
    /**
     * Used to post results to the UI thread and as the context for verification; startPurchase
     * must set it before any notify method runs.
     */
    private Activity activity;

    private void notifyCancel() {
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

    /**
     * On the UI thread, waits one second, then reports a JSON string with pay_type "amazon" and,
     * when an order is set, its cp_trade_sn, ext_data, third_goods_id and goods_id. A
     * JSONException is only printed, and the partly filled object is still sent.
     */
    private void notifySuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "onSuccess() Sku:" + (orderInfo != null ? orderInfo.getProductId() : ""));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("pay_type", "amazon");
                        if (orderInfo != null) {
                            jsonResult.put("cp_trade_sn", orderInfo.getCpTradeSn());
                            jsonResult.put("ext_data", orderInfo.getExtData());
                            jsonResult.put("third_goods_id", orderInfo.getProductId());
                            jsonResult.put("goods_id", orderInfo.getGoodsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(jsonResult.toString());
                }
            }
        });
    }

    /**
     * amazon  调用入口
     *
     * @param activity
     * @param info
     * @param callback
     */
    public void startPurchase(Activity activity, IabOrderInfo info, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "doPurchase startBuy => " + info.getProductId());

        this.activity = activity;
        this.orderInfo = info;
        // Each wrapper method forwards to the caller's callback, if any, then removes the adapter
        // under TAG, so a later purchase must register again. Because every flow uses the same
        // TAG, a new flow's adapter also replaces an older flow's.
        this.callback = new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                ReceiverRegistry.getInstance().removeListener(TAG);
            }

            @Override
            public void onError(ErrorInfo info) {
                if (callback != null) {
                    callback.onError(info);
                }
                ReceiverRegistry.getInstance().removeListener(TAG);
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
                ReceiverRegistry.getInstance().removeListener(TAG);
            }
        };
        // The adapter is added before the updates request so that the response to it is delivered
        // here.
        registerListener(activity);

        checkPurchases();
    }

    /**
     * Adds this flow's adapter under TAG. It handles only purchase and purchase-updates responses;
     * the other two callbacks keep the adapter's empty defaults.
     */
    private void registerListener(final Activity activity) {
        BlackLog.showLogD(TAG, "Amazon registerListener -> SDK_VERSION : 2.0.76.4");

        ReceiverRegistry.getInstance().addListener(TAG, new PurchaseListenerAdapter() {

            @Override
            public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
                final String logInfo = "onPurchaseResponse -> requestId: " + purchaseResponse.getRequestId().toString()
                        + " AmazonUserId:" + purchaseResponse.getUserData().getUserId()
                        + " purchaseRequestStatus:" + purchaseResponse.getRequestStatus();
                BlackLog.showLogD(TAG, logInfo);

                // Only SUCCESSFUL leads to verification. Every other status, including ones not
                // listed, is reported as an error with state -5311 and a message naming the
                // status.
                switch (purchaseResponse.getRequestStatus()) {
                    case SUCCESSFUL:
                        final Receipt receipt = purchaseResponse.getReceipt();
                        BlackLog.showLogE(TAG, "onPurchaseResponse: receipt json:" + String.valueOf(receipt.toJSON()));
                        final UserData userData = purchaseResponse.getUserData();
                        handleReceipt(receipt, userData);
                        break;
                    case ALREADY_PURCHASED:
                        BlackLog.showLogE(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                        notifyError(new ErrorInfo(-5311, "ALREADY_PURCHASED : already purchased, should never get here for a consumable."));
                        break;
                    case INVALID_SKU:
                        BlackLog.showLogE(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                        notifyError(new ErrorInfo(-5311, "INVALID_SKU : invalid SKU!"));
                        break;
                    case FAILED:
                    case NOT_SUPPORTED:
                    default:
                        BlackLog.showLogE(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                        notifyError(new ErrorInfo(-5311, "FAILED | NOT_SUPPORTED : failed so remove purchase request from local storage."));
                        break;
                }

            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
                final PurchaseUpdatesResponse.RequestStatus purchaseUpdatesResponseStatus = purchaseUpdatesResponse.getRequestStatus();
                final UserData userData = purchaseUpdatesResponse.getUserData();
                final String amazonUserId = userData.getUserId();
                final String logInfo = "onPurchaseUpdatesResponse -> requestId:" + purchaseUpdatesResponse.getRequestId()
                        + " purchaseUpdatesResponseStatus:" + purchaseUpdatesResponseStatus
                        + " AmazonUserId:" + amazonUserId;
                BlackLog.showLogD(TAG, logInfo);

                switch (purchaseUpdatesResponseStatus) {
                    case SUCCESSFUL:

                        // Looks for non-canceled consumable receipts whose SKU equals this order's
                        // product id; entitled, subscription and canceled receipts, and other
                        // SKUs, are passed over.
                        final List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
                        if (receipts != null && receipts.size() > 0) {
                            BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse SUCCESSFUL receipts.size:" + receipts.size());
                            for (final Receipt receipt : receipts) {
                                if (!receipt.isCanceled()) {
                                    final ProductType productType = receipt.getProductType();
                                    switch (productType) {
                                        case ENTITLED:
                                            break;
                                        case CONSUMABLE:
                                            String sku = receipt.getSku();
                                            if (sku.equals(orderInfo.getProductId())) {
                                                BlackLog.showLogD(TAG, "receipt.getSku : " + sku);
                                                // A cached SDK order id for this Amazon user means
                                                // the receipt belongs to an order already bound on
                                                // this device, so it goes straight to cached
                                                // verification. The loop then continues, and the new
                                                // purchase below is still requested.
                                                final String localSdkOrderId = AmazonApi.getInstance().getCachedSdkOrderIdOfSkuFromCurrentUserId(activity, amazonUserId, orderInfo);
                                                if (!TextUtils.isEmpty(localSdkOrderId)) {
                                                    AmazonReceiptVerifier.verifyCachedReceipt(activity, receipt, userData, orderInfo);
                                                } else {
                                                    //当前用户没有缓存的订单号，先弹窗确认再处理该收据
                                                    PromptDialog.create(activity).showPromo(sku, new PromptDialog.ChoiceListener() {
                                                        @Override
                                                        public void onPositive(String skuId) {
                                                            handleReceipt(receipt, userData);
                                                        }
                                                    }).show();
                                                    // Returning here skips the remaining receipts, the
                                                    // next page and the new purchase; the receipt is
                                                    // handled only if the user confirms the prompt.
                                                    return;
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                            // When the store has more pages it requests the next one and returns.
                            // That page comes back to this method, so the purchase is requested
                            // only after the last page. Other registered adapters, such as
                            // PurchaseListener's, receive these pages too.
                            if (purchaseUpdatesResponse.hasMore()) {
                                PurchasingService.getPurchaseUpdates(false);
                                return;
                            }
                        }


                        // Also reached when the receipt list is null or empty.
                        purchaseAfterUpdate(activity, amazonUserId);
                        break;
                    case FAILED:
                    case NOT_SUPPORTED:
                        BlackLog.showLogE(TAG, "onProductDataResponse: failed, should retry request");

                        // A failed or unsupported updates request ends the flow as a cancel,
                        // without starting the purchase.
                        notifyCancel();
                        break;
                }

            }

        });

    }

    private void checkPurchases() {
        // Passes reset as false; the response arrives asynchronously in the adapter's
        // onPurchaseUpdatesResponse.
        final RequestId requestId = PurchasingService.getPurchaseUpdates(false);
        BlackLog.showLogD(TAG, "checkPurchases PurchaseUpdates -> requestId:" + String.valueOf(requestId));
    }

    /**
     * Caches the order against the Amazon user before purchasing. A later updates pass that finds
     * this SKU's receipt then sees a cached SDK order id and takes the cached verification branch
     * instead of prompting.
     */
    private void purchaseAfterUpdate(Activity activity, String amazonUserId) {
        //缓存这个交易订单与这个用户的绑定关系
        AmazonApi.getInstance().saveCachedSdkOrderIdOfSkuFromCurrentUserId(activity, amazonUserId, orderInfo);
        final RequestId purchaseRequestId = PurchasingService.purchase(orderInfo.getProductId());
        BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse Purchase -> requestId:" + String.valueOf(purchaseRequestId));
    }

    /**
     * Only a non-canceled consumable receipt is verified; a canceled consumable and any entitled,
     * subscription or other product type end as a cancel. Verification outcomes map one to one
     * onto the notify methods.
     */
    private void handleReceipt(Receipt receipt, UserData userData) {
        BlackLog.showLogI(TAG, "handleReceipt -> receipt:" + receipt.toJSON().toString() + " userData:" + userData.toJSON().toString());
        final ProductType productType = receipt.getProductType();

        switch (productType) {
            case CONSUMABLE:
                if (receipt.isCanceled()) {
                    notifyCancel();
                    break;
                }
                AmazonReceiptVerifier.verifyReceipt(activity, receipt, userData, orderInfo, new ISDK.Callback<IabOrderInfo>() {
                    @Override
                    public void onCancel() {
                        notifyCancel();
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        notifyError(info);
                    }

                    @Override
                    public void onSuccess(IabOrderInfo orderInfo) {
                        notifySuccess();
                    }
                });

                break;
            case ENTITLED:
            case SUBSCRIPTION:
            default:
                notifyCancel();
                break;
        }
    }

    /**
     * A null error is dropped without any callback. Otherwise the callback is told first, and then
     * the error is reported through LogReportControl.
     */
    private void notifyError(final ErrorInfo error) {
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
    }

}
