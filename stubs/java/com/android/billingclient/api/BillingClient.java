// Stand-in for Google Play Billing (a billing service): it answers unpaid, and only a test's own
// call (BillingClient.setTestPurchase) records a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    /** The catalogue the store stand-in answers with: sku, price, price in micros. */
    private static final String[][] CATALOGUE = {
            {"weekly_subscription_2", "$1.99", "1990000"},
            {"monthly_subscription_2", "$4.99", "4990000"},
            {"yearly_subscription_2", "$29.99", "29990000"},
    };
    private static final List<Purchase> owned = new ArrayList<>();
    private static Purchase pendingPurchase;

    /** For tests only: the next purchase flow completes with this purchase. */
    public static void setTestPurchase(Purchase purchase) {
        pendingPurchase = purchase;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup here always succeeds on the main thread and never calls onBillingServiceDisconnected,
     * while Play Billing can fail to connect or drop the connection.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No purchase screen opens here: the flow ends with the purchase set by setTestPurchase, used
     * once, or else with USER_CANCELED, while Play Billing shows Google's purchase UI.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = pendingPurchase;
        pendingPurchase = null;
        handler.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponse.USER_CANCELED), null);
            } else {
                owned.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponse.OK), Collections.singletonList(purchase));
            }
        });
        return BillingResponse.OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String[] item : CATALOGUE) {
            if (params.skus.contains(item[0]) && SkuType.SUBS.equals(params.type)) {
                list.add(new SkuDetails(item[0], item[1], Long.parseLong(item[2])));
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, list));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, new ArrayList<>(owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.token)) purchase.acknowledged = true;
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponse.OK)));
    }
}
