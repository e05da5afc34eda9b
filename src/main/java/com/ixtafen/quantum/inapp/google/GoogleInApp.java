/*
 * Adapts the Play Billing BillingClient to the InAppBilling interface through one lazily created
 * instance, whose constructor starts connecting at once. Each public operation calls the client
 * immediately if isReady() is true. Otherwise it queues a Runnable in pendingTasks and calls
 * connect(), and onBillingSetupFinished later drains that queue in FIFO order. Sku details come
 * from skuCache when possible, otherwise they are queried first. Library results are converted
 * into billing.* types, with BillingCodes mapping response codes, sku types and purchase states.
 */
package com.ixtafen.quantum.inapp.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

import billing.InAppBilling;
import billing.InAppListener;
import billing.PurchaseCallback;
import billing.PurchaseRecord;
import billing.PurchasesResult;
import billing.ResultCallback;
import billing.SkuProduct;
import sku.CachedSku;

public final class GoogleInApp implements InAppBilling, BillingClientStateListener {
  public static final int RESULT_OK = BillingClient.BillingResponseCode.OK;

  // Tasks waiting for the billing connection to be set up.
  final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
  /**
   * Looked up by sku string. getSkuDetails casts each hit to CachedSku to read its update time, so
   * an entry of another SkuProduct type would throw ClassCastException there.
   */
  final Map<String, SkuProduct> skuCache = new LruSkuCache<>(32);
  @Nullable
  InAppListener listener;
  @NonNull
  final com.android.billingclient.api.BillingClient billingClient;
  boolean processing = false;
  /**
   * Set in connect() and cleared by both connection callbacks, so repeated calls during one
   * attempt start only one connection. It is volatile so that a clear made in a callback is seen
   * by later callers.
   */
  volatile boolean connecting = false;

  private GoogleInApp(@NonNull Context context) {
    billingClient = com.android.billingclient.api.BillingClient.newBuilder(context)
        .setListener(new PurchaseUpdateHandler())
        .enablePendingPurchases()
        .build();
    connect();
  }

