// Stand-in for Samsung In-App Purchase (com.samsung.android.sdk.iap.lib.vo): a finished payment, read from its JSON.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {
    private final String jsonString;
    private final JSONObject json;

    public PurchaseVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getPaymentId() {
        return json.optString("paymentId");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseDate() {
        return json.optString("purchaseDate");
    }

    public String getPassThroughParam() {
        return json.optString("passThroughParam");
    }

    public String getVerifyUrl() {
        return json.optString("verifyUrl");
    }

    public String getUdpSignature() {
        return json.optString("udpSignature");
    }

    public String getJsonString() {
        return jsonString;
    }
}
