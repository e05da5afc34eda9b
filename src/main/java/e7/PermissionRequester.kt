/*
 * Asks for runtime permissions through a headless fragment and turns the answer into one Boolean
 * emission. When every permission is already held it answers at once; otherwise the fragment's
 * subject carries the result, and the fragment removes itself after answering.
 */
package e7

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** Asks for runtime permissions and emits once whether all of them were granted. */
class PermissionRequester(private val activity: FragmentActivity) {
    fun request(vararg permissions: String): Observable<Boolean> {
        // With no permissions at all, all() is true, so the answer is true and nothing is shown.
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val fragment = RequestFragment()
        // commitNow attaches the fragment before requestPermissions is called on it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "PermissionRequester").commitNow()
        fragment.requestPermissions(arrayOf(*permissions), 42)
        return fragment.result.take(1)
    }

    class RequestFragment : Fragment() {
        val result: PublishSubject<Boolean> = PublishSubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // An empty grant array, as from an interrupted request, counts as refused.
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