  @Keep
  public static GoogleInApp getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (GoogleInApp.class) {
        if (instance == null) {
          instance = new GoogleInApp(context);
        }
      }
    }
    return instance;
  }

  private void acknowledgeAsync(AcknowledgePurchaseParams params, AcknowledgeCallback callback) {
    billingClient.acknowledgePurchase(params, callback);
  }

  /**
   * Wraps the callback in a SkuDetailsCallback that also carries skuType. The query then runs now,
   * or is queued with a reconnect.
   */
  private void querySkus(List<String> skus, int skuType, ResultCallback<List<SkuProduct>> callback) {
    SkuDetailsParams params = SkuDetailsParams.newBuilder()
        .setSkusList(skus)
        .setType(BillingCodes.toSkuType(skuType))
        .build();
    SkuDetailsCallback callback1 = new SkuDetailsCallback(callback, skuType);

    if (isReady()) {
      billingClient.querySkuDetailsAsync(params, callback1);
    } else {
      pendingTasks.offer(() -> querySkuDetailsAsync(params, callback1));
      connect();
    }
  }

  /**
   * Runs from the pending queue. The activity is held weakly so a queued launch does not keep it
   * alive; if it has been collected, the caller gets an error result instead.
   */
  private void launchFromCache(WeakReference reference, PurchaseCallback callback, SkuProduct sku) {
    FragmentActivity activity = (FragmentActivity) reference.get();
    if (activity == null) {
      notifyError(callback, "Activity is finished.");
      return;
    }
    // A cached product without raw details throws NullPointerException here instead of reporting
    // through the callback.
    launchBillingFlow(activity, ((SkuDetails) Objects.requireNonNull(sku.getRawDetails())), callback);
  }

  private void launchFromSkuResult(WeakReference reference, PurchaseCallback callback, billing.BillingResult billingResult, List skuList) {
    FragmentActivity activity = (FragmentActivity) reference.get();
    if (activity == null) {
      notifyError(callback, "Activity is finished.");
      return;
    }
    // Any nonzero code, a null list or an empty list becomes one error result. Otherwise only the
    // first product is launched.
    if (billingResult.getCode() != 0 || skuList == null || skuList.size() <= 0) {
      notifyError(callback, "Request SkuDetails error.");
    } else {
      launchBillingFlow(activity, ((SkuDetails) Objects.requireNonNull(((SkuProduct) skuList.get(0)).getRawDetails())), callback);
    }
  }

  /**
   * Turns each Purchase into a PurchaseRecord that keeps the raw Purchase. An empty list gives an
   * empty PurchasesResult.
   */
  private static void deliverPurchases(ResultCallback callback, BillingResult result, List list) {
    billing.BillingResult rs = new billing.BillingResult(BillingCodes.toResponseCode(result.getResponseCode()), result.getResponseCode(), null, null);
    List purchases = new ArrayList();
    for (Purchase purchase : (List<Purchase>) list) {
      purchases.add(new PurchaseRecord(
          purchase.getSkus().get(0),
          BillingCodes.toPurchaseState(purchase.getPurchaseState()),
          purchase.isAcknowledged(),
          purchase.getPurchaseTime(),
          purchase.getPurchaseToken(),
          purchase.getOrderId(),
          purchase.getSignature(),
          purchase.getOriginalJson(),
          purchase
      ));
    }
    callback.onResult(rs, new PurchasesResult(purchases, null));
  }

  private void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsCallback callback) {
    billingClient.querySkuDetailsAsync(params, callback);
  }

  private void queryPurchasesAsync(int type, ResultCallback callback) {
    billingClient.queryPurchasesAsync(BillingCodes.toSkuType(type), (result, list) -> deliverPurchases(callback, result, list));
  }

  /**
   * The callback reports only whether the launch succeeded. The purchase outcome arrives through
   * the client's purchase listener set in the constructor.
   */
  private void launchBillingFlow(Activity activity, SkuDetails sku, PurchaseCallback callback) {
    BillingFlowParams params = BillingFlowParams.newBuilder()
        .setSkuDetails(sku)
        .build();
    BillingResult result = billingClient.launchBillingFlow(activity, params);
    if (callback == null) return;

    callback.onResult(new billing.BillingResult(BillingCodes.toResponseCode(result.getResponseCode()), result.getResponseCode(), result.getDebugMessage(), null));
  }

  private void notifyError(PurchaseCallback purchaseCallback, String msg) {
    if (purchaseCallback == null) {
      return;
    }
    // Errors raised here use -1 as the mapped code and the library's ERROR as the raw code.
    purchaseCallback.onResult(new billing.BillingResult(-1, BillingClient.BillingResponseCode.ERROR, msg, null));
  }

  private void connect() {
    if (connecting) return;
    connecting = true;
    billingClient.startConnection(this);
  }


  @Override
  public void getSkuDetails(@NonNull List<String> skus, int type, @NonNull ResultCallback<List<SkuProduct>> callback) {
    Objects.requireNonNull(skus);
    Objects.requireNonNull(callback);

    List<SkuProduct> skuProducts = new ArrayList<>();
    long now = System.currentTimeMillis();
    boolean phase1Succeed = true;
    // The cache check is all-or-nothing. For skus [a, b], with a cached 30 s ago and b cached 150
    // s ago, b fails the 120000 ms test and both are queried. Math.abs also treats a timestamp
    // more than two minutes ahead as stale.
    for (String sku : skus) {
      CachedSku cachedSku = (CachedSku) skuCache.get(sku);
      // cached details are reused for up to two minutes
      if (cachedSku == null || Math.abs(now - cachedSku.getUpdateTime()) > 120000) {
        phase1Succeed = false;
        break;
      }
      skuProducts.add(cachedSku);
    }
    // An empty list skips the loop and returns OK with no products, without contacting the client.
    if (phase1Succeed && skuProducts.size() == skus.size()) {
      billing.BillingResult result = new billing.BillingResult(RESULT_OK, BillingClient.BillingResponseCode.OK, null, null);
      callback.onResult(result, skuProducts);
    } else {
      querySkus(skus, type, callback);
    }
  }

  @Override
  public void setListener(@Nullable InAppListener listener) {
    this.listener = listener;
  }

  @Override
  public void launchPurchaseFlow(@NonNull FragmentActivity activity, @NonNull String sku, int billingType, @Nullable PurchaseCallback callback) {
    Objects.requireNonNull(activity);
    Objects.requireNonNull(sku);
    // A cached product is used here whatever its age, unlike in getSkuDetails.
    SkuProduct product = skuCache.get(sku);
    if (product != null) {
      if (isReady()) {
        launchBillingFlow(activity, ((SkuDetails) Objects.requireNonNull(product.getRawDetails())), callback);
      } else {
        WeakReference reference = new WeakReference(activity);
        pendingTasks.offer(() -> launchFromCache(reference, callback, product));
        connect();
      }
    } else {
      WeakReference reference = new WeakReference(activity);
      // On a cache miss, only this sku is queried, and the flow launches from the first result
      // once the query completes.
      querySkus(Collections.singletonList(sku), billingType, (billingResult, skuList) -> launchFromSkuResult(reference, callback, billingResult, skuList));
    }
  }

  @Override
  public void queryPurchases(int type, @Nullable String subscriptionId, @NonNull ResultCallback<PurchasesResult> callback) {
    Objects.requireNonNull(callback);
    Runnable runnable = () -> queryPurchasesAsync(type, callback);
    if (isReady()) {
      runnable.run();
    } else {
      pendingTasks.offer(runnable);
      connect();
    }
  }

  @Override
  public void acknowledgeToken(@NonNull String purchaseToken, @Nullable ResultCallback<String> callback) {
    Objects.requireNonNull(purchaseToken);
    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchaseToken)
        .build();
    AcknowledgeCallback callback1 = new AcknowledgeCallback(callback, purchaseToken);

    if (isReady()) {
      billingClient.acknowledgePurchase(params, callback1);
    } else {
      pendingTasks.offer(() -> acknowledgeAsync(params, callback1));
      connect();
    }
  }

  public boolean isReady() {
    return billingClient.isReady();
  }

  @Override
  public void onBillingServiceDisconnected() {
    // Only the flag is cleared. Queued tasks wait until the next public call finds the client not
    // ready and reconnects.
    connecting = false;
  }

  @Override
  public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
    connecting = false;
    // Tasks run on the thread that delivers this callback. A null from poll() is skipped, because
    // another thread may empty the queue between isEmpty() and poll().
    while (!pendingTasks.isEmpty()) {
      Runnable runnable = pendingTasks.poll();
      if (runnable == null) continue;

      runnable.run();
    }
  }

  /**
   * Assigned once, under the class lock in getInstance.
   */
  static GoogleInApp instance;
}
