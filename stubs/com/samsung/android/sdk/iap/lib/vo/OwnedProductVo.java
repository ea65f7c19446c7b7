// Stand-in for Samsung In-App Purchase (com.samsung.android.sdk.iap.lib.vo): an owned item, read from its purchase JSON.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnedProductVo {
    private final String jsonString;
    private final JSONObject json;

    public OwnedProductVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getPassThroughParam() {
        return json.optString("passThroughParam");
    }

    public String getJsonString() {
        return jsonString;
    }
}
