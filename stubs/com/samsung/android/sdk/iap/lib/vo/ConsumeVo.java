// Stand-in for Samsung In-App Purchase (com.samsung.android.sdk.iap.lib.vo): one consumed purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;

    public ConsumeVo(String purchaseId, int statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    /** 0 when consumed. */
    public int getStatusCode() {
        return statusCode;
    }
}
