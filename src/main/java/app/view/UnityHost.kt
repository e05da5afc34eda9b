package app.view

import android.app.Activity
import io.reactivex.rxjava3.disposables.CompositeDisposable

/** Holds the host activity and the background work that ends with it. */
class UnityHost {
    private val disposables = CompositeDisposable()
    private var activity: Activity? = null

    fun disposables(): CompositeDisposable = disposables

    /**
     * options is not kept; setup and attach both just store the activity.
     */
    fun setup(activity: Activity, options: Any?) {
        this.activity = activity
    }

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun start() {}

    fun stop() {}

    fun destroy() {
        // A disposed CompositeDisposable also disposes anything added later, so the host cannot be
        // reused after destroy.
        disposables.dispose()
        activity = null
    }
}
