// Stand-in for Huawei HMS IAP (com.huawei.hms.iap): hands out the IAP client.
package com.huawei.hms.iap;

import android.content.Context;

import java.util.Map;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new StandInIapClient(context);
    }

    // ---- for tests only ----

    /**
     * Tests only: the next payment is paid, with this HMS order id and purchase token. Without it
     * every payment screen answers cancelled by the user. Used once.
     */
    public static void setTestPurchase(String orderId, String purchaseToken) {
        StandInIapClient.useTestPurchase(orderId, purchaseToken);
    }

    /** Tests only: product id -> product JSON answered instead of catalogue.properties; null goes back to the file. */
    public static void setTestCatalogue(Map<String, String> catalogue) {
        StandInIapClient.useTestCatalogue(catalogue);
    }

    /** Tests only: forgets owned purchases and the test settings. */
    public static void resetTestState() {
        StandInIapClient.clearStore();
    }
}
