/*
 * Wraps BillingManager so that purchase updates reach a listener chosen after construction. The
 * ForwardingListener is given to the superclass as its purchase listener and holds a lambda that
 * can be replaced. setPurchasesUpdatedListener swaps that lambda, and acknowledge sends an
 * acknowledgement for a purchase token. A subscription update calls setLxEnabled with true when
 * its list is non-empty.
 */
package billing

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.cyroren.nodraw3d.App
import me.solvino.billingv3.BillingManager
import me.solvino.billingv3.SubscriptionListener

typealias BillingResult = com.android.billingclient.api.BillingResult
typealias Purchase = com.android.billingclient.api.Purchase

/**
 * The app's one checkout: BillingManager's queries and purchase flows, with the purchase listener
 * set after creation and the acknowledgement of a purchase.
 */
class BillingClient private constructor(
    context: Context,
    private val forward: ForwardingListener = ForwardingListener()
) : BillingManager(context, forward, SubscriptionListener { App.inst.setLxEnabled(it.isNotEmpty()) }) {

    class ForwardingListener : PurchasesUpdatedListener {
        /**
         * Until a listener is set, purchase updates are dropped.
         */
        var listener: (BillingResult, List<Purchase>?) -> Unit = { _, _ -> }
        override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) = listener(result, purchases)
    }

    fun setPurchasesUpdatedListener(listener: (BillingResult, List<Purchase>?) -> Unit) {
        forward.listener = listener
    }

    fun acknowledge(token: String, callback: ((BillingResult) -> Unit)?) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
        // The acknowledgement is sent even with a null callback; the result then goes nowhere.
        billingClient.acknowledgePurchase(params) { callback?.invoke(it) }
    }

    companion object {
        /**
         * The constructor is private, so instances come only from create or BillingClientFactory,
         * and each call makes a new client.
         */
        fun create(context: Context) = BillingClient(context)
    }
}

object BillingClientFactory {
    fun getInstanceForGoogle(context: Context): BillingClient = BillingClient.create(context)
}
