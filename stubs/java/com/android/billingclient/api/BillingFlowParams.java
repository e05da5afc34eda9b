// Stand-in for Google Play Billing (a billing service): it answers unpaid, and only a test's own
// call (BillingClient.setTestPurchase) records a purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The sku is ignored here, unlike the real builder.
         */
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
