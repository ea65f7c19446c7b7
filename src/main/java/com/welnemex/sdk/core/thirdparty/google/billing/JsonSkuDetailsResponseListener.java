/*
 * Reports the result of one SKU details query that covers every SKU in the load listener's list.
 * On an OK response it matches each requested SKU id against the returned details. It then hands
 * either the raw JSON strings or the SkuDetails objects to the owning SkuDetailHelper, chosen by
 * the listener's isJson flag. It reads all its state (SKU list, flag, client, helper) through
 * setupHandler.loadListener, so it only works inside the JsonSkuLoadListener → JsonSkuSetupHandler
 * chain.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class JsonSkuDetailsResponseListener implements SkuDetailsResponseListener {
    final JsonSkuSetupHandler setupHandler;

    JsonSkuDetailsResponseListener(JsonSkuSetupHandler setupHandler) {
        this.setupHandler = setupHandler;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        // Only an OK code leads to matching; any other code becomes a generic error with state 0,
        // and the original response code is not passed on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BlackLog.showLogI("GPSkuDetailHelper", "loadJsonAsync -> load response success");
            // An OK response with no details is reported as an error that still carries the OK
            // code as its state, and the method returns here.
            if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                BlackLog.showLogE("GPSkuDetailHelper", "loadJsonAsync -> skuDetailsList is null");
                setupHandler.loadListener.skuDetailHelper.notifyError(new ErrorInfo(BillingClient.BillingResponseCode.OK, "skuDetailsList is null"), setupHandler.loadListener.isJson);
                return;
            }
            BlackLog.showLogI("GPSkuDetailHelper", "skuDetailsList -> size: " + skuDetailsList.size());

            HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
            HashMap<String, String> skuMap = new HashMap<>();

            // Requested ids are scanned in list order, and the break takes the first detail whose
            // getSku() matches. Ids with no match are left out of the map, and a repeated id just
            // overwrites its own key.
            for (String skuId : (List<String>) setupHandler.loadListener.skuList) {
                for (SkuDetails skuDetail : skuDetailsList) {
                    if (skuId.equals(skuDetail.getSku())) {
                        if (setupHandler.loadListener.isJson) {
                            skuMap.put(skuId, skuDetail.getOriginalJson());
                            break;
                        } else {
                            skuDetailsMap.put(skuId, skuDetail);
                            break;
                        }
                    }
                }
            }

            // Only the map that matches the flag is filled, so its size decides between success
            // and error. For example, requesting [a, b] with details returned only for b gives
            // size 1 and a success carrying only b.
            int skuMapSize = setupHandler.loadListener.isJson ? skuMap.size() : skuDetailsMap.size();
            if (skuMapSize > 0) {
                if (setupHandler.loadListener.isJson) {
                    setupHandler.loadListener.skuDetailHelper.notifyJsonSuccess(skuMap);
                } else {
                    setupHandler.loadListener.skuDetailHelper.notifySkuDetailsSuccess(skuDetailsMap);
                }
            } else {
                // The log shows the matched count, the requested count and the returned details,
                // to explain why nothing matched.
                BlackLog.showLogE("GPSkuDetailHelper", "loadAsync -> SkuMapSize:" + skuMapSize
                        + " skuList.size:" + setupHandler.loadListener.skuList.size()
                        + " skuDetailsList:" + Arrays.toString(skuDetailsList.toArray()));
                setupHandler.loadListener.skuDetailHelper.notifyError(new ErrorInfo(0, "SkuMapSize <= 0"), setupHandler.loadListener.isJson);
            }
        } else {
            BlackLog.showLogE("GPSkuDetailHelper", "loadAsync -> load response fail!");
            setupHandler.loadListener.skuDetailHelper.notifyError(new ErrorInfo(0, "load response fail"), setupHandler.loadListener.isJson);
        }
        // The client is closed once the result has been reported, because this listener owns the
        // single-use connection made for this query.
        setupHandler.loadListener.client.endConnection();
    }
}
