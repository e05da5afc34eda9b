/*
 * Robolectric tests drive MainActivity through the VIP purchase dialog and the rate flow, and
 * check what the user sees and what ends up in shared preferences and the log. Each test starts
 * from the activity that AppHost.launchAccepted returns. AppHost.settle is called after every
 * action so that the work it queued runs before the assertions. The VIP test depends on order: the
 * week click and the restore click happen before any test purchase is set, so both must leave VIP
 * off, and BillingClient.setTestPurchase is called only just before the year click. The rate test
 * reads two preference files, n3d_app and NoDraw3D, which hold different keys.
 */
package com.cyroren.nodraw3d.presenter

import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.google.android.material.navigation.NavigationView
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipAndRateTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = AppHost.launchAccepted().get()
        AppHost.settle()
    }

    /**
     * Shows the VIP dialog, lets its setup run, then returns the latest dialog Robolectric
     * recorded, which is the VIP dialog only if nothing else opened a dialog during that call.
     */
    private fun openVip() = activity.gotoVipDialog().let { AppHost.settle(); ShadowDialog.getLatestDialog() }

    @Test
    fun vipDialogShowsStorePricesAndStaysUnpaidUntilAPurchase() {
        val dialog = openVip()
        // Each button shows its store price as formatted text. The year label puts the sale price
        // first and the list price in parentheses, so "$29.99" is followed by "($59.88)".
        assertEquals("3 days free, then \$1.99 / week", dialog.findViewById<Button>(R.id.vip_week).text.toString())
        assertEquals("\$4.99 / month", dialog.findViewById<Button>(R.id.vip_month).text.toString())
        val year = dialog.findViewById<Button>(R.id.vip_year).text as Spanned
        assertEquals("1 year for \$29.99(\$59.88)", year.toString())
        // single() fails if there is no strikethrough span or more than one, so exactly one span
        // must exist, and it must cover just "$59.88" and not the parentheses.
        val strike = year.getSpans(0, year.length, StrikethroughSpan::class.java).single()
        assertEquals("\$59.88", year.substring(year.getSpanStart(strike), year.getSpanEnd(strike)))

        // No test purchase is set yet, so the week click must leave isLxEnabled false, and restore
        // must report that no subscription exists.
        dialog.findViewById<View>(R.id.vip_week).performClick()
        AppHost.settle()
        assertFalse(App.inst.isLxEnabled)
        dialog.findViewById<View>(R.id.vip_recovery).performClick()
        AppHost.settle()
        assertEquals(activity.getString(R.string.recovery_sub_not_exist), ShadowToast.getTextOfLatestToast())

        // Set before the year click so that the billing flow started by that click returns this
        // product id and token. VIP is then on in memory and stored under LXr8 in n3d_app. A toast
        // and a UnityPlayer log line confirm it, the dialog is closed and the purchase is
        // acknowledged.
        val purchase = Purchase("yearly_subscription_2", "token-1")
        BillingClient.setTestPurchase(purchase)
        dialog.findViewById<View>(R.id.vip_year).performClick()
        AppHost.settle()
        assertTrue(App.inst.isLxEnabled)
        assertTrue(activity.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).getBoolean("LXr8", false))
        assertEquals(activity.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast())
        assertEquals("UnityAPI SubVIP OK", ShadowLog.getLogsForTag("UnityPlayer").last().msg)
        assertFalse(dialog.isShowing)
        assertTrue(purchase.isAcknowledged)
    }

    @Test
    fun drawerRateOpensTheStoreAndTheRateDialogRecordsTheStars() {
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate))
        // Lets real time pass before settle so the work started by the rate item can run. That
        // item marks isRate in n3d_app and starts an ACTION_VIEW intent for the store page of the
        // app's package.
        Thread.sleep(350)
        AppHost.settle()
        assertTrue(activity.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).getBoolean("isRate", false))
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.no.draw.color.by.number", store.dataString)

        activity.showRate()
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the dialog's view tree depth first for the first RatingBar, because the dialog
        // gives no id for it; the result is null if no RatingBar is found.
        fun bar(view: View): RatingBar? = view as? RatingBar
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bar(g.getChildAt(it)) } }
        // Four stars plus the positive button store 4 as rateStarCount in NoDraw3D and log a
        // button_click event whose flags carry the same 4.
        bar(rate.window!!.decorView)!!.rating = 4f
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertEquals(4, activity.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).getInt("rateStarCount", 0))
        assertTrue(ShadowLog.getLogsForTag("YFDataAgent").any { it.msg.startsWith("event button_click") && it.msg.contains("flags=4") })
    }
}
