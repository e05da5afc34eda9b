// Stand-in for Google Play Billing (a billing service): it answers unpaid, and only a test's own
// call (BillingClient.setTestPurchase) records a purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    boolean acknowledged;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public java.util.ArrayList<String> getSkus() {
        return new java.util.ArrayList<>(java.util.Collections.singletonList(sku));
    }

    /** 1: purchased. */
    public int getPurchaseState() {
        return 1;
    }

    /**
     * Fixed at zero here; Play Billing gives the purchase time in epoch milliseconds.
     */
    public long getPurchaseTime() {
        return 0L;
    }

    public String getOrderId() {
        return "order-" + purchaseToken;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    public String getSignature() {
        return "";
    }

    public int getQuantity() {
        return 1;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public Object getAccountIdentifiers() {
        return null;
    }

    /**
     * Fixed here; Play Billing gives the package of the app that made the purchase.
     */
    public String getPackageName() {
        return "com.no.draw.color.by.number";
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
