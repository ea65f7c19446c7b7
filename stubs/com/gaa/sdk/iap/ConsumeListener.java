// Stand-in for ONE store IAP (com.gaa.sdk.iap): answer to a consume.
package com.gaa.sdk.iap;

public interface ConsumeListener {
    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
