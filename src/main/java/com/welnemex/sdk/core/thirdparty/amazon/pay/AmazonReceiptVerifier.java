package com.welnemex.sdk.core.thirdparty.amazon.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.amazon.iap.AmazonConsumeHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Turns an Amazon receipt into a pay result for the SDK server. The receipt JSON goes in the
 * original-json slot and the user data JSON in the signature slot, the pair the reissue handler
 * feeds back into SkuReceiptBuilder.
 */
public class AmazonReceiptVerifier {

    private static final String TAG = "AZReceiptVerifier";

    /**
     * A receipt of the running purchase: stored, then sent through the server flow, which asks for
     * the fulfilment when it needs it.
     */
    static void verifyReceipt(Activity activity, final Receipt receipt, UserData userData, IabOrderInfo orderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        RechargeEntity.IabPayResultRequest iabPayRequest = buildPayResultRequest(activity, orderInfo.getOrderId(), receipt, userData);
        // Stored before the server call, so the receipt is on disk whatever the send's outcome.
        insertOrderToDb(activity, null, iabPayRequest);

        // The listener hides the server flow from the caller: its outcome reaches the callback as
        // onSuccess or onError only.
        RechargeControl.sendOrderToServerFlow(activity, iabPayRequest, orderInfo, new RechargeControl.SendOrderListener() {
            @Override
            public void onSuccess(IabOrderInfo orderInfo) {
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
            public void purchaseConsume(RechargeControl.ConsumeListener listener) {
                // The Amazon receipt is fulfilled only when the server flow asks for it, never
                // straight after the purchase.
                AmazonConsumeHelper.consumeReceiptWithListener(receipt, listener);
            }
        });
    }

    /**
     * A pending receipt of an order started earlier by this user: it is stored under that order's
     * id and left to the reissue handler.
     */
    static void verifyCachedReceipt(Activity activity, Receipt receipt, UserData userData, IabOrderInfo orderInfo) {
        // The order id is looked up by this Amazon user id and the order's SKU, not taken from the
        // running order.
        String cachedOrderId = AmazonApi.getInstance().getCachedSdkOrderIdOfSkuFromCurrentUserId(activity, userData.getUserId(), orderInfo);
        BlackLog.showLogD(TAG, "verifyCachedReceipt -> cachedOrderId:" + cachedOrderId + " sku:" + receipt.getSku());
        insertOrderToDb(activity, null, buildPayResultRequest(activity, cachedOrderId, receipt, userData));
        RechargeControl.startOrderReissueHandler(activity);
    }

    /**
     * Start-up recovery. Only live consumables with an order id cached for the current SDK user are
     * stored; the others are left to the purchase flow, which asks the user about them.
     */
    static void recoverReceipt(Context context, Receipt receipt, UserData userData, AmazonPayResultDb db) {
        // Cancelled receipts and every non-consumable type are skipped without being stored.
        if (receipt.isCanceled() || receipt.getProductType() != ProductType.CONSUMABLE) {
            return;
        }
        // The cache key is built from the current SDK user id, which IabOrderInfo takes at
        // construction, and the receipt's SKU.
        IabOrderInfo keyInfo = new IabOrderInfo(null, null, null, null, null, null, null, null,
                null, null, null, receipt.getSku(), null, null, null);
        String cachedOrderId = AmazonApi.getInstance().getCachedSdkOrderIdOfSkuFromCurrentUserId(context, userData.getUserId(), keyInfo);
        // Without a cached order id there is no order to store the receipt under, so nothing is
        // stored and no reissue starts.
        if (TextUtils.isEmpty(cachedOrderId)) {
            BlackLog.showLogW(TAG, "recoverReceipt -> no cached order for sku:" + receipt.getSku());
            return;
        }
        // Reuses the caller's database, so recovering many receipts opens no extra helper per
        // receipt.
        insertOrderToDb(context, db, buildPayResultRequest(context, cachedOrderId, receipt, userData));
        RechargeControl.startOrderReissueHandler(context);
    }

    private static RechargeEntity.IabPayResultRequest buildPayResultRequest(Context context, String orderId, Receipt receipt, UserData userData) {
        RechargeEntity.IabPayResultRequest iabPayRequest = new RechargeEntity.IabPayResultRequest(context, orderId,
                null, receipt.toJSON().toString(), userData.toJSON().toString(), "amazon");
        // The product id comes from the receipt's SKU, not from the SDK order.
        iabPayRequest.setProductId(receipt.getSku());
        return iabPayRequest;
    }

    /**
     * A row already stored for the order is kept as it is. A failed insert is only logged.
     */
    private static void insertOrderToDb(Context context, AmazonPayResultDb db, RechargeEntity.IabPayResultRequest iabPayRequest) {
        try {
            // With no database passed in, each call opens its own helper.
            AmazonPayResultDb resultDb = db != null ? db : new AmazonPayResultDb(context);
            // Duplicate check by order id: a receipt seen both at start-up and in the purchase
            // flow gives one row.
            if (!resultDb.containsOrder(iabPayRequest.getOrderId())) {
                resultDb.insertPayResult(iabPayRequest);
            }
            BlackLog.showLogD(TAG, "insertOrderToDb success -> orderId:" + iabPayRequest.getOrderId());
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "insertOrderToDb faile:" + e.toString());
        }
    }
}
