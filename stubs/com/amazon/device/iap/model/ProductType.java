// Stand-in for Amazon Appstore IAP (com.amazon.device.iap.model): kinds of product.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
