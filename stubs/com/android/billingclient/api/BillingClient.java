// Stand-in for Google Play Billing (com.android.billingclient): the client the SDK builds; the work is done by StandInBillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public abstract class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here; Play Billing's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No checks here; Play Billing's build() throws when the purchases listener is missing.
         */
        public BillingClient build() {
            return new StandInBillingClient(context, listener);
        }
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener);

    public abstract void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener);

    // ---- for tests only ----

    /**
     * Tests only: the next billing flow is paid, with this Play order id and purchase token.
     * Without it every billing flow ends as cancelled by the user. Used once.
     */
    public static void setTestPurchase(String orderId, String purchaseToken) {
        StandInBillingClient.useTestPurchase(orderId, purchaseToken);
    }

    /**
     * Tests only: product id -> SkuDetails JSON (productId, type, price, ...) answered instead of
     * catalogue.properties; null goes back to the file.
     */
    public static void setTestCatalogue(Map<String, String> catalogue) {
        StandInBillingClient.useTestCatalogue(catalogue);
    }

    /** Tests only: forgets every owned purchase, the purchase history and the test settings. */
    public static void resetTestState() {
        StandInBillingClient.clearStore();
    }
}
