/*
 * Waits for a billing client connection to finish setting up, then hands the query work to a
 * JsonSkuSetupHandler. It holds the request data (helper, SKU list, SKU type, client and the
 * JSON/objects flag) that the handler and JsonSkuDetailsResponseListener read back through their
 * references to it.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.ixbevia.tools.log.BlackLog;

import java.util.List;

class JsonSkuLoadListener implements BillingClientStateListener {
    final SkuDetailHelper skuDetailHelper;
    /**
     * The list is a raw List; JsonSkuSetupHandler passes it straight to setSkusList and the
     * response listener casts it to List<String>, so it must hold only SKU id strings.
     */
    final List skuList;
    final String skuType;
    final BillingClient client;
    final boolean isJson;

    JsonSkuLoadListener(SkuDetailHelper skuDetailHelper, List skuList, String skuType, BillingClient client, boolean isJson) {
        this.skuDetailHelper = skuDetailHelper;
        this.skuList = skuList;
        this.skuType = skuType;
        this.client = client;
        this.isJson = isJson;
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        int billingResponseCode = billingResult.getResponseCode();
        BlackLog.showLogD("GPSkuDetailHelper", "loadAsync.startConnection onBillingSetupFinished -> responseCode: " + billingResponseCode);

        // The shared handler maps the code to a message and calls callOK on success or
        // setDefaultResponse otherwise, which starts the query or reports the error.
        BillingResponseHandler.runBillingResponseCode("GPSkuDetailHelper", "loadAsync.onBillingSetupFinished", billingResponseCode, new JsonSkuSetupHandler(this, billingResponseCode));
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect is only logged; the helper's callbacks get no notice from this path.
        BlackLog.showLogD("GPSkuDetailHelper", "startConnection -> onBillingServiceDisconnected ");
    }
}
