/*
 * The Builder holds minStar (4 by default) and cancelable, and build makes the dialog. Each call
 * to show builds a new rating bar and AlertDialog. Only the positive button reads the rating;
 * cancel dismisses without calling the listener.
 */
package rating

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import com.no.draw.color.by.number.R

/**
 * Asks for a star rating; a rating of at least minStar opens the app's store page when openStore
 * is set. The listener hears every rating given.
 */
class RateDialog private constructor(
    private val activity: Activity,
    private val appKey: String,
    private val openStore: Boolean,
    private val minStar: Int,
    private val cancelable: Boolean
) {
    fun interface OnRateListener {
        fun onRate(star: Int)
    }

    private var listener: OnRateListener? = null
    /**
     * Null until show runs, and each show replaces it.
     */
    var dialog: AlertDialog? = null
        private set

    fun setOnRateListener(listener: OnRateListener): RateDialog {
        this.listener = listener
        return this
    }

    fun show() {
        val bar = RatingBar(activity).apply {
            numStars = 5
            // Whole steps, so the toInt below loses nothing.
            stepSize = 1f
            // -2 is WRAP_CONTENT in both directions.
            layoutParams = LinearLayout.LayoutParams(-2, -2)
        }
        val box = LinearLayout(activity).apply {
            gravity = android.view.Gravity.CENTER
            addView(bar)
        }
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setView(box)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.rate_submit) { d, _ ->
                d.dismiss()
                // An untouched bar gives 0, which the listener still hears. With minStar 4, three
                // stars stop here and four open the store.
                val star = bar.rating.toInt()
                listener?.onRate(star)
                // The listener runs before the store page is requested.
                if (openStore && star >= minStar) openStorePage()
            }
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .show()
    }

    private fun openStorePage() {
        try {
            // If no app handles the market link, the exception is printed and nothing else
            // happens; the dialog is already dismissed.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class Builder {
        private var minStar = 4
        private var cancelable = true

        fun setMinStar(star: Int) = apply { minStar = star }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun build(activity: Activity, appKey: String, openStore: Boolean) =
            RateDialog(activity, appKey, openStore, minStar, cancelable)
    }
}
