package me.solvino.billingv3

import com.android.billingclient.api.Purchase

/** Receives the owned subscriptions that querySubscriptionsAsync finds. */
fun interface SubscriptionListener {
    /**
     * A single method, so Kotlin callers can pass a lambda.
     */
    fun onSubscribe(purchases: List<Purchase>)
}
