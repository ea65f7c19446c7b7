// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): one product of the catalogue.
package com.huawei.hms.iap.entity;

import org.json.JSONObject;

public class ProductInfo {
    private final JSONObject json;

    /** Built by the stand-in from a catalogue line (keys named like the getters). */
    public ProductInfo(JSONObject json) {
        this.json = json;
    }

    public int getPriceType() {
        return json.optInt("priceType");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public long getMicrosPrice() {
        return json.optLong("microsPrice");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getProductDesc() {
        return json.optString("productDesc");
    }

    public int getStatus() {
        return json.optInt("status");
    }
}
