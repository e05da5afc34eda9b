/*
 * attachView and bindContext must run before the view or context getters are read. onDestroy, also
 * reached through release, clears the shared disposables.
 */
package me.solvino.common.base.mvp

import android.content.Context
import io.reactivex.rxjava3.disposables.CompositeDisposable

/** A presenter bound to its view (V) and model (M), whose work ends with it. */
abstract class Presenter<V : Any, M> {
    lateinit var mView: V
    var mModel: M? = null
    lateinit var mContext: Context
    val disposable = CompositeDisposable()

    val view: V get() = mView

    val contractView: V get() = mView

    val context: Context get() = mContext

    fun getCompositeDisposable(): CompositeDisposable = disposable

    fun attachView(view: V, model: M?) {
        mView = view
        mModel = model
    }

    fun bindContext(context: Context?) {
        // A null context is ignored, and any earlier one stays in place.
        if (context != null) mContext = context
    }

    fun start() = onResume()

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {
        // clear disposes the held subscriptions but leaves the container open for new ones.
        disposable.clear()
    }

    fun release() = onDestroy()
}
