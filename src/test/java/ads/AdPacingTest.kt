/*
 * Records every ad shown through the AdsManager listener and moves the app between home and a game
 * to check when ads appear. launch passes consent and the Unity start-up call, and
 * playAndReturnHome opens the fifth home item and goes back. The tests shift AppState.lastAdTime
 * to simulate elapsed time.
 */
package ads

import android.view.View
import ads.provider.AdsManager
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import state.AppState

/** The launch splash and interstitials on return home, paced and gated by the paid flag. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class AdPacingTest {
    private lateinit var activity: MainActivity
    private val shown = ArrayList<AdType>()

    @Before
    fun listen() {
        // Set before each test, so ads shown during launch are counted too.
        AdsManager.setAdListener(object : AdListener {
            override fun onAdShown(ad: Ad) {
                shown.add(ad.type)
            }
        })
    }

    private fun launch() {
        activity = AppHost.launchAccepted().get()
        activity.unityPostCall()
        AppHost.settle()
    }

    private fun playAndReturnHome() {
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.itemHomeImg).performClick()
        AppHost.settle()
        activity.goBackStart()
        AppHost.settle()
        Thread.sleep(300)
    }

    @Test
    fun interstitialOnReturnHomeWaitsThreeSecondsAfterAResetThenThirtySeconds() {
        launch()
        // Right after the reset, no interstitial is expected on the first return.
        AppState.lastAdTime = -1
        playAndReturnHome()
        assertEquals(emptyList<AdType>(), shown.filter { it == AdType.INTERSTITIAL })
        // Moving the last ad 4 s into the past passes the three-second wait, so one interstitial
        // shows.
        AppState.lastAdTime -= 4000
        playAndReturnHome()
        assertEquals(listOf(AdType.INTERSTITIAL), shown.filter { it == AdType.INTERSTITIAL })
        // An immediate return is still within 30 s, so the count stays at one.
        playAndReturnHome()
        assertEquals(1, shown.count { it == AdType.INTERSTITIAL })
        // Moving it 31 s back clears the 30 s gap and gives the second interstitial.
        AppState.lastAdTime -= 31000
        playAndReturnHome()
        assertEquals(2, shown.count { it == AdType.INTERSTITIAL })
    }

    @Test
    fun anUnpaidLaunchShowsTheSplashOnceTheAdIsReady() {
        launch()
        AppHost.settle(60)
        assertEquals(listOf(AdType.SPLASH), shown)
    }

    @Test
    fun aPaidUserGetsNoSplashNoInterstitialAndNoBanner() {
        // Set before launch so startSdks skips the splash.
        App.inst.setLxEnabled(true)
        launch()
        // The store stand-in owns no purchase, so its answer at launch cleared the stored flag.
        App.inst.setLxEnabled(true)
        // A minute has passed since the last ad, so pacing alone would allow an interstitial; only
        // the paid flag can stop it.
        AppState.lastAdTime = System.currentTimeMillis() - 60000
        playAndReturnHome()
        AppHost.settle(40)
        assertEquals(emptyList<AdType>(), shown)
        // No bottom padding on the Unity view means no banner space was reserved.
        assertEquals(0, activity.unityPlayer.paddingBottom)
    }
}
