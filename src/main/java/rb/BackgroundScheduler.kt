package rb

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

object BackgroundScheduler {
    /** Works on the io scheduler and delivers on the main thread. */
    @JvmStatic
    fun <T : Any> compute(): ObservableTransformer<T, T> = ObservableTransformer {
        // subscribeOn moves the upstream wherever it is placed; observeOn affects only what comes
        // after it.
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
