/*
 * Turns the setup response code into an action. A successful setup issues one details query for
 * the whole SKU list, answered by JsonSkuDetailsResponseListener, and any other code is sent to
 * the helper as an error.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;
import com.welnemex.sdk.frame.info.ErrorInfo;

class JsonSkuSetupHandler extends BillingResponseHandler {

    final JsonSkuLoadListener loadListener;

    /**
     * The setup response code is kept so that a failed setup reports it as the error state.
     */
    final int responseCode;

    JsonSkuSetupHandler(JsonSkuLoadListener loadListener, int responseCode) {
        this.loadListener = loadListener;
        this.responseCode = responseCode;
    }

    @Override
    void callOK(String billingResers) {
        // An empty or null SKU type falls back to in-app products.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(loadListener.skuList)
                .setType(TextUtils.isEmpty(loadListener.skuType) ? BillingClient.SkuType.INAPP : loadListener.skuType)
                .build();
        loadListener.client.querySkuDetailsAsync(skuDetailsParams, new JsonSkuDetailsResponseListener(this));
    }

    @Override
    void setDefaultResponse(String billingResers) {

        // The message produced by BillingResponseHandler for this code goes to the helper together
        // with the original code.
        loadListener.skuDetailHelper.notifyError(new ErrorInfo(responseCode, billingResers), loadListener.isJson);
    }
}
