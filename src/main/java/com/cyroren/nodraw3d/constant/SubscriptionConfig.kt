package com.cyroren.nodraw3d.constant

/** The VIP subscriptions sold in the store: weekly, monthly, yearly. */
object SubscriptionConfig {
    /**
     * These must match the store's product ids exactly, or no product is found.
     */
    val TYPES = arrayOf("weekly_subscription_2", "monthly_subscription_2", "yearly_subscription_2")
}
