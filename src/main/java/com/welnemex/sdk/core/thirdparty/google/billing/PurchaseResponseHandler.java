/*
 * Handles the response code of a purchase update. Cancellation becomes onPayCancel, and every
 * other non-OK code becomes onPayError with that code. OK sends each owned purchase of the
 * requested product for processing through PurchaseConsumeHelper.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

class PurchaseResponseHandler extends BillingResponseHandler {

    /**
     * Raw list as delivered to onPurchasesUpdated; callOK casts each element to Purchase.
     */
    final List purchases;
    final int responseCode;
    final PurchasesUpdateListener listener;

    PurchaseResponseHandler(PurchasesUpdateListener listener, List purchases, int responseCode) {
        this.listener = listener;
        this.purchases = purchases;
        this.responseCode = responseCode;
    }

    @Override
    void setDefaultResponse(String msg) {
        listener.helper.onPayError(listener.activity, new ErrorInfo(responseCode, msg));
    }

    @Override
    void callUSER_CANCELED(String msg) {
        listener.helper.onPayCancel(listener.activity);
    }

    @Override
    void callOK(String msg) {
        // OK with a null list is treated as an error, and the OK code is kept as the error state.
        if (this.purchases == null) {
            BlackLog.showLogE("GPInAppHelper", "[OK], but List<Purchase> has no data.");
            listener.helper.onPayError(listener.activity, new ErrorInfo(responseCode, "[OK], but List<Purchase> has no data."));
        } else {
            for (Purchase purchase : (List<Purchase>) this.purchases) {
                if (purchase == null) {
                    continue;
                }
                BlackLog.showLogD("GPInAppHelper", "purchase -> " + purchase.toString() + " isAutoRenewing -> " + purchase.isAutoRenewing());
                List<String> skuList = purchase.getSkus();
                // The break allows at most one send per purchase, and each matching purchase gets
                // its own send; when nothing matches, no outcome is reported.
                for (String sku : skuList) {
                    BlackLog.showLogD("GPInAppHelper", "purchase -> skus.size->" + skuList.size());
                    if (!TextUtils.isEmpty(sku) && listener.iabPayData.getProductId().equals(sku)) {
                        PurchaseConsumeHelper.sendOrderWithConsume(listener.activity, purchase, listener.iabPayData, new PurchaseCallback(PurchaseResponseHandler.this));
                        break;
                    }
                }
            }
        }
    }

}
