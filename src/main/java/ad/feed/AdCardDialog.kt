/*
 * Shows the configured promo ads as a list in a full-screen dialog. show() turns each of
 * NativeAdManager's ads into an AdInfo and gives them, with the caller's params, to an
 * AdFeedAdapter in a RecyclerView. A click opens the ad's link, and dismissing the dialog releases
 * the adapter.
 */
package ad.feed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adconfig.NativeAdManager
import com.ixtafen.ad.card.info.AdInfo
import com.ixtafen.ad.card.info.ConfigInfo

/** The ad-card screen: a full-screen feed of the ads in the promo-ad config. */
object AdCardDialog {
    fun show(activity: Activity, params: Map<String, Any>) {
        val manager = NativeAdManager.getInstance(activity)
        // A missing description falls back to the title, and a missing ad id becomes an empty
        // string. The image path is the manager's path for the image URL.
        val ads = manager.configuredAds().map {
            AdInfo(1, it.title, it.iconUrl, it.description ?: it.title, it.imageUrl, null,
                it.adId ?: "", it.packageName, manager.getImagePath(it.imageUrl))
        }
        val adapter = AdFeedAdapter(ads, ConfigInfo(params))
        // runCatching swallows any failure to start the view activity, such as no app handling the
        // link, so a click cannot crash the dialog.
        adapter.setClickListener { _, ad, _ ->
            runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.link))) }
        }
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        AppCompatDialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen).apply {
            setContentView(list, ViewGroup.LayoutParams(-1, -1))
            // The adapter is destroyed when the dialog is dismissed, so it lives exactly as long
            // as the dialog.
            setOnDismissListener { adapter.destroy() }
            show()
        }
    }
}
