// Stand-in for ONE store IAP (com.gaa.sdk.iap): answer to a store flow.
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
