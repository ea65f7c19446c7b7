/*
 * Maps HMS IAP price types to integer codes: consumable 0, non-consumable 1, subscription 2.
 */
package com.welnemex.sdk.core.thirdparty.hms.pay;

public enum ProductType {
    CONSUME(0), NOT_CONSUME(1), SUB(2);

    private final int value;

    ProductType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
