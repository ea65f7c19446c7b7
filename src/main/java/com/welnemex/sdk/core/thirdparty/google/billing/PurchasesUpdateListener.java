/*
 * Receives the results of purchase screens opened by its InAppPurchaseHelper and routes each code
 * through runBillingResponseCode to a new PurchaseResponseHandler. That handler and
 * PurchaseCallback read its fields directly, so all three share the same helper, activity and
 * order.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.info.IabOrderInfo;

import java.util.List;

class PurchasesUpdateListener implements PurchasesUpdatedListener {

    final InAppPurchaseHelper helper;
    final Activity activity;
    final IabOrderInfo iabPayData;

    PurchasesUpdateListener(InAppPurchaseHelper inAppPurchaseHelper, Activity activity, IabOrderInfo iabOrderInfo) {
        this.helper = inAppPurchaseHelper;
        this.activity = activity;
        this.iabPayData = iabOrderInfo;
    }


    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        final int responseCode = result.getResponseCode();
        BlackLog.showLogD("GPInAppHelper", "onPurchasesUpdated -> responseCode:" + responseCode);

        // The code is passed twice: once to choose the handler method, and once stored as the
        // error state for failures.
        BillingResponseHandler.runBillingResponseCode("GPInAppHelper", "onPurchasesUpdated", responseCode, new PurchaseResponseHandler(this, purchases, responseCode));
    }
}
