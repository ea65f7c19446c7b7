// Stand-in for Google Play Billing (com.android.billingclient): the subscription whose new price is confirmed.
package com.android.billingclient.api;

public final class PriceChangeFlowParams {
    SkuDetails skuDetails;

    private PriceChangeFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PriceChangeFlowParams params = new PriceChangeFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public PriceChangeFlowParams build() {
            // Unlike Play Billing, returns the builder's own instance, so setters called later
            // still change it.
            return params;
        }
    }
}
