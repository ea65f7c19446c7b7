// Stand-in for ONE store IAP (com.gaa.sdk.iap): answer to a purchases query.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchaseDataList);
}
