/*
 * Robolectric tests pick drawer menu items on MainActivity and check the help, about, policy and
 * terms screens, the back key and the vibration switch in the drawer header. The
 * ActivityController is kept in a field so that one test can recreate the activity; afterwards
 * both activity and the dialog fragment must be fetched again from the controller. select passes
 * the menu item straight to onNavigationItemSelected without opening the drawer, then settles.
 * Screens are told apart by the fragment in content_main, and the drawer's lock mode for the start
 * edge shows whether the drawer can be opened.
 */
package com.cyroren.nodraw3d.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.action.UserLicenseDialog
import com.cyroren.nodraw3d.ui.fragment.AboutFragment
import com.cyroren.nodraw3d.ui.fragment.HelpFragment
import com.cyroren.nodraw3d.ui.fragment.HomeFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.core.view.GravityCompat

@RunWith(RobolectricTestRunner::class)
class DrawerScreensTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        controller = AppHost.launchAccepted()
        activity = controller.get()
        AppHost.settle()
    }

    private fun select(id: Int) {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
        AppHost.settle()
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.content_main)
    private fun drawer() = activity.findViewById<DrawerLayout>(R.id.drawer_layout)

    @Test
    fun helpPagesMoveTheirDotsAndBackUnlocksTheDrawer() {
        // Help locks the drawer closed and shows a pager of four pages whose dots follow the
        // current page. At item 2, the third page, dot_1 is off and dot_3 is on.
        select(R.id.nav_help)
        assertTrue(current() is HelpFragment)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(GravityCompat.START))
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(4, pager.adapter!!.count)
        assertTrue(activity.findViewById<View>(R.id.dot_1).isEnabled)
        pager.currentItem = 2
        AppHost.settle()
        assertFalse(activity.findViewById<View>(R.id.dot_1).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.dot_3).isEnabled)
        // Back leaves help for home and unlocks the drawer again.
        activity.onBackPressed()
        AppHost.settle()
        assertTrue(current() is HomeFragment)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun aboutContactsByMailWithTheVersionOrSaysThereIsNoMailApp() {
        select(R.id.nav_about)
        assertTrue(current() is AboutFragment)
        // No app can handle a mail SENDTO intent yet, so the click only shows a toast.
        activity.findViewById<View>(R.id.aboutContactUs).performClick()
        assertEquals("E-Mail application not installed.", ShadowToast.getTextOfLatestToast())

        // Registers an activity for a mailto SENDTO intent. After that, the same click starts the
        // intent, and its subject ends with the version, here ver:45).
        val mail = Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:support@mail.example"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail.app"; name = "Mail" }
        })
        activity.findViewById<View>(R.id.aboutContactUs).performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith("ver:45)"))
        // go_back returns from the about screen to home.
        activity.findViewById<View>(R.id.go_back).performClick()
        AppHost.settle()
        assertTrue(current() is HomeFragment)
    }

    @Test
    fun policyAndTermsShowTheirTextAndClose() {
        select(R.id.nav_private_policy)
        // The policy item shows UserLicenseDialog under that tag, and its WebView loads the
        // privacy policy page from the app's assets.
        var dialog = activity.supportFragmentManager.findFragmentByTag("UserLicenseDialog") as UserLicenseDialog
        val web = dialog.requireView().findViewById<WebView>(R.id.html_web_view)
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).lastLoadedUrl)
        // After recreate, the dialog must come back with the policy title and the same page. Both
        // the activity and the dialog are looked up again because the old references belong to the
        // destroyed instance.
        controller.recreate()
        AppHost.settle()
        activity = controller.get()
        dialog = activity.supportFragmentManager.findFragmentByTag("UserLicenseDialog") as UserLicenseDialog
        assertEquals(activity.getString(R.string.privacy_policy), dialog.requireView().findViewById<TextView>(R.id.dlg_title).text.toString())
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(dialog.requireView().findViewById<WebView>(R.id.html_web_view)).lastLoadedUrl)
        // Closes the policy dialog. The terms item then shows a dialog under the same tag that
        // loads the terms page.
        dialog.requireView().findViewById<View>(R.id.dlg_close).performClick()
        AppHost.settle()
        select(R.id.nav_term_of_service)
        dialog = activity.supportFragmentManager.findFragmentByTag("UserLicenseDialog") as UserLicenseDialog
        assertEquals("file:///android_asset/termsofservice.html", shadowOf(dialog.requireView().findViewById<WebView>(R.id.html_web_view)).lastLoadedUrl)
    }

    @Test
    fun backClosesTheDrawerThenAsksBeforeExiting() {
        // Clears the earlier dialog record so that the null check below sees only dialogs shown
        // during this test.
        ShadowDialog.reset()
        drawer().openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // the drawer slides closed over a few frames
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888))
        // 60 steps of 16 ms, about 960 ms, each followed by a draw so the closing animation moves
        // forward. The first back must close the drawer and must not show a dialog.
        repeat(60) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            activity.window.decorView.draw(frame)
        }
        assertFalse(drawer().isDrawerOpen(GravityCompat.START))
        assertEquals(null, ShadowDialog.getLatestDialog())

        // With the drawer closed, back shows an exit AlertDialog. Its negative button dismisses it
        // and keeps the activity running.
        activity.onBackPressed()
        val exit = ShadowDialog.getLatestDialog() as AlertDialog
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.settle(2)
        assertFalse(activity.isFinishing)
        assertFalse(exit.isShowing)
    }

    @Test
    fun theVibrationSwitchIsKeptAndGatesVibration() {
        // The switch in the drawer header starts checked. Unchecking it stores false under ucb_vib
        // in App prefs, and vibrate then produces no vibration until the switch is checked again.
        val switch = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<SwitchCompat>(R.id.vibrationSwitch)
        assertTrue(switch.isChecked)
        switch.isChecked = false
        assertFalse(App.inst.getPrefs().getBoolean("ucb_vib", true))
        activity.vibrate(100)
        val vibrator = shadowOf(activity.getSystemService(android.os.Vibrator::class.java))
        assertFalse(vibrator.isVibrating)
        switch.isChecked = true
        activity.vibrate(100)
        assertTrue(vibrator.isVibrating)
    }
}
