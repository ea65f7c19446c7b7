/*
 * Gives empty default handlers for the four Amazon IAP response callbacks, so a subclass overrides
 * only what it needs; ReceiverRegistry passes each store response to every registered adapter.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public class PurchaseListenerAdapter {
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }

    public void onUserDataResponse(UserDataResponse userDataResponse) {
    }
}
