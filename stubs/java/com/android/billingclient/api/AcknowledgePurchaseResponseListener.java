// Stand-in for Google Play Billing (a billing service): it answers unpaid, and only a test's own
// call (BillingClient.setTestPurchase) records a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
