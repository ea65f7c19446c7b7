// Stand-in for Samsung In-App Purchase (com.samsung.android.sdk.iap.lib.vo): one product of the catalogue.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class ProductVo {
    private final JSONObject json;

    /** Built by the stand-in from a catalogue line (keys named like the getters, without "get"). */
    public ProductVo(JSONObject json) {
        this.json = json;
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getItemName() {
        return json.optString("itemName");
    }

    public Double getItemPrice() {
        return json.optDouble("itemPrice");
    }

    public String getItemPriceString() {
        return json.optString("itemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("currencyCode");
    }

    public String getItemDesc() {
        return json.optString("itemDesc");
    }

    public String getType() {
        return json.optString("type");
    }

    public Boolean getIsConsumable() {
        return json.optBoolean("isConsumable");
    }

    public String getJsonString() {
        return json.toString();
    }
}
