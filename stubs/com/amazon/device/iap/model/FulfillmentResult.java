// Stand-in for Amazon Appstore IAP (com.amazon.device.iap.model): what the app did with a purchase.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
