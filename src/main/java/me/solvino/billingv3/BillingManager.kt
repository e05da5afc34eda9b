/*
 * Wraps a Play Billing BillingClient to launch subscription purchases, look up SKU details and
 * read owned subscriptions. Most operations check isReady; if the client is not connected, they
 * call startConnection and repeat the same work in onBillingSetupFinished only when the result is
 * OK, and other results are only logged. Purchase results reach purchasesListener through the
 * client's listener. Subscription queries run queryPurchases on an IO thread and deliver the list
 * on the main thread to queryListener or to a given callback. Their Rx subscriptions are collected
 * in disposables, which release disposes along with ending the connection.
 */
package me.solvino.billingv3

import android.app.Activity
import android.content.Context
import android.util.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * querySkuDetails 前，需要先执行 startConnection
 * 记得调用 [release]，在适当的时候释放
 */
open class BillingManager(
        context: Context,
        private val purchasesListener: PurchasesUpdatedListener,
        val queryListener: SubscriptionListener) {
    companion object {
        private val TAG = BillingManager::class.java.simpleName
    }

    /**
     * Never changed in this class, so every logMessage call writes to Log.d.
     */
    private var loggingEnabled = true

    /**
     * purchasesListener receives purchase updates, including the results of flows started by
     * launchPurchaseFlow.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(context).setListener(purchasesListener).build()

    /**
     * Holds the subscription-query streams so that release can cancel queries still in flight.
     */
    private val disposables = CompositeDisposable()

    /**
     * A SKU id and its type describe the whole flow. skuType must be a BillingClient.SkuType
     * value, such as SUBS.
     */
    private fun buildFlowParams(skuId: String, @BillingClient.SkuType skuType: String)
            = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build()

    private fun logMessage(message: String) {
        if (loggingEnabled) Log.d(TAG, message)
    }

    /**
     * 购买流程，内购/订阅共用
     */
    private fun launchPurchaseFlow(activity: Activity, skuId: String, @BillingClient.SkuType skuType: String) {
        // When the client is connected, the flow launches immediately; otherwise it waits for
        // setup to finish.
        if (billingClient.isReady) {
            billingClient.launchBillingFlow(activity, buildFlowParams(skuId, skuType))
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(@BillingResponse resultCode: Int) {
                    logMessage("resultCode: $resultCode")
                    // Any setup result other than OK is only logged: the purchase UI is not shown
                    // and the caller is not told.
                    if (resultCode == BillingResponse.OK) {
                        billingClient.launchBillingFlow(activity, buildFlowParams(skuId, skuType))
                    }
                }

                // Disconnects are ignored; on the next call isReady is false, so that call
                // reconnects.
                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * 释放连接和回收资源
     */
    fun release() {
        // A disposed CompositeDisposable disposes anything added to it later, so subscription
        // queries made after release are cancelled as soon as they are added.
        if (billingClient.isReady) billingClient.endConnection()
        disposables.dispose()
    }

    /**
     * 查询 SKU 信息
     *      @param skuList             ID 列表
     *      @param listener            查询结果回调
     */
    fun querySkuDetails(skuList: List<String>, listener: SkuDetailsResponseListener,
                        @SkuType skuType: String) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        // Sends the query without checking isReady; querySkuDetailsWhenReady is the variant that
        // connects first.
        billingClient.querySkuDetailsAsync(params, listener)
    }

    /**
     * 查询 SKU 信息，如果 BillingClient 没有连接则连接成功后查询
     */
    fun querySkuDetailsWhenReady(skuList: List<String>, listener: SkuDetailsResponseListener,
                                 @SkuType skuType: String) {
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
            billingClient.querySkuDetailsAsync(params, listener)
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(@BillingResponse resultCode: Int) {
                    logMessage("resultCode: $resultCode")
                    // If setup fails, the listener is never invoked, so a caller waiting on it
                    // gets no result.
                    if (resultCode == BillingResponse.OK) {
                        val params = SkuDetailsParams.newBuilder().setSkusList(skuList)
                                .setType(skuType)
                                .build()
                        billingClient.querySkuDetailsAsync(params, listener)
                    }
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * 查询订阅，结果回调给 [queryListener]，异常只打印
     */
    fun querySubscriptionsAsync() {
        if (billingClient.isReady) {
            // queryPurchases is a synchronous call, so it runs on the IO scheduler and its result
            // is observed on the main thread.
            val disposable: Disposable = Observable.create(ObservableOnSubscribe<List<Purchase>> {
                val purchasesList = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                // A null result completes without emitting anything, so queryListener is not
                // called.
                if (null == purchasesList) {
                    it.onComplete()
                } else {
                    logMessage("Subscriptions list size:  ${purchasesList.purchasesList.size}")
                    // Any response code other than OK also completes silently; only an OK result
                    // reaches queryListener.
                    if (purchasesList.responseCode == BillingResponse.OK) {
                        it.onNext(purchasesList.purchasesList)
                    } else it.onComplete()
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<List<Purchase>> { queryListener.onSubscribe(it) },
                            Throwable::printStackTrace)
            // Registered so that release can cancel a query that is still running.
            disposables.add(disposable)
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(@BillingResponse resultCode: Int) {
                    logMessage("resultCode: $resultCode")
                    if (resultCode == BillingResponse.OK) {
                        // The same query as the connected branch, started only after a successful
                        // setup.
                        val disposable: Disposable = Observable.create(ObservableOnSubscribe<List<Purchase>> {
                            val purchasesList = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                            if (null == purchasesList) {
                                it.onComplete()
                            } else {
                                logMessage("Subscriptions list size:  ${purchasesList.purchasesList.size}")
                                if (purchasesList.responseCode == BillingResponse.OK) {
                                    it.onNext(purchasesList.purchasesList)
                                } else it.onComplete()
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<List<Purchase>> { queryListener.onSubscribe(it) },
                                        Throwable::printStackTrace)
                        disposables.add(disposable)
                    }
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
    }


    /**
     * 查询订阅，结果回调给 callbackOnSuccess，异常只打印
     */
    fun querySubscriptionsWithCallback(callbackOnSuccess: (subsList: List<Purchase>) -> Unit) {
        if (billingClient.isReady) {
            val disposable: Disposable = Observable.create(ObservableOnSubscribe<List<Purchase>> {
                val purchasesList = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                // The safe calls here only affect the log text, which shows "Null" when there is
                // no result.
                logMessage("Subscriptions list size:  ${purchasesList?.purchasesList?.size ?: "Null"}")
                if (purchasesList.responseCode == BillingResponse.OK) {
                    it.onNext(purchasesList.purchasesList)
                } else it.onComplete()
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<List<Purchase>> { callbackOnSuccess(it) },
                            Throwable::printStackTrace)
            disposables.add(disposable)
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(@BillingResponse resultCode: Int) {
                    logMessage("resultCode: $resultCode")
                    if (resultCode == BillingResponse.OK) {
                        val disposable: Disposable = Observable.create(ObservableOnSubscribe<List<Purchase>> {
                            val purchasesList = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                            logMessage("Subscriptions list size:  ${purchasesList?.purchasesList?.size ?: "Null"}")
                            if (purchasesList.responseCode == BillingResponse.OK) {
                                it.onNext(purchasesList.purchasesList)
                            } else it.onComplete()
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<List<Purchase>> { callbackOnSuccess(it) },
                                        Throwable::printStackTrace)
                        // Registered so that release can cancel it, as in the connected branch.
                        disposables.add(disposable)
                    }
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * 订阅
     */
    fun launchSubscriptionFlow(activity: Activity, skuId: String) =
            launchPurchaseFlow(activity, skuId, BillingClient.SkuType.SUBS)
}
