// Stand-in for Google Play Billing (a billing service): it answers unpaid, and only a test's own
// call (BillingClient.setTestPurchase) records a purchase.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;

    SkuDetails(String sku, String price, long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
