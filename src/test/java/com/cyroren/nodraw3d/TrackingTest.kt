/*
 * Checks that user actions and direct logEvent calls appear as YFDataAgent log lines, and how the
 * RxJava error handler set at start treats undeliverable errors. events() reads the message of
 * each line under that tag.
 */
package com.cyroren.nodraw3d

import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.google.android.material.navigation.NavigationView
import com.no.draw.color.by.number.R
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private fun events() = ShadowLog.getLogsForTag("YFDataAgent").map { it.msg }

    @Test
    fun rateUnlockAndShareEventsReachTheAnalyticsLog() {
        val activity: MainActivity = AppHost.launchAccepted().get()
        AppHost.settle()
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_rate))
        AppHost.settle()
        activity.callBack.getPaintBucketFormWatchAd()
        AppHost.settle()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.watch_ad_btn).performClick()
        // A small v.mp4 is written first, so shareVideo gets a path that exists.
        activity.callBack.shareVideo(java.io.File(activity.cacheDir, "v.mp4").apply { writeText("v") }.absolutePath, 0)
        AppHost.settle()
        // Each line reads "event NAME ...", so the name is the word after the prefix, for example
        // ACTIVE_RATE.
        val names = events().map { it.removePrefix("event ").substringBefore(' ') }
        assertTrue(names.containsAll(listOf("ACTIVE_RATE", "has_ad", "UNLOCK_AD", "SHARE_MORE")))
    }

    @Test
    fun anEventLoggedWithoutAnEndPointStillReachesThePlatforms() {
        val activity = AppHost.launchAccepted().get()
        analytics.Analytics.getInstance().logEvent(activity, "popup_window", mapOf("popup_id" to "schoolAge"))
        assertTrue(events().any { it.startsWith("event popup_window") && it.contains("schoolAge") })
    }

    @Test
    fun rxErrorHandlerSwallowsNetworkAndIoErrorsAndRethrowsTheRest() {
        // Launching without accepting the consent is enough, since the handler is read from
        // RxJavaPlugins after start.
        AppHost.launch()
        val handler = RxJavaPlugins.getErrorHandler()!!
        // Both the UnknownHostException and the IOException are swallowed, and together they log
        // exactly one RX_EXCEPTION event.
        handler.accept(UndeliverableException(java.net.UnknownHostException("offline")))
        handler.accept(UndeliverableException(IOException("disk")))
        assertEquals(1, events().count { it.startsWith("event RX_EXCEPTION") })
        // Any other cause comes back out of accept as the UndeliverableException, which
        // runCatching captures.
        val thrown = runCatching { handler.accept(UndeliverableException(IllegalStateException("bug"))) }.exceptionOrNull()
        assertTrue(thrown is UndeliverableException)
    }
}
