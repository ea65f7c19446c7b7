// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the answer to a consume.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
