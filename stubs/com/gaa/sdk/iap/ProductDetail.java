// Stand-in for ONE store IAP (com.gaa.sdk.iap): one product of the catalogue; toString gives its JSON.
package com.gaa.sdk.iap;

import org.json.JSONObject;

public class ProductDetail {
    private final JSONObject json;

    ProductDetail(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
