/*
 * Checks that opening a material from the home grid shows exactly one MaxAdView banner, pads the
 * game view's bottom by the banner height, and hides the banner again after returning to the start
 * screen.
 */
package ads

import android.view.View
import com.applovin.mediation.ads.MaxAdView
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.ixtafen.sdkx.getAds
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game screen's bottom banner (its own class: the ad units are built once per process). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class GameBannerTest {
    @Test
    fun gameScreenShowsTheBannerAndPadsForIt() {
        val activity: MainActivity = AppHost.launchAccepted().get()
        activity.unityPostCall()
        AppHost.settle()
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        // The tall h2000dp qualifier lets position 4 be laid out, so its view holder is found;
        // tapping that card's image opens the game.
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.itemHomeImg).performClick()
        AppHost.settle()
        assertEquals(getAds().getBannerHeight(), activity.unityPlayer.paddingBottom)
        assertTrue(getAds().getBannerHeight() > 0)
        // Walks the view tree depth first and collects every MaxAdView; single() then fails if
        // there is none or more than one.
        fun find(view: View): List<MaxAdView> = if (view is MaxAdView) listOf(view)
            else (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it)) } } ?: emptyList()
        val banner = find(activity.window.decorView).single()
        assertEquals(View.VISIBLE, banner.visibility)
        activity.goBackStart()
        AppHost.settle()
        assertEquals(View.GONE, banner.visibility)
    }

}
